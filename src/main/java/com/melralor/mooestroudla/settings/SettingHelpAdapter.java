/*
 * Fills a list of help rows from SettingsHelpVO items, each row showing a title, a description and
 * an icon. Rows reuse recycled views through a ViewHolder kept as the view's tag, so findViewById
 * runs only when a row is first inflated.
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
import com.melralor.mooestroudla.settings.model.SettingsHelpVO;
import com.melralor.mooestroudla.utils.EllipsizingTextView;

import java.util.List;

public class SettingHelpAdapter extends ArrayAdapter<SettingsHelpVO> {

    public SettingHelpAdapter(Context context, List<SettingsHelpVO> helpList) {
        super(context, R.layout.settings_help_list_cell_item_normal_p_style1, helpList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            convertView = inflater.inflate(R.layout.settings_help_list_cell_item_normal_p_style1, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.name = (TextView) convertView.findViewById(R.id.settings_help_title_text_view);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.settings_help_icon);
            viewHolder.desc = (EllipsizingTextView) convertView.findViewById(R.id.settings_help_desc_text_view);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SettingsHelpVO help = getItem(position);

        // Concatenating with an empty string gives text even when a value is not a String; a null
        // name or description shows as null.
        viewHolder.name.setText("" + help.getName());
        viewHolder.desc.setText("" + help.getDesc());

        // getIconName must give a drawable resource id, since setImageResource takes an int.
        viewHolder.icon.setImageResource(help.getIconName());

        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        ImageView icon;
        EllipsizingTextView desc;
    }
}
