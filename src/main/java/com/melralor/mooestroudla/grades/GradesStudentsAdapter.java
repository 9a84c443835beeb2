/*
 * Adapts a list of StudentsVO to rows showing each student's name and photo. Row views are reused
 * through a ViewHolder kept in the view's tag, and photos load through Picasso.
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

public class GradesStudentsAdapter extends ArrayAdapter<StudentsVO> {

    /**
     * Kept for the Picasso calls in getView.
     */
    private Context context;

    public GradesStudentsAdapter(Context context, List<StudentsVO> items) {
        super(context, R.layout.grades_professor_students_list_cell_item_normal_p_style1, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row layout is inflated and its views are looked up only when no recycled view is
        // offered. A recycled row reuses the holder found in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.grades_professor_students_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.grades_students_image_imageview);
            holder.studentName = (TextView) convertView.findViewById(R.id.grades_students_name_list_textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StudentsVO session = getItem(position);

        holder.studentName.setText(session.getStudentName());

        // An empty URL loads the bundled user image. Otherwise the remote URL is fetched, with the
        // same image shown while loading and on error.
        if (session.getUrl().equals("")) {
            Picasso.with(context).load(R.drawable.user_image)
                    .error(R.drawable.user_image).placeholder(R.drawable.user_image).into(holder.image);
        } else {
            Picasso.with(context).load(session.getUrl())
                    .error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image).into(holder.image);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById is not repeated for each bind.
     */
    private static class ViewHolder {
        ImageView image;
        TextView studentName;
    }
}
