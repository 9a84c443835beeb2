/*
 * Binds each student of a course to a row showing the name, the attendance share as received, and
 * a photo loaded through Picasso. Rows are reused: the ViewHolder stored in a row's tag keeps its
 * three views, so a reused row skips the layout inflation and the view lookups.
 */
package com.melralor.mooestroudla.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.attendance.model.Attendance_Professor_StudentsVO;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Lists the students of a course with the share of classes each attended, and recycles rows
 * through a ViewHolder.
 */
public class AttendanceProfessorStudentsAdapter extends ArrayAdapter<Attendance_Professor_StudentsVO> {

    /**
     * Context handed to Picasso for every image load.
     */
    private Context context;

    public AttendanceProfessorStudentsAdapter(Context context, List<Attendance_Professor_StudentsVO> items) {
        // The same row layout is passed here and inflated in getView.
        super(context, R.layout.attendance_professor_students_cell_item_normal_p_style1, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.attendance_professor_students_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.attendance_student_name);
            holder.percentage = (TextView) convertView.findViewById(R.id.attendance_student_percentage);
            holder.image = (ImageView) convertView.findViewById(R.id.attendance_student_image);
            convertView.setTag(holder);
        } else {
            // A reused row already carries its holder from the first inflation.
            holder = (ViewHolder) convertView.getTag();
        }
        Attendance_Professor_StudentsVO student = getItem(position);

        holder.name.setText(student.getStudentName());
        // The percentage is shown exactly as the server sent it, with no formatting.
        holder.percentage.setText(student.getPercentage());
        // A null or empty URL falls back to the bundled user image. A failed download also ends on
        // that image, which doubles as the placeholder while loading.
        if (student.getURL() != null && !student.getURL().equals("")) {
            Picasso.with(context).load(student.getURL())
                    .error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image).into(holder.image);
        } else {
            Picasso.with(context).load(R.drawable.user_image)
                    .error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image).into(holder.image);
        }
        return convertView;
    }

    /**
     * Holds a row's views so reused rows avoid calling findViewById again.
     */
    private static class ViewHolder {
        TextView name;
        TextView percentage;
        ImageView image;
    }
}
