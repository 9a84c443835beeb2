/*
 * Binds each AttendanceVO to a row of attendance_list_cell_item_normal_p_style1. A new row is
 * inflated and its three text views are cached in a ViewHolder tag; a recycled row reuses them.
 */
package com.melralor.mooestroudla.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.attendance.model.AttendanceVO;

import java.util.List;

/**
 * Lists the class sessions of one student: date, start and end time and whether the student
 * attended, and recycles rows through a ViewHolder.
 */
public class AttendanceAdapter extends ArrayAdapter<AttendanceVO> {

    public AttendanceAdapter(Context context, List<AttendanceVO> items) {
        super(context, R.layout.attendance_list_cell_item_normal_p_style1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a null convertView is inflated; a recycled row carries the ViewHolder that was set
        // when it was inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.attendance_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.attendance_date);
            holder.time = (TextView) convertView.findViewById(R.id.attendance_time);
            holder.status = (TextView) convertView.findViewById(R.id.attendance_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AttendanceVO session = getItem(position);

        holder.date.setText(session.getDate());
        // Start and end are joined into one range, so "08:00" and "09:30" give "08:00 - 09:30"; a
        // null end shows as "null".
        holder.time.setText(session.getStart() + " - " + session.getEnd());
        // The status text is shown exactly as it is stored in the VO.
        holder.status.setText(session.getStatus());
        return convertView;
    }

    private static class ViewHolder {
        TextView date;
        TextView time;
        TextView status;
    }
}
