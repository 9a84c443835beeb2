/*
 * Binds each Attendance_Professor_Session_DetailVO to a row with the student's name, photo and an
 * attendance check, which is enabled only while editing. Toggling a check replaces that row's item
 * in the adapter's list with a marked copy, then asks AttendanceProfessorSessionDetailFragment to
 * recount from its items. setEditing redraws the rows so the enabled state follows the mode.
 */
package com.melralor.mooestroudla.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.attendance.model.Attendance_Professor_Session_DetailVO;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Lists the students of one class session with whether each attended. While editing, the check
 * of a row marks the student as attended ("1") or absent ("0") and tells the fragment to recount.
 */
public class AttendanceProfessorSessionDetailAdapter extends ArrayAdapter<Attendance_Professor_Session_DetailVO> {

    private Context context;

    /**
     * Called back on each toggle to recount attendance.
     */
    private AttendanceProfessorSessionDetailFragment fragment;

    /**
     * False until setEditing(true). While false, the checks show the state but cannot be changed.
     */
    private boolean editing;

    public AttendanceProfessorSessionDetailAdapter(Context context, List<Attendance_Professor_Session_DetailVO> items,
            AttendanceProfessorSessionDetailFragment fragment) {
        super(context, R.layout.attendance_professor_session_detail_cell_item_normal_p_style1, items);
        this.context = context;
        this.fragment = fragment;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        // Redraws the visible rows so each check picks up the new enabled state.
        notifyDataSetChanged();
    }

    public boolean isEditing() {
        return editing;
    }

    /** A student counts as attended when the server's value is "1" or "true". */
    public static boolean isAttended(Attendance_Professor_Session_DetailVO student) {
        String attended = student.getStudentAttended();
        // A null value, "0" or any other text counts as absent. "TRUE" counts as attended because
        // the second test ignores case.
        return "1".equals(attended) || "true".equalsIgnoreCase(attended);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.attendance_professor_session_detail_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.attendance_student_name);
            holder.image = (ImageView) convertView.findViewById(R.id.attendance_student_image);
            holder.check = (CheckBox) convertView.findViewById(R.id.attendance_student_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Attendance_Professor_Session_DetailVO student = getItem(position);

        holder.name.setText(student.getStudentName());
        // The old listener is removed first. On a recycled row, setChecked would otherwise fire
        // the previous student's listener and replace that student.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(isAttended(student));
        holder.check.setEnabled(editing);
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The row gets a marked copy; the student as loaded (and cached) is left unchanged.
                Attendance_Professor_Session_DetailVO marked = new Attendance_Professor_Session_DetailVO();
                marked.setStudentId(student.getStudentId());
                marked.setStudentName(student.getStudentName());
                marked.setStudentImage(student.getStudentImage());
                marked.setStudentAttended(isChecked ? "1" : "0");
                // The copy takes the original's place at the same position. With ArrayAdapter's
                // default notify setting, remove and insert each notify the list, so the row
                // redraws.
                int row = getPosition(student);
                remove(student);
                insert(marked, row);
                // The recount is requested after the swap, using the fragment's items.
                fragment.updateCountAttendance(fragment.getItems());
            }
        });
        // A null or empty image URL skips loading from a URL and shows the default user image. A
        // URL that fails to load also ends on that image.
        if (student.getStudentImage() != null && !student.getStudentImage().equals("")) {
            Picasso.with(context).load(student.getStudentImage())
                    .error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image).into(holder.image);
        } else {
            Picasso.with(context).load(R.drawable.user_image)
                    .error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image).into(holder.image);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        ImageView image;
        CheckBox check;
    }
}
