/*
 * Binds each HistoricalCourseVO to a row of one layout with the view holder pattern. A row is
 * inflated, and its six TextViews looked up, only when the list passes no view to recycle. The
 * holder then rides on the row as its tag, so later binds skip findViewById and only write the
 * item's values.
 */
package com.melralor.mooestroudla.historicalcourse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.historicalcourse.model.HistoricalCourseVO;

import java.util.List;

/**
 * One row per course of the student's record: name, code, semester, credits, status and grade.
 */
public class HistoricalCourseAdapter extends ArrayAdapter<HistoricalCourseVO> {

    public HistoricalCourseAdapter(Context context, List<HistoricalCourseVO> objects) {
        super(context, R.layout.historical_course_list_cell_item_normal_p_style1, objects);
    }

    /**
     * Caches a row's TextViews; one instance is created per inflated row and is stored as that
     * row's tag.
     */
    private static class ViewHolder {
        TextView courseName;
        TextView courseCode;
        TextView semester;
        TextView credits;
        TextView status;
        TextView grade;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the ListView attaches the row itself, while the parent
            // still supplies the layout params of the row's root.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.historical_course_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.courseName = (TextView) convertView.findViewById(R.id.historical_course_name);
            holder.courseCode = (TextView) convertView.findViewById(R.id.historical_course_code);
            holder.semester = (TextView) convertView.findViewById(R.id.historical_course_semester);
            holder.credits = (TextView) convertView.findViewById(R.id.historical_course_credits);
            holder.status = (TextView) convertView.findViewById(R.id.historical_course_status);
            holder.grade = (TextView) convertView.findViewById(R.id.historical_course_grade);
            convertView.setTag(holder);
        } else {
            // Every row this adapter inflates gets a holder tag above, so a recycled row always
            // carries one.
            holder = (ViewHolder) convertView.getTag();
        }

        HistoricalCourseVO item = getItem(position);
        holder.courseName.setText(item.getCourseName());
        holder.courseCode.setText(item.getCourseCode());
        holder.semester.setText(item.getSemenster());
        // Credits stay text and are formatted into the historical_credits string resource, not
        // computed with.
        holder.credits.setText(getContext().getString(R.string.historical_credits, item.getCredits()));
        holder.status.setText(item.getStatus());
        // All six fields are rewritten on every bind, so a recycled row shows only this item's
        // values.
        holder.grade.setText(item.getGrade());
        return convertView;
    }
}
