package com.melralor.mooestroudla.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.event.model.EventVO;
import com.melralor.mooestroudla.notificationcore.model.NotificationCoreModel;

import java.util.List;

/**
 * Row adapter for event lists; fromSource "PAST" hides the subscription status on every row.
 */
public class EventAdapter extends ArrayAdapter<EventVO> {
    private String fromSource;

    public EventAdapter(Context context, List<EventVO> eventLst, String from) {
        super(context, R.layout.event_list_cell_item_normal_p_style1, eventLst);
        fromSource = from;

    }

    private static class ViewHolder {
        TextView title;
        TextView code;
        TextView dateStart;
        TextView dateEnd;
        TextView timeStart;
        TextView timeEnd;
        TextView typeDisplay;
        TextView eventStatus;
        ImageView eventImage;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // View adapter optimization, no view scanning
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_list_cell_item_normal_p_style1, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.event_title);
            viewHolder.code = (TextView) convertView.findViewById(R.id.event_code);
            viewHolder.dateStart = (TextView) convertView.findViewById(R.id.event_date_start);
            viewHolder.dateEnd = (TextView) convertView.findViewById(R.id.event_date_end);
            viewHolder.timeStart = (TextView) convertView.findViewById(R.id.event_time_start);
            viewHolder.timeEnd = (TextView) convertView.findViewById(R.id.event_time_end);
            viewHolder.typeDisplay = (TextView) convertView.findViewById(R.id.event_code_test);
            viewHolder.eventStatus = (TextView) convertView.findViewById(R.id.event_status);
            viewHolder.eventImage = (ImageView) convertView.findViewById(R.id.event_image);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();

        EventVO event = getItem(position);

        viewHolder.title.setText(event.getTitle());
        viewHolder.code.setText(event.getCategory());
        viewHolder.dateStart.setText(event.getDateStart());
        viewHolder.dateEnd.setText(event.getDateEnd());
        viewHolder.timeStart.setText(event.getTimeStart());
        viewHolder.timeEnd.setText(event.getTimeEnd());
        viewHolder.typeDisplay.setText(event.getType_display());
        // Only portal events may carry their own image; an empty or literal "null" URL falls back
        // to the default drawable.
        if (event.getIsPortalEvent().equals("true")) {
            if (event.getImageUrl().equals("") || event.getImageUrl().equals("null"))
                viewHolder.eventImage.setImageResource(R.drawable.event_default);
            else
                Glide.with(getContext()).load(event.getImageUrl()).centerCrop().into(viewHolder.eventImage);
        } else {
            viewHolder.eventImage.setImageResource(R.drawable.event_default);
        }

        // "-" means subscription does not apply, so the text is left as it was, possibly from a
        // recycled row.
        if (!event.getSubscribed().equals("-")) {
            if (event.getSubscribed().equals("true")) viewHolder.eventStatus.setText("INSCRITO");
            else viewHolder.eventStatus.setText("INSCRIBIR");
        }
        // Visibility is set on both branches because rows are recycled and would otherwise keep a
        // previous row's state.
        if (fromSource.equals("PAST"))
            viewHolder.eventStatus.setVisibility(View.GONE);
        else
            viewHolder.eventStatus.setVisibility(View.VISIBLE);


        // Lookup is not cached in the ViewHolder, so the badge view is found again on every bind.
        if (NotificationCoreModel.getInstance().isNotificationUnread("evt", null, event.getSubreference()))
            convertView.findViewById(R.id.event_notif_image).setVisibility(View.VISIBLE);
        else
            convertView.findViewById(R.id.event_notif_image).setVisibility(View.GONE);

        return convertView;
    }
}
