/*
 * Renders the notification category list with two row kinds. Type 0 is a group header that shows
 * only the category text and has its click handling cleared. Type 1 is a category row that shows a
 * title, an unread count and an icon looked up by drawable name. getItemViewType picks the kind
 * from each item's adapter type, and getView inflates and fills the matching layout, reusing
 * recycled views of the same type.
 */
package com.melralor.mooestroudla.notification;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.notification.model.NotificationVO;

import java.util.List;

public class NotificationCatAdapter extends ArrayAdapter<NotificationVO> {

    /**
     * This is the same list passed to the super constructor; count, item lookup and view types all
     * read it directly.
     */
    private List<NotificationVO> items;

    public NotificationCatAdapter(Context context, List<NotificationVO> items) {
        // The layout passed to super is never used for drawing, because getView inflates its own
        // layouts.
        super(context, R.layout.notification_list_cat_item_normal_p_style1, items);

        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (type == 0) {
                convertView = inflater.inflate(R.layout.notification_list_cat_group_normal_p_style1, parent,
                        false);
                // Done only when a header view is first inflated; recycled type 0 views keep these
                // settings, so they are not reapplied.
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
            } else {
                convertView = inflater.inflate(R.layout.notification_list_cat_item_normal_p_style1,
                        parent, false);
            }
        }

        NotificationVO p = getItem(position);

        if (type == 0) {
            TextView notificationCatCat = (TextView) convertView.findViewById(R.id.notification_list_group_name);
            notificationCatCat.setText(p.getCatCategory());
        } else {
            TextView notificationCatTitle =
                    (TextView) convertView.findViewById(R.id.notification_cat_title_list_text_view);
            notificationCatTitle.setText(p.getCatCategory());

            TextView notificationCatUnread =
                    (TextView) convertView.findViewById(R.id.notification_cat_unread_list_text_view);
            notificationCatUnread.setText(p.getCatUnread());

            ImageView icon = (ImageView) convertView.findViewById(R.id.notification_cat_icon);

            Resources res = convertView.getResources();
            // Resolves the icon by drawable name; getIdentifier returns 0 when no drawable has
            // that name.
            int resID = res.getIdentifier(p.getCatIcon(),
                    "drawable", getContext().getPackageName());
            icon.setImageResource(resID);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // GROUP_NAME items map to 0 and every other type to 1. These values must stay below the
        // count of 2 returned by getViewTypeCount, or view recycling breaks.
        return this.items.get(position).getCatTypeForAdapter() == NotificationVO.TYPE.GROUP_NAME ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NotificationVO getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }
}
