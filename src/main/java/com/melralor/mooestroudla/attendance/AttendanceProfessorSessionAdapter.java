/*
 * Binds each Attendance_Professor_SessionVO to the same row layout that the student attendance
 * list uses, reusing rows through a ViewHolder. Here the layout's status view carries the attended
 * count instead of a status.
 */
package com.melralor.mooestroudla.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.attendance.model.Attendance_Professor_SessionVO;

import java.util.List;

/**
 * Lists the class sessions of a course for its professor: date, times and how many of the
 * course's students attended.
 */
public class AttendanceProfessorSessionAdapter extends ArrayAdapter<Attendance_Professor_SessionVO> {

    public AttendanceProfessorSessionAdapter(Context context, List<Attendance_Professor_SessionVO> items) {
        super(context, R.layout.attendance_list_cell_item_normal_p_style1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.attendance_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.attendance_date);
            holder.time = (TextView) convertView.findViewById(R.id.attendance_time);
            // The status view is reused for the count, so both attendance lists share one row
            // layout.
            holder.attended = (TextView) convertView.findViewById(R.id.attendance_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Attendance_Professor_SessionVO session = getItem(position);

        holder.date.setText(session.getDate());
        // Times form one range, so 10:00 and 11:30 give "10:00 - 11:30".
        holder.time.setText(session.getStartTime() + " - " + session.getEndTime());
        // Built by string concatenation, so 12 attended of 30 in the course shows "12/30" whether
        // the getters return numbers or text.
        holder.attended.setText(session.getAttended() + "/" + session.getTotalCourse());
        return convertView;
    }

    private static class ViewHolder {
        TextView date;
        TextView time;
        TextView attended;
    }
}
