/*
 * Renders MessageVO items as inbox rows. A row is inflated, and its four views are cached in a
 * ViewHolder tag, only when the list offers no view to recycle. The news mark's visibility is
 * recomputed from isDetailUpdate on every bind, so changing that flag on a listed item and calling
 * notifyDataSetChanged updates the mark.
 */
package com.melralor.mooestroudla.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.message.model.MessageVO;

import java.util.List;

/**
 * The inbox: one row per conversation with the partner's name, the last message and its date;
 * the mark shows when the conversation has news not yet opened.
 */
public class MessageAdapter extends ArrayAdapter<MessageVO> {

    public MessageAdapter(Context context, List<MessageVO> objects) {
        super(context, R.layout.message_list_cell_item_normal_p_style1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.message_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.from = (TextView) convertView.findViewById(R.id.message_list_from_text_view);
            holder.content = (TextView) convertView.findViewById(R.id.message_list_content_text_view);
            holder.date = (TextView) convertView.findViewById(R.id.message_list_date_text_view);
            holder.notif = convertView.findViewById(R.id.message_notif_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageVO message = getItem(position);
        holder.from.setText(message.getFromUser());
        holder.content.setText(message.getContent());
        holder.date.setText(message.getDate());
        // Set in both directions, because a recycled row may still carry the previous item's
        // visibility; GONE rather than INVISIBLE, so a row without news leaves no gap.
        holder.notif.setVisibility(message.isDetailUpdate() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        TextView from;
        TextView content;
        TextView date;
        /**
         * A plain View, since only its visibility is ever changed.
         */
        View notif;
    }
}
