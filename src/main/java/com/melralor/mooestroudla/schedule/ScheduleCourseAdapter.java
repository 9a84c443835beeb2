/*
 * Shows one course's sessions in a list that mixes day headers with session rows, using the same
 * level-based row typing as ScheduleAdapter. Level 0 items become headers showing the day name,
 * and other items use a course-specific layout that shows only times, classroom type, room, campus
 * and course type, leaving out the course name and codes. Views are recycled per type, and each
 * view's TextViews are cached in a ViewHolder kept as its tag.
 */
package com.melralor.mooestroudla.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.schedule.model.ScheduleVO;

import java.util.List;

public class ScheduleCourseAdapter extends ArrayAdapter<ScheduleVO> {

    public ScheduleCourseAdapter(Context context, List<ScheduleVO> objects) {

        super(context, R.layout.schedule_list_cell_item_normal_p_style1, objects);

    }

    private static class ViewHolder {

        /**
         * Class-row holders here fill six fields, namely startTime, endTime, type, room, campus
         * and classType, while header holders fill only dayName.
         */
        TextView startTime;
        TextView endTime;
        TextView courseCode;
        TextView courseName;
        TextView dayName;
        TextView type;
        TextView room;
        TextView campus;
        TextView classType;
        TextView courseInternalCode;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The item's level picks the row kind, so level 0 gives a header and any other level gives
        // a session row.
        int type = getItemViewType(position);
        ViewHolder holder;

        if (convertView == null) {

            LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
            holder = new ViewHolder();

            if (type != 0) {

                    // This is the course layout rather than the general item layout passed to the
                    // constructor.
                    convertView = layoutInflater.inflate(R.layout.schedule_course_list_cell_item_normal_p_style1, parent, false);
                    convertView.setOnClickListener(null);
                    convertView.setOnLongClickListener(null);
                    convertView.setLongClickable(false);

                    holder.startTime = (TextView) convertView.findViewById(R.id.schedule_hour_start);
                    holder.endTime = (TextView) convertView.findViewById(R.id.schedule_hour_end);
                    holder.type = (TextView) convertView.findViewById(R.id.schedule_type);
                    holder.room = (TextView) convertView.findViewById(R.id.schedule_room);
                    holder.campus = (TextView) convertView.findViewById(R.id.shcedule_list_campus);
                    holder.classType = (TextView) convertView.findViewById(R.id.shcedule_list_type);

            } else {

                    convertView = layoutInflater.inflate(R.layout.schedule_list_cell_section_normal_p_style1, parent, false);
                    convertView.setOnClickListener(null);
                    convertView.setOnLongClickListener(null);
                    convertView.setLongClickable(false);

                    holder.dayName = (TextView) convertView.findViewById(R.id.schedule_day_name);

            }

            // Storing the holder on the view lets a recycled view be bound without looking up its
            // children again.
            convertView.setTag(holder);
       } else {

            // The ListView returns only views of the same type, so this holder matches the current
            // row kind.
            holder = (ViewHolder) convertView.getTag();
        }


        ScheduleVO vo = getItem(position);

        // This equals 1 while TOTAL_GROUPED is 2, so only class-level items bind session details.
        if (type == ScheduleConstants.TOTAL_GROUPED -1) {

            holder.startTime.setText(vo.getStartTime());
            holder.endTime.setText(vo.getEndTime());
            holder.type.setText(vo.getClassroomType());
            holder.room.setText(vo.getClassroom());
            holder.campus.setText(vo.getCampus());
            holder.classType.setText(vo.getCourseType());

        } else {

            holder.dayName.setText(vo.getDay());
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Declaring two types keeps headers and session rows in separate recycle pools.
        return ScheduleConstants.TOTAL_GROUPED;
    }

    @Override
    public int getItemViewType(int position) {
        //Get List element
        ScheduleVO vo = getItem(position);
        // The returned level must stay below getViewTypeCount(), because the ListView uses it to
        // index its recycle pools.
        return vo.getLevel();
    }

    @Override
    public ScheduleVO getItem(int position) {
        return super.getItem(position);
    }
}
