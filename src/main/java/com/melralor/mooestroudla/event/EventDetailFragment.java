/*
 * Shows one event passed in the fragment arguments: title, category, HTML description in a
 * WebView, start and end dates and hours, an image and a subscription button. onCreateView must
 * run first, because it sets eventSelected and the static isSubscribed flag that execute later
 * reads. A tap on the button calls execute, which sends either a subscribe or an unsubscribe
 * request through EventTask. The options menu opens the device calendar editor prefilled with the
 * event. The static isVisible flag follows the view's lifecycle and can be read without an
 * instance.
 */
package com.melralor.mooestroudla.event;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.event.model.EventVO;
import com.melralor.mooestroudla.notificationcore.NotificationCore;
import com.melralor.mooestroudla.utils.Action;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class EventDetailFragment extends FragmentMelralor {

    WebView mEventDetail;
    ProgressDialog mProgressDialog;

    private static final String SCREEN_NAME = "EVENT DETAIL";
    private EventVO eventSelected;

    /**
     * Static, so all instances share it and the most recently created view's value is the one in
     * effect; execute reads it to choose between subscribe and unsubscribe.
     */
    private static boolean isSubscribed;
    /**
     * Public and static, so it always points at the button of the most recently created detail
     * view.
     */
    public static Button mSubscribeBtn;
    String source;
    /**
     * Set true in onCreateView and onResume and false in onPause, so it reflects whether a detail
     * view is on screen.
     */
    public static boolean isVisible;

    /**
     * Both button states use this same listener; the choice between subscribing and unsubscribing
     * happens in execute, not here.
     */
    private View.OnClickListener loadSubscription = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            execute();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.event_detail_view_normal_p_style1, container, false);
        // The cast throws ClassCastException if the host activity is not an AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(R.string.event_detail_title_text_view);

        actionBar.setSubtitle(null);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // Hides the activity's tab strip while the detail shows; nothing in this class makes it
        // visible again.
        activity.getWindow().findViewById(R.id.tabs).setVisibility(View.GONE);

        // Built here but not shown here; execute hands it to EventTask. Not cancelable, so the
        // user cannot dismiss it while a request runs.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.loading));

        RelativeLayout mSubscribeLayout = (RelativeLayout) view.findViewById(R.id.event_subscribe_btn);
        mSubscribeBtn = (Button) view.findViewById(R.id.event_detail_registration_btn);

        TextView eventTitle = (TextView) view.findViewById(R.id.event_title_text_view);
        TextView eventEventCode = (TextView) view.findViewById(R.id.event_title_code);
        mEventDetail = (WebView) view.findViewById(R.id.event_detail_text_view);

        TextView eventDateStartDate = (TextView) view.findViewById(R.id.event_date_startdate_list_text_view);
        TextView eventDateStartHour = (TextView) view.findViewById(R.id.event_date_starthour_list_text_view);

        TextView eventDateFinalDate = (TextView) view.findViewById(R.id.event_date_enddate_list_text_view);
        TextView eventDateFinalHour = (TextView) view.findViewById(R.id.event_date_endhour_list_text_view);

        ImageView eventImage = (ImageView) view.findViewById(R.id.image);

        // Event dates arrive as day-month-year text and are shown in the short "MMM d, yy" form in
        // the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat formatDate = new SimpleDateFormat("MMM d, yy");
        SimpleDateFormat simpleHourFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat formatHour = new SimpleDateFormat("hh:mm a");


        Bundle args = getArguments();
        // Both "event" and "fromSource" are required: a missing value makes the equals calls below
        // throw NullPointerException.
        eventSelected = (EventVO) args.get("event");
        source = (String) getArguments().get("fromSource");

        // Only the exact text "PAST" hides the subscription area; the registration check below can
        // still hide it for other sources.
        if(source.equals("PAST")){
            mSubscribeLayout.setVisibility(View.GONE);
        }else{
            mSubscribeLayout.setVisibility(View.VISIBLE);
        }

        // Both flags are case-sensitive string comparisons: registration must be exactly "ON" and
        // subscription exactly "true".
        if(eventSelected.getHasRegistration().equals("ON")) {
            if (eventSelected.getSubscribed().equals("true")) {
                isSubscribed = true;
                mSubscribeBtn.setText("INSCRITO");
                mSubscribeBtn.setOnClickListener(loadSubscription);
            } else {
                isSubscribed = false;
                mSubscribeBtn.setText("INSCRIBIR");
                mSubscribeBtn.setOnClickListener(loadSubscription);
            }
        }else{
            // With registration off, the subscription area is hidden whatever the source was.
            mSubscribeBtn.setText("");
            mSubscribeLayout.setVisibility(View.GONE);
        }


        eventTitle.setText(eventSelected.getTitle());
        eventEventCode.setText(eventSelected.getCategory());

        String description = eventSelected.getDescription();

        WebSettings settings = mEventDetail.getSettings();

        settings.setDefaultTextEncodingName("utf-8");
        // The description is rendered as HTML with a null base URL, so relative links in it have
        // nothing to resolve against.
        mEventDetail.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);

        // Hours are shown as received, before and regardless of the parsing below.
        eventDateFinalHour.setText(eventSelected.getTimeEnd());
        eventDateStartHour.setText(eventSelected.getTimeStart());

        // A single failed parse skips everything after it: a malformed start time aborts at the
        // first line, so neither date view gets text.
        try {
            Date timeSdStart = simpleHourFormat.parse(eventSelected.getTimeStart());
            Date timeSdEnd = simpleHourFormat.parse(eventSelected.getTimeEnd());


            Date dateFinalDate = simpleDateFormat.parse(eventSelected.getDateEnd());
            eventDateFinalDate.setText(formatDate.format(dateFinalDate));

            Date dateStartDate = simpleDateFormat.parse(eventSelected.getDateStart());
            eventDateStartDate.setText(formatDate.format(dateStartDate));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(eventSelected.getIsPortalEvent().equals("true")){
            // The literal text "null" is treated the same as an empty URL, and both fall back to
            // the bundled default image.
            if(!eventSelected.getImageUrl().equals("") && !eventSelected.getImageUrl().equals("null")) {
                Glide.with(getContext()).load(eventSelected.getImageUrl()).centerCrop().into(eventImage);
            }else{
                eventImage.setImageResource(R.drawable.event_default);
            }

        }else{
            eventImage.setImageResource(R.drawable.event_default);
        }

        // Marks the notification tied to this event's subreference as read whenever the view is
        // created.
        NotificationCore.markRead("evt", eventSelected.getSubreference(), "");

        // Enable options menu
        setHasOptionsMenu(true);
        isVisible = true;
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_event, menu);
        // Of the shared event menu, only the add-to-calendar item is left on this screen.
        menu.removeItem(R.id.menu_event_new);
        menu.removeItem(R.id.menu_event_send);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_event_add:

                // ACTION_EDIT with the calendar event MIME type opens a calendar editor prefilled
                // from the extras, rather than inserting the event directly.
                Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
                calendarIntent.setType("vnd.android.cursor.item/event");
                try {
                    // Uses the full date-time strings, parsed in the English locale and the device
                    // time zone into epoch milliseconds. If the start fails to parse, the end is
                    // not attempted, and the intent still opens with only the title and
                    // description.
                    String timestart = eventSelected.getTimestart();
                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
                    Date dateToStart = formatter.parse(timestart);
                    long startTime = dateToStart.getTime();
                    calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);

                    String strTimeEnd = eventSelected.getStrTimeEnd();
                    SimpleDateFormat formatterEnd = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
                    Date dateToEnd = formatterEnd.parse(strTimeEnd);
                    long endTime = dateToEnd.getTime();
                    calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                calendarIntent.putExtra(CalendarContract.Events.TITLE, eventSelected.getTitle());
                calendarIntent.putExtra(CalendarContract.Events.DESCRIPTION, eventSelected.getDescription());
                startActivity(calendarIntent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }


    /**
     * Builds the request from values stored in the package-named preferences, where missing keys
     * become null. Both "roleId" and "profile" come from the same "profile" key.
     */
    public void execute() {


        EventTask eventTask;

        eventTask = new EventTask(getActivity());

        SharedPreferences mSharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> parms = new HashMap<String, Object>();

        parms.put("userId", mSharedPreferences.getString("userId", null));
        parms.put("userNC", mSharedPreferences.getString("userNC", null));
        parms.put("roleId", mSharedPreferences.getString("profile", null));
        parms.put("userName", mSharedPreferences.getString("name", null));
        parms.put("profile", mSharedPreferences.getString("profile", null));
        parms.put("eventId", eventSelected.getEventId());


        eventTask.setFragment(this);
        eventTask.setmProgressDialog(mProgressDialog);

        // isSubscribed is only set in onCreateView, so a second tap sends the same action unless
        // the view is recreated.
        if (!isSubscribed) {
            eventTask.executeTask(Action.EVENT_SUB, "eventSubClient", parms);
        } else {
            eventTask.executeTask(Action.EVENT_UNSUB, "eventUnSubClient", parms);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        // Forwards the fragment's lifecycle to the WebView so its processing pauses and resumes
        // along with the screen.
        mEventDetail.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        mEventDetail.onPause();
    }

}
