/*
 * Binds a flat list of ScheduleVO items to two row kinds chosen by each item's level: level 0 rows
 * are day headers showing only the day name, and other rows are class entries showing times,
 * course name, codes, room, campus and types. getItemViewType returns the level and
 * getViewTypeCount returns TOTAL_GROUPED, so the ListView recycles each kind separately. getView
 * inflates the matching layout once, caches its TextViews in a ViewHolder stored as the view's
 * tag, and fills them on every call.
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

public class ScheduleAdapter extends ArrayAdapter<ScheduleVO> {

    public ScheduleAdapter(Context context, List<ScheduleVO> objects) {

        super(context, R.layout.schedule_list_cell_item_normal_p_style1, objects);
    }

    // Padrón de view patterns ( ViewHolder )
    private static class ViewHolder {

        /**
         * A holder is filled by row kind: header holders set only dayName, and class holders set
         * every field except dayName.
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

        // The level decides both the layout and which fields are bound, for example level 0 gives
        // a header and level 1 gives a class row.
        int type = getItemViewType(position);
        ViewHolder holder;

        // A recycled convertView always comes from the same view type, so its tagged holder
        // already has the fields this row needs.
        if (convertView == null) {

            LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
            holder = new ViewHolder();

            if (type != 0) {

                    convertView = layoutInflater.inflate(R.layout.schedule_list_cell_item_normal_p_style1, parent, false);
                    // Listeners are cleared and long-click is turned off on each new row.
                    convertView.setOnClickListener(null);
                    convertView.setOnLongClickListener(null);
                    convertView.setLongClickable(false);
                    holder.startTime = (TextView) convertView.findViewById(R.id.schedule_hour_start);
                    holder.endTime = (TextView) convertView.findViewById(R.id.schedule_hour_end);
                    holder.courseName = (TextView) convertView.findViewById(R.id.schedule_course_name);
                    holder.courseCode = (TextView) convertView.findViewById(R.id.shcedule_list_nrc);
                    holder.type = (TextView) convertView.findViewById(R.id.schedule_type);
                    holder.room = (TextView) convertView.findViewById(R.id.schedule_room);
                    holder.campus = (TextView) convertView.findViewById(R.id.shcedule_list_campus);
                    holder.classType = (TextView) convertView.findViewById(R.id.shcedule_list_type);
                    holder.courseInternalCode = (TextView) convertView.findViewById(R.id.shcedule_list_cod);

            } else {

                    convertView = layoutInflater.inflate(R.layout.schedule_list_cell_section_normal_p_style1, parent, false);
                    convertView.setOnClickListener(null);
                    convertView.setOnLongClickListener(null);
                    convertView.setLongClickable(false);

                    holder.dayName = (TextView) convertView.findViewById(R.id.schedule_day_name);

            }

            // The tag lets later reuse skip the findViewById lookups.
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }



        ScheduleVO vo = getItem(position);

        // With TOTAL_GROUPED at 2 this compares against 1, the class-row level; level 0 falls
        // through to the header branch.
        if (type == ScheduleConstants.TOTAL_GROUPED -1) {

            holder.startTime.setText(vo.getStartTime());
            holder.endTime.setText(vo.getEndTime());
            holder.courseName.setText(vo.getCourseName());
            holder.courseCode.setText(vo.getCourseCode());
            holder.type.setText(vo.getClassroomType());
            holder.room.setText(vo.getClassroom());
            holder.campus.setText(vo.getCampus());
            holder.classType.setText(vo.getCourseType());
            holder.courseInternalCode.setText(vo.getCourseInternalCode());

        } else {

            holder.dayName.setText(vo.getDay());
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Two kinds, so the ListView keeps one recycle pool for headers and one for class rows.
        return ScheduleConstants.TOTAL_GROUPED;
    }

    @Override
    public int getItemViewType(int position) {
        //Get List element
        ScheduleVO vo = getItem(position);
        // The level must lie between 0 and getViewTypeCount() minus 1, because the ListView uses
        // it as an index into its recycle pools.
        return vo.getLevel();
    }

    @Override
    public ScheduleVO getItem(int position) {
        return super.getItem(position);
    }
}
