/*
 * Shows the messages of one conversation as rows of two kinds. A LEFT message uses the left-side
 * layout, and every other message uses the right-side layout. getItemViewType and getViewTypeCount
 * let the list reuse each row only for its own kind, and a ViewHolder in the view's tag saves
 * repeated lookups. Count and items are read straight from the list passed in, which is also
 * handed to the parent class.
 */
package com.melralor.mooestroudla.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.message.model.MessageDetailVO;

import java.util.List;

public class MessageDetailAdapter extends ArrayAdapter<MessageDetailVO> {

    private List<MessageDetailVO> messages;

    public MessageDetailAdapter(Context context, List<MessageDetailVO> objects) {
        // The layout passed here is not used for rows, because getView inflates its own layouts.
        super(context, R.layout.message_list_cell_item_normal_p_style1, objects);
        this.messages = objects;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;

        // A reused view always has the same kind as this position, so its holder fits the layout.
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());

            switch (type) {
                case 0:
                    convertView = vi.inflate(R.layout.message_detail_cell_left_normal_p_style1, parent, false);

                    holder = new ViewHolder();
                    holder.messageDisplay = (TextView) convertView.findViewById(R.id.message_detail_left_content_text_view);
                    holder.messageDate = (TextView) convertView.findViewById(R.id.message_detail_left_date_text_view);

                    break;

                default:
                    convertView = vi.inflate(R.layout.message_detail_cell_right_normal_p_style1, parent, false);

                    holder = new ViewHolder();
                    holder.messageDisplay = (TextView) convertView.findViewById(R.id.message_detail_right_content_text_view);
                    holder.messageDate = (TextView) convertView.findViewById(R.id.message_detail_right_date_text_view);
                    break;
            }

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MessageDetailVO detailVO = getItem(position);
        holder.messageDisplay.setText(detailVO.getMessageDisplay());
        holder.messageDate.setText(detailVO.getMessageDate());

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than LEFT, including null, gives kind 1, which is the right-side layout.
        if (messages.get(position).getType() == MessageDetailVO.TYPE.LEFT)
            return 0;
        else
            return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values from getItemViewType, here 0 and 1.
        return 2;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public MessageDetailVO getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when the list changes.
        return position;
    }

    private static class ViewHolder {
        TextView messageDisplay;
        TextView messageDate;
    }
}
