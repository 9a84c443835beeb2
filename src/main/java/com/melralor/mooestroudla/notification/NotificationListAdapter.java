package com.melralor.mooestroudla.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.notification.model.NotificationVO;

import java.util.HashMap;
import java.util.List;

/**
 * Notification rows with read/unread markers; with the selection layout it also tracks the checked
 * ids by row position.
 */
public class NotificationListAdapter extends ArrayAdapter<NotificationVO> {

    private int layout;
    private HashMap<Integer, Object> itemSelected;
    /**
     * Static flag shared by every instance: 1 means select all. It resets to 0 when a checkbox is
     * clicked.
     */
    public static int selectAll =0;

    public HashMap<Integer, Object> getItems() {
        return itemSelected;
    }

    public NotificationListAdapter(Context context, int layout, List<NotificationVO> arrayList) {

        super(context, layout, arrayList);

        itemSelected = new HashMap<>();

        this.layout = layout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layout, parent, false);
            vh = new ViewHolder();
            vh.title = (TextView) convertView.findViewById(R.id.notification_title_list_text_view);
            vh.date = (TextView) convertView.findViewById(R.id.notification_date_list_text_view);
            convertView.setTag(vh);
        } else
            vh = (ViewHolder) convertView.getTag();

        // Sustituimos el contenido de cada widget por el del objeto usuario correspondiente a esta fila
        final NotificationVO item = getItem(position);
        vh.title.setText(item.getTitle());
        vh.date.setText(item.getDate());

        // Any status other than "read" shows the unread marker.
        if (item.getStatus().equals("read")) {
            convertView.findViewById(R.id.notification_tab_mark_unread).setVisibility(View.GONE);
            convertView.findViewById(R.id.notification_tab_mark_read).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.notification_tab_mark_read).setVisibility(View.GONE);
            convertView.findViewById(R.id.notification_tab_mark_unread).setVisibility(View.VISIBLE);
        }

        if(layout == R.layout.notification_list_cell_item_sel_normal_p_style1) {

            final CheckBox notification_check = (CheckBox) convertView.findViewById(R.id.notification_check);

            // In select-all mode each drawn row is recorded as selected. Rows that are never
            // scrolled into view are not added.
            if(selectAll ==1){

                this.itemSelected.put(position,item.getId());
                item.setChecked(true);
                notification_check.setTag(position);
                notification_check.setChecked(item.isChecked());

            }else {

                // The listener is replaced before setChecked, so the old row's listener does not
                // fire for the recycled view.
                notification_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked) {
                            NotificationListAdapter.this.itemSelected.put(position, item.getId());
                            item.setChecked(true);
                        } else {
                            NotificationListAdapter.this.itemSelected.remove(position);
                            item.setChecked(false);
                        }

                    }
                });

                notification_check.setTag(position);
                // Restores the check state from the item, because recycled checkboxes keep their
                // last state.
                notification_check.setChecked(item.isChecked());
            }
            notification_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectAll=0;
                }
            });

        }
        return convertView;
    }

    /**
     * Marks every item as selected by position, e.g. three items become keys 0, 1 and 2 with their
     * ids. Entries already present stay.
     */
    public void setItems(List<NotificationVO> items) {
        for(int i=0; i<items.size(); i++) {
            itemSelected.put(i, items.get(i).getId());
        }
    }

    // Implementación del patrón ViewHolder
    private static class ViewHolder {
        TextView title;
        TextView date;
    }
}
