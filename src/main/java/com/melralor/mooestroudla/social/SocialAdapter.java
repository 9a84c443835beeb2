/*
 * Adapts SocialVO items to rows of a single cell layout, showing each item's name and a drawable
 * looked up by its icon string. getView reuses recycled rows through a ViewHolder kept in the
 * row's tag, so findViewById runs only when a row is first inflated.
 */
package com.melralor.mooestroudla.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.social.model.SocialVO;

import java.util.List;

public class SocialAdapter extends ArrayAdapter<SocialVO> {

    public SocialAdapter(Context context, List<SocialVO> objects) {
        super(context, R.layout.social_list_cell_item_normal_p_style1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder is attached.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.social_list_cell_item_normal_p_style1, parent,
                    false);

            viewHolder = new ViewHolder();
            viewHolder.socialName = (TextView) convertView.findViewById(R.id.social_list_name_text_view);
            viewHolder.socialIcon = (ImageView) convertView.findViewById(R.id.social_icon);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SocialVO socialVO = getItem(position);
        viewHolder.socialName.setText(socialVO.getName());

        // Strip the file extension to get the drawable resource name
        int index = socialVO.getIcon().lastIndexOf(".");
        // Strips text from the last dot onward: "icon_share.png" gives "icon_share" and "a.b.png"
        // gives "a.b". A name without a dot is used as is.
        final String strName = index >= 0 ? socialVO.getIcon().substring(0, index) : socialVO.getIcon();
        // getIdentifier returns 0 when no drawable with that name exists in the app package, and
        // that 0 is then passed to setImageResource.
        final int resID = getContext().getResources().getIdentifier(strName, "drawable", getContext().getPackageName());

        viewHolder.socialIcon.setImageResource(resID);

        return convertView;
    }

    @Override
    public SocialVO getItem(int position) {
        return super.getItem(position);
    }

    /**
     * View holder
     */
    private static class ViewHolder {
        TextView socialName;
        ImageView socialIcon;
    }
}
