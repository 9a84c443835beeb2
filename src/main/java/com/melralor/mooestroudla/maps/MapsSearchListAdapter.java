/*
 * Renders each map entry as a row showing its title. Row views are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.melralor.mooestroudla.maps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.maps.model.MapsSearchVO;

import java.util.List;

public class MapsSearchListAdapter extends ArrayAdapter<MapsSearchVO> {


    private List<MapsSearchVO> items;

    public MapsSearchListAdapter(Context context, List<MapsSearchVO> items) {
        // The list is handed to ArrayAdapter, so changes made to it followed by
        // notifyDataSetChanged update the rows.
        super(context, R.layout.maps_search_list_cell_item_normal_p_style1, items);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        MapsSearchVO item;

        // A new row is inflated only when no recycled view is given. The holder then saves
        // repeated findViewById calls.
        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.maps_search_list_cell_item_normal_p_style1,
                    parent, false);

            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.maps_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem reads the list given at construction, which in MapsFragment is filterList.
        item = getItem(position);

        holder.title.setText(item.getTitle());

        return convertView;
    }

    @Override
    public MapsSearchVO getItem(int position) {
        return super.getItem(position);
    }

    private static class ViewHolder {
        TextView title;
    }
}
