/*
 * Adapts a list of StudentsVO to rows showing each student's name, grade and photo. Row views are
 * reused through a ViewHolder stored in the view tag, and photos load through Picasso.
 */
package com.melralor.mooestroudla.grades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.grades.model.StudentsVO;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GradesStudentsWithGradesAdapter extends ArrayAdapter<StudentsVO> {

    /**
     * Kept for the Picasso calls in getView.
     */
    private Context context;

    public GradesStudentsWithGradesAdapter(Context context, List<StudentsVO> items) {
        super(context, R.layout.grades_students_cell_item_normal_p_style1, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its three views are looked up only when no recycled view is
        // offered. A recycled row takes the holder from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.grades_students_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.grades_students_name);
            holder.grade = (TextView) convertView.findViewById(R.id.grades_students_grade);
            holder.image = (ImageView) convertView.findViewById(R.id.grades_students_image_imageview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StudentsVO session = getItem(position);

        holder.name.setText(session.getStudentName());
        holder.grade.setText(session.getGrade());
        // Both a null URL and an empty URL fall back to the bundled user image. Any other value is
        // loaded remotely, with that image as placeholder and error image.
        if (session.getUrl() != null && !session.getUrl().equals("")) {
            Picasso.with(context).load(session.getUrl())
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
     * Caches the name, grade and photo views of one row.
     */
    private static class ViewHolder {
        TextView name;
        TextView grade;
        ImageView image;
    }
}
