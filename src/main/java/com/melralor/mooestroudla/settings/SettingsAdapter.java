/*
 * Shows SettingsVO items as either header rows or item rows, choosing the layout by the item's
 * isHeader flag. Each row type has its own layout and ViewHolder; item rows add an arrow shown
 * only when the item is available. The count, items and view types are read from the list kept in
 * the settings field, the same list given to the superclass.
 */
package com.melralor.mooestroudla.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.settings.model.SettingsVO;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter<SettingsVO> {

    /**
     * getCount, getItem and getItemViewType read this list directly instead of going through the
     * superclass.
     */
    private List<SettingsVO> settings;

    public SettingsAdapter(Context context, List<SettingsVO> settings) {
        super(context, R.layout.settings_list_cell_header_normal_p_style1, settings);
        this.settings = settings;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // The type picks the layout. Because two view types are declared, a recycled convertView
        // always has this position's type, so its tag holder matches the layout.
        int type = getItemViewType(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (type == 0) {
                convertView = inflater.inflate(R.layout.settings_list_cell_header_normal_p_style1, parent, false);

                // headers are not clickable
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);

                viewHolder = new ViewHolder();

                viewHolder.name = (TextView) convertView.findViewById(R.id.settings_name);
            } else {
                convertView = inflater.inflate(R.layout.settings_list_cell_item_normal_p_style1, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.name = (TextView) convertView.findViewById(R.id.settings_name);
                viewHolder.arrow = (ImageView) convertView.findViewById(R.id.settings_arrow);
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SettingsVO vo = getItem(position);

        viewHolder.name.setText(vo.getName());

        // Header holders have no arrow, so only item rows touch it.
        if (!vo.isHeader()) {
            viewHolder.arrow.setVisibility(vo.isAvailable() ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        if (settings.get(position).isHeader()) {
            // The values 0 and 1 must stay below the 2 returned by getViewTypeCount.
            return 0;//type header
        } else {
            return 1;//type item
        }
    }

    @Override
    public int getCount() {
        return settings.size();
    }

    @Override
    public SettingsVO getItem(int position) {
        return settings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns.
        return 2;//2 type: header and item
    }

    private static class ViewHolder {
        TextView name;
        ImageView arrow;
    }
}
