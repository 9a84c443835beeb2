/*
 * Pager adapter with one page per PopupVO: Picasso loads each page's image, and a tap opens its
 * source URL in an ACTION_VIEW activity when the URL is not empty. isViewFromObject and
 * destroyItem cast the page object to LinearLayout, so the root of popup_item must be a
 * LinearLayout.
 */
package com.melralor.mooestroudla.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.home.model.PopupVO;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WelcomePopupAdapter extends PagerAdapter {

    Context context;
    List<PopupVO> popupVOList;
    LayoutInflater layoutInflater;


    public WelcomePopupAdapter(Context context, List<PopupVO> popupVOList) {
        this.context = context;
        this.popupVOList = popupVOList;
        this.layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list is used as given and never copied, so it must not be null.
        return popupVOList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = layoutInflater.inflate(R.layout.popup_item, container,
                false);

        // Locate the ImageView in popup_item.xml
        ImageView popupImage = (ImageView) itemView.findViewById(R.id.popup_image);

        // Picasso loads asynchronously, so the page is added before its image arrives.
        Picasso.with(context).load(popupVOList.get(position).getImageUrl()).into(popupImage);
        // Add popup_item.xml to the pager
        container.addView(itemView);

        popupImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // position is captured by the listener, so each page opens its own URL; an empty
                // URL makes the tap do nothing.
                if( !popupVOList.get(position).getSourceUrl().equals("") ) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(popupVOList.get(position).getSourceUrl()));
                    context.startActivity(intent);
                }

            }
        });

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove popup_item.xml from the pager
        container.removeView((LinearLayout) object);

    }
}
