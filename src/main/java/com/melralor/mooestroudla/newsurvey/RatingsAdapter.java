/*
 * Feeds a RecyclerView with one row per SurveyOptionVO, showing the option name in a text view.
 * Rows of selected options get red text and the selected rounded background, all others gray text
 * and the plain one. A single click listener is shared by every row, and each row view is tagged
 * with its holder so that listener can find which row was clicked.
 */
package com.melralor.mooestroudla.newsurvey;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.newsurvey.model.SurveyOptionVO;

import java.util.List;

public class RatingsAdapter extends RecyclerView.Adapter<RatingsAdapter.CustomViewHolder> {

    /**
     * Kept by reference, so a changed isOptionSelected flag shows up the next time a row is bound.
     */
    List<SurveyOptionVO> list;
    Context context;
    private View.OnClickListener onItemClickListener;

    public RatingsAdapter(Context context, List<SurveyOptionVO> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.survey_ratings_item_view, parent, false);
        CustomViewHolder vh = new CustomViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {

        holder.textView.setText(list.get(position).getOptionName());

        // Both branches set color and background, because recycled holders keep the styling of the
        // option they showed before.
        if (list.get(position).isOptionSelected()) {

            holder.textView.setTextColor(context.getResources().getColor(R.color.c_red));
            holder.textView.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner_textview_bg_selected));

        } else {

            holder.textView.setTextColor(context.getResources().getColor(R.color.c_gray));
            holder.textView.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner_textview_bg));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        protected TextView textView;

        public CustomViewHolder(View v) {
            super(v);

            textView = (TextView) v.findViewById(R.id.title);

            // The listener is read when the holder is built, so setItemClickListener must be
            // called before rows are created; a later call leaves existing rows unchanged.
            v.setTag(this);
            v.setOnClickListener(onItemClickListener);
        }
    }
}
