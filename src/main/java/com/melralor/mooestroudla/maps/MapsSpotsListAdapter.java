/*
 * Renders each spot as a row with its name and an image loaded by Picasso. Row views are recycled
 * through a ViewHolder stored in the view's tag.
 */
package com.melralor.mooestroudla.maps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.maps.model.MapsSearchVO;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MapsSpotsListAdapter extends ArrayAdapter<MapsSearchVO.Mapspots> {


    public MapsSpotsListAdapter(Context context, List<MapsSearchVO.Mapspots> items) {
        super(context, R.layout.maps_search_detail_list_cell_item_normal_p_style1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        MapsSearchVO.Mapspots item;

        // Views are inflated and looked up only for new rows, while recycled rows reuse the stored
        // holder.
        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.maps_search_detail_list_cell_item_normal_p_style1,
                    parent, false);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.name);
            holder.spotImage = (ImageView) convertView.findViewById(R.id.spot_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        item = getItem(position);

        holder.title.setText(item.getName());
        // The placeholder covers a recycled row's old image while the new one loads, and the same
        // profile image is shown if loading fails. Picasso also cancels an earlier request for the
        // same ImageView, so a late image does not land in a reused row.
        Picasso.with(getContext())
                .load(item.getImage())
                .error(R.drawable.profile_user)
                .placeholder(R.drawable.profile_user)
                .into(holder.spotImage);

        return convertView;
    }

    @Override
    public MapsSearchVO.Mapspots getItem(int position) {
        return super.getItem(position);
    }

    private static class ViewHolder {
        TextView title;
        ImageView spotImage;
    }
}
