/*
 * Binds each AnnouncementVO to a row of ann_list_cell_item_normal_p_style1, reusing recycled rows
 * through a ViewHolder that caches the row's five child views. It asks NotificationCoreModel
 * whether the announcement's notification is unread, and shows or hides the mark from that answer.
 */
package com.melralor.mooestroudla.announcement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.announcement.model.AnnouncementVO;
import com.melralor.mooestroudla.notificationcore.model.NotificationCoreModel;

import java.util.List;

/**
 * Lists announcements: title, course, date and text, with the unread mark of its notification.
 */
public class AnnouncementAdapter extends ArrayAdapter<AnnouncementVO> {

    public AnnouncementAdapter(Context context, List<AnnouncementVO> items) {
        super(context, R.layout.ann_list_cell_item_normal_p_style1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are looked up once. A recycled row gets them back
        // from its tag, so every view is set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ann_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.ann_title);
            holder.course = (TextView) convertView.findViewById(R.id.ann_course);
            holder.date = (TextView) convertView.findViewById(R.id.ann_date);
            holder.description = (TextView) convertView.findViewById(R.id.ann_description);
            holder.notif = convertView.findViewById(R.id.ann_notif_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem reads from the list given to the constructor.
        AnnouncementVO announcement = getItem(position);

        holder.title.setText(announcement.getTitle());
        holder.course.setText(announcement.getReference());
        holder.date.setText(announcement.getDate());
        holder.description.setText(announcement.getDescription());
        // Unread state is checked per discussion id (subreference) under the "ann" category, with
        // null as the second argument. GONE rather than INVISIBLE means a read row leaves no empty
        // space where the mark would be.
        holder.notif.setVisibility(NotificationCoreModel.getInstance()
                .isNotificationUnread("ann", null, announcement.getSubreference()) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView course;
        TextView date;
        TextView description;
        View notif;
    }
}
