/*
 * Adapts a list of CourseVO to list rows that show name, NRC, display code and type. On the
 * "Attendance" destination, the row arrow is hidden for online courses. A badge is shown when
 * NotificationCoreModel reports an unread announcement or event for the course. View types come
 * from each course's level.
 */
package com.melralor.mooestroudla.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.notificationcore.model.NotificationCoreModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom adapter used to show the courses of the list.
 */

public class CourseAdapter extends ArrayAdapter<CourseVO> {

    private Context context;
    private List<CourseVO> courses;
    /**
     * Compared against "Attendance" in getView; a null name would throw there.
     */
    public String destinationName;
    private ArrayList<String> resourcesCourseDetail;

    public CourseAdapter(final Context context, final List<CourseVO> courses, final String name) {
        super(context, R.layout.course_list_cell_subject_normal_p_style1, courses);
        this.context = context;
        this.courses = courses;
        this.destinationName = name;

        // Notification resource codes checked per course in getView, the same "ann"/"evt" keys
        // used for the detail screen badges.
        this.resourcesCourseDetail = new ArrayList<>();
        this.resourcesCourseDetail.add("ann");
        this.resourcesCourseDetail.add("evt");

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        View _view = LayoutInflater.from(getContext()).inflate(R.layout.course_list_cell_subject_normal_p_style1, parent, false);

        // Get the data item for this position
        CourseVO course = courses.get(position);

        // Lookup view for data population
        TextView courseName = (TextView) _view.findViewById(R.id.course_list_subject_name);
        TextView courseId = (TextView) _view.findViewById(R.id.course_list_subject_id);
        TextView courseType = (TextView) _view.findViewById(R.id.course_list_type_id);
        TextView courseDisplay = (TextView) _view.findViewById(R.id.course_list_display_code);
        ImageView arrowIcon = (ImageView) _view.findViewById(R.id.arrow_icon);
        // Populate the data into the template view using the data object
        courseName.setText(course.getCourseName());
        courseId.setText("NRC: " + course.getNrc());
        courseDisplay.setText(course.getDisplayCode());
        courseType.setText(course.getCourseType());
        // For any other destination, the arrow keeps the layout's default visibility.
        if (this.destinationName.equals("Attendance")) {
            if (course.getCourseType().equalsIgnoreCase("On Line")) {
                arrowIcon.setVisibility(View.INVISIBLE);
            } else
                arrowIcon.setVisibility(View.VISIBLE);
        }

        // Stops at the first code that is unread. For example, unread "ann" skips the "evt"
        // lookup, and the badge shows if either one is unread.
        boolean isUnread = false;
        for (int i = 0; i < resourcesCourseDetail.size(); i++) {
            isUnread = NotificationCoreModel.getInstance().isNotificationUnread(resourcesCourseDetail.get(i), course.getCourseId(), null);
            if (isUnread)
                break;
        }
        if (isUnread)
            _view.findViewById(R.id.course_notif_image).setVisibility(View.VISIBLE);
        else
            _view.findViewById(R.id.course_notif_image).setVisibility(View.GONE);
        // Return the completed view to render on screen
        return _view;
    }

    /**
     * Returns 2; the adapter contract requires every getItemViewType result to fall within
     * 0..count-1, so course levels must be 0 or 1.
     */
    public int getViewTypeCount() {

        return CourseConstants.TOTAL_GROUPED;

    }

    public int getItemViewType(int position) {
        return getItem(position).getLevel();
    }

    @Override
    public int getCount() {
        return this.courses.size();
    }

    @Override
    public CourseVO getItem(final int position) {
        return this.courses.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The row position doubles as the id, so ids are not stable if the list changes.
        return position;
    }
}
