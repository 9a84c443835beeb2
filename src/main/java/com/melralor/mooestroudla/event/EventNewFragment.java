/*
 * Collects a new event's title, detail and start and end date and time, then submits it through
 * EventTask. onCreateView seeds the start and end at ten and twenty minutes from now and builds
 * one picker dialog per field. Each picker callback stores its choice as a string field, with
 * dates as MM-dd-yyyy and times as HH:mm, and updates the matching label. The send menu item runs
 * sendEvent. It validates those strings, merges them with stored user values and the optional
 * course from getParameters, and picks the course or dashboard action from the "type" argument.
 * The progress dialog and alert builder are static and are replaced each time the view is created.
 */
package com.melralor.mooestroudla.event;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.utils.Action;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class EventNewFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "EVENT NEW";
    private static final String TAG = EventNewFragment.class.getSimpleName();

    /**
     * Public, static and replaced on each onCreateView; sendEvent does not pass it to EventTask,
     * so the only way to reach it is through this static field.
     */
    public static ProgressDialog mProgressDialog;
    /**
     * Reused by showAlert, and each show builds a fresh dialog from the latest message.
     */
    public static AlertDialog.Builder alert;

    private TextView mTimeStartButton;
    private TextView mDateStartButton;

    private TextView mTimeEndButton;
    private TextView mDateEndButton;

    private TimePickerDialog mTimeStart;
    private DatePickerDialog mDateStart;

    private TimePickerDialog mTimeEnd;
    private DatePickerDialog mDateEnd;

    /**
     * These four strings are exactly what is sent; onCreateView seeds them and the picker
     * callbacks overwrite them.
     */
    private String timeStart;
    private String dateStart;
    private String timeEnd;
    private String dateEnd;

    private EditText mEventTitle;
    private EditText mEventDetail;

    private CourseVO courseSelected;

    private SimpleDateFormat formatDate;
    private SimpleDateFormat formatDateDisplay;

    private SimpleDateFormat formatTime;
    private SimpleDateFormat formatTimeDisplay;
    private EventConstants.TYPE type;
    private View view;

    /**
     * The same dialog instances are reused, so reopening a picker starts from the value chosen
     * last time.
     */
    private View.OnClickListener getDateStart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            mDateStart.show();

        }
    };

    private View.OnClickListener getTimeStart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            mTimeStart.show();

        }
    };

    private View.OnClickListener getDateEnd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            mDateEnd.show();

        }
    };

    private View.OnClickListener getTimeEnd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            mTimeEnd.show();

        }
    };

    private DatePickerDialog.OnDateSetListener setDateStart = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            // The picker's month is zero-based, hence the +1, and nothing is zero-padded: month
            // index 2, day 5 gives "3-5-" plus the year. That unpadded text is what gets stored
            // and sent, and the MM-dd-yyyy parse still accepts it for display.
            dateStart = (month + 1) + "-" + dayOfMonth + "-" + year;

            Date date = null;
            try {
                date = formatDate.parse(dateStart);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String format = formatDateDisplay.format(date);

            mDateStartButton.setText(format);

        }
    };

    private TimePickerDialog.OnTimeSetListener setTimeStart = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay,
                              int minute) {
            Date date = null;

            // Hour 9 and minute 5 give "9:5"; parsing with HH:mm and formatting again stores the
            // padded "09:05".
            timeStart = hourOfDay + ":" + minute;

            try {
                date = formatTime.parse(timeStart);
                timeStart = formatTime.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The label uses 12-hour display with an AM/PM marker, while the stored value stays
            // 24-hour.
            String format = formatTimeDisplay.format(date);
            mTimeStartButton.setText(format);
        }
    };


    private DatePickerDialog.OnDateSetListener setDateEnd = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            // Same unpadded month-day-year building as the start date, with the month shifted from
            // zero-based.
            dateEnd = (month + 1) + "-" + dayOfMonth + "-" + year;

            Date date = null;
            try {
                date = formatDate.parse(dateEnd);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String format = formatDateDisplay.format(date);
            mDateEndButton.setText(format);

        }
    };

    private TimePickerDialog.OnTimeSetListener setTimeEnd = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Date date = null;

            // Same normalization as the start time: the raw "h:m" text is stored back as padded
            // HH:mm.
            timeEnd = hourOfDay + ":" + minute;

            try {
                date = formatTime.parse(timeEnd);
                timeEnd = formatTime.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String format = formatTimeDisplay.format(date);
            mTimeEndButton.setText(format);

        }
    };


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_event, menu);
        // Of the shared event menu, only the send item is left on this screen.
        menu.removeItem(R.id.menu_event_new);
        menu.removeItem(R.id.menu_event_add);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.event_new_view_normal_p_style1, container, false);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(R.string.event_new_title_text_view);
        actionBar.setSubtitle(null);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // The form replaces the list as the detail does, so it hides the list tabs as well.
        activity.getWindow().findViewById(R.id.tabs).setVisibility(View.GONE);

        String okMsg = getString(R.string.ok);
        String sendingMsg = getString(R.string.sending);

        TextView mCourseName = (TextView) view.findViewById(R.id.event_course_text_view);
        TextView mCourseCode = (TextView) view.findViewById(R.id.event_code_text_view);
        mEventTitle = (EditText) view.findViewById(R.id.event_new_title_edit_text);
        mEventDetail = (EditText) view.findViewById(R.id.event_new_detail_edit_text);

        Bundle args = getArguments();

        // Without arguments, type and courseSelected stay null; a null type later selects the
        // course action in sendEvent.
        if(args != null){

            type = (EventConstants.TYPE) args.get("type");

            // The course is optional. When present, it fills the header, and getParameters adds
            // its fields to the request.
            if(args.containsKey("course")){
                courseSelected = (CourseVO) args.get("course");
                mCourseName.setText(courseSelected.getCourseName());
                mCourseCode.setText(courseSelected.getDisplayCode());
            }

        }

        // dateTime becomes the start default (now plus 10 minutes) and dateTime2 the end default
        // (now plus 20 minutes). At 23:55 the start becomes 00:05 on the next day.
        Date now = new Date();
        Date date2 = new Date();

        Calendar dateTime  = Calendar.getInstance();
        Calendar dateTime2 = Calendar.getInstance();

        dateTime.setTime(now);
        dateTime2.setTime(date2);

        dateTime.add(Calendar.MINUTE, 10);
        dateTime2.add(Calendar.MINUTE, 20);

        formatDate = new SimpleDateFormat("MM-dd-yyyy");
        formatDateDisplay = new SimpleDateFormat("MMM d, yy");

        formatTime = new SimpleDateFormat("HH:mm");
        formatTimeDisplay = new SimpleDateFormat("hh:mm a");

        Date timeS = null;
        Date timeE = null;

        try {
             // Only the hour and minute are parsed here, so these Dates sit on the epoch day. They
             // are used solely to produce the padded HH:mm strings below.
             timeS = new SimpleDateFormat("HH:mm").parse(dateTime.get(Calendar.HOUR_OF_DAY) + ":" + dateTime.get(Calendar.MINUTE));
             timeE = new SimpleDateFormat("HH:mm").parse(dateTime2.get(Calendar.HOUR_OF_DAY) + ":" + dateTime2.get(Calendar.MINUTE));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The stored default dates come from the shifted start and end defaults, so near midnight
        // they follow the time into the next day.
        dateStart = formatDate.format(dateTime.getTime());
        dateEnd = formatDate.format(dateTime2.getTime());

        timeStart =  formatTime.format(timeS);
        timeEnd = formatTime.format(timeE);

        // Both date pickers open on the start default's day.
        mDateStart = new DatePickerDialog(getActivity(), setDateStart, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));
        mDateEnd = new DatePickerDialog(getActivity(), setDateEnd, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));

        // The false argument puts the pickers in 12-hour mode; start and end each open at their
        // own default time.
        mTimeStart = new TimePickerDialog(getActivity(), setTimeStart, dateTime.get(Calendar.HOUR_OF_DAY), dateTime.get(Calendar.MINUTE),  false);
        mTimeEnd = new TimePickerDialog(getActivity(), setTimeEnd, dateTime2.get(Calendar.HOUR_OF_DAY), dateTime2.get(Calendar.MINUTE),  false);

        mDateStartButton = (TextView) view.findViewById(R.id.event_date_start);
        mDateStartButton.setOnClickListener(getDateStart);

        mTimeStartButton = (TextView) view.findViewById(R.id.event_time_start);
        mTimeStartButton.setOnClickListener(getTimeStart);

        mDateEndButton = (TextView) view.findViewById(R.id.event_date_end);
        mDateEndButton.setOnClickListener(getDateEnd);

        mTimeEndButton = (TextView) view.findViewById(R.id.event_time_end);
        mTimeEndButton.setOnClickListener(getTimeEnd);

        // Both date labels are formatted from dateTime, the start default.
        String strActualDate = formatDateDisplay.format(dateTime.getTime());
        mDateStartButton.setText(strActualDate);

        String strActualDate2 = formatDateDisplay.format(dateTime.getTime());
        mDateEndButton.setText(strActualDate2);


        String strActualTime = formatTimeDisplay.format(dateTime.getTime());
        mTimeStartButton.setText(strActualTime);

        String strActualTime2 = formatTimeDisplay.format(dateTime2.getTime());
        mTimeEndButton.setText(strActualTime2);


        // Instantiate the progress dialog
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(sendingMsg);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // Instantiate the alert builder
        alert = new AlertDialog.Builder(getActivity());
        // A null listener means OK simply dismisses the alert.
        alert.setPositiveButton(okMsg, null);
        alert.setCancelable(false);

        // Enable options menu
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_event_send:
                // Closes the soft keyboard of the fragment's window before validation and sending
                // begin.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                sendEvent();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Checks run in order: empty title, empty detail, start in the past, end before start. Only
     * the first failure is shown. The title is trimmed but the detail is not, so a detail of only
     * spaces passes.
     */
    private void sendEvent() {


        String title = mEventTitle.getText().toString().trim();
        String detail = mEventDetail.getText().toString();

        if (title.length() > 0) {
            if (detail.length() > 0) {

                Date dateTimeInitTemp = null;
                Date dateTimeEndTemp = null;

                // Combines the stored strings, for example "3-5-" plus the year and " 09:05", into
                // a single value parsed as MM-dd-yyyy HH:mm.
                String formatter = "MM-dd-yyyy HH:mm";
                String strTimeInitTemp = dateStart + " " + timeStart;
                String strTimeEndTemp = dateEnd + " " + timeEnd;

                Date actualDateTime = new Date();

                SimpleDateFormat formatterWs = new SimpleDateFormat(formatter);

                try {
                    dateTimeInitTemp = formatterWs.parse(strTimeInitTemp);
                    dateTimeEndTemp = formatterWs.parse(strTimeEndTemp);

                } catch (ParseException e) {
                    Log.e(TAG, "Cannot parse the date");
                    e.printStackTrace();
                }

                // Only a start strictly before now is rejected, and an end equal to the start is
                // accepted because only a negative comparison fails. A form left untouched for
                // more than ten minutes fails here, since its default start is now in the past.
                if(actualDateTime.compareTo(dateTimeInitTemp) > 0) {
                    showAlert(getString(R.string.event_error_date_start));
                }else if(dateTimeEndTemp.compareTo(dateTimeInitTemp) < 0){
                    showAlert(getString(R.string.event_error_date_less));
                }else {

                    // Event fields are added on top of the shared parameters; "cryptedUserId" is
                    // put again with the same stored value.
                    HashMap<String, Object> parms = getParameters();
                    SharedPreferences mSharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

                    parms.put("name", title);
                    parms.put("description", detail);
                    parms.put("dateStart", dateStart);
                    parms.put("dateEnd", dateEnd);
                    parms.put("timeStart", timeStart);
                    parms.put("timeEnd", timeEnd);
                    parms.put("cryptedUserId", mSharedPreferences.getString("cryptedUserId", null));

                    EventTask eventTask;

                    eventTask = new EventTask(getActivity());
                    eventTask.setFragment(this);

                    // Both branches call the same service name and differ only in the Action
                    // passed to EventTask.
                    if (type == null) {
                        eventTask.executeTask(Action.NEW_EVENT_COURSE, "eventNewClientV2", parms);
                    } else {
                        eventTask.executeTask(Action.NEW_EVENT_DASH, "eventNewClientV2", parms);
                    }
                }
            } else {
                showAlert(getString(R.string.event_error_empty_detail));
            }

        } else {
            showAlert(getString(R.string.event_error_empty_title));
        }
    }

    /**
     * A missing "userId" becomes an empty string, while every other missing key becomes null. The
     * language is fixed to "es", and "roleId" comes from the "profile" key.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parms = new HashMap<String, Object>();
        SharedPreferences mSharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        parms.put("lang", "es");
        parms.put("userId", mSharedPreferences.getString("userId", ""));
        parms.put("roleId", mSharedPreferences.getString("profile", null));
        parms.put("userToken", mSharedPreferences.getString("userToken", null));
        parms.put("period", mSharedPreferences.getString("period", null));
        parms.put("periodYear", mSharedPreferences.getString("fullYearPeriod", null));
        parms.put("cryptedUserId", mSharedPreferences.getString("cryptedUserId", null));

        if(this.courseSelected != null){
            // A course whose getCourseIdMoodle() is "0" gets source "MOOCOM" and any other value
            // gets "MOODLE". The call throws if that id is null.
            if(courseSelected.getCourseIdMoodle().equals("0")){
                parms.put("source", "MOOCOM");
            }else{
                parms.put("source", "MOODLE");
            }
            parms.put("courseName", courseSelected.getCourseName());
            parms.put("courseIdWS", courseSelected.getCourseId());
            parms.put("courseIdMelralor", courseSelected.getCourseShortName());
            parms.put("courseIdMoodle", courseSelected.getCourseIdMoodle());
            parms.put("deployCode", courseSelected.getDisplayCode());
            parms.put("courseIdNrc", courseSelected.getNrc());
            parms.put("courseIdUdla", courseSelected.getCourseIdUdla());
            parms.put("courseShortName", courseSelected.getRealShortName());
        }

        return parms;
    }


    /**
     * Each call replaces the builder's message, then creates and shows a new dialog.
     */
    public void showAlert(String msg) {
        alert.setMessage(msg);
        alert.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // As in the detail screen, screenName is set before super.onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
