/*
 * Builds the professor dashboard screen: onCreateView inflates the layout, fills the greeting and
 * role from the SharedPreferences file named after the package, and wires each tile to a listener
 * field that launches a feature screen, usually with a HashMap under the extra key
 * "com.melralor.udla.content". Badge counters are kept in step with NotificationCore: the fragment
 * registers itself as an Observer in onCreateView, repaints on matching notifications and in
 * onResume, and unregisters in onDetach. A welcome popup pager is shown until the user closes it,
 * and that choice is persisted. The QR flow runs from loadQR to QrActivity (request code 1), then
 * onActivityResult, then initQrMessageDialog, and the fragment's own onClick dismisses the dialog.
 */
package com.melralor.mooestroudla.home;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.announcement.AnnouncementActivity;
import com.melralor.mooestroudla.announcement.AnnouncementConstants;
import com.melralor.mooestroudla.app.Constants;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.attendance.AttendanceActivity;
import com.melralor.mooestroudla.attendance.AttendanceConstants;
import com.melralor.mooestroudla.course.CourseActivity;
import com.melralor.mooestroudla.course.CourseConstants;
import com.melralor.mooestroudla.event.EventActivity;
import com.melralor.mooestroudla.event.EventConstants;
import com.melralor.mooestroudla.grades.GradesActivity;
import com.melralor.mooestroudla.grades.GradesConstants;
import com.melralor.mooestroudla.home.model.PopupModel;
import com.melralor.mooestroudla.home.model.PopupVO;
import com.melralor.mooestroudla.maps.MapsActivity;
import com.melralor.mooestroudla.message.MessageActivity;
import com.melralor.mooestroudla.message.MessageConstants;
import com.melralor.mooestroudla.newsurvey.NewSurveyActivity;
import com.melralor.mooestroudla.newsurvey.SurveyConstants;
import com.melralor.mooestroudla.notification.NotificationActivity;
import com.melralor.mooestroudla.notificationcore.NotificationCore;
import com.melralor.mooestroudla.notificationcore.RegisterUser;
import com.melralor.mooestroudla.profile.ProfileTask;
import com.melralor.mooestroudla.profile.model.ProfileModel;
import com.melralor.mooestroudla.qr.QrActivity;
import com.melralor.mooestroudla.schedule.ScheduleConstants;
import com.melralor.mooestroudla.schedule.ScheduleGridActivity;
import com.melralor.mooestroudla.schedule.ScheduleGridActivity2;
import com.melralor.mooestroudla.settings.SettingsActivity;
import com.melralor.mooestroudla.social.SocialActivity;
import com.melralor.mooestroudla.survey.SurveyActivity;
import com.melralor.mooestroudla.utils.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so NotificationCore can trigger badge repaints, and View.OnClickListener
 * only for the QR result dialog's dismiss button; every dashboard tile uses one of the listener
 * fields below instead.
 */
public class DashboardProfessorFragment extends FragmentMelralor implements Observer,
        View.OnClickListener {
    /**
     * Built in onCreateView as a non-cancelable indeterminate dialog and handed to ProfileTask by
     * loadProfile, so it must exist before any tile can be tapped, which holds because clicks only
     * arrive after the view is returned.
     */
    private ProgressDialog mProgressDialog;
    private View view;
    WelcomePopupAdapter mAdapter;
    private ViewPager mPopupPager;
    private LinearLayout  mPopupView;
    /**
     * Maps short badge keys ("msg", "ann", "crs", "srv", "gnr", "evt") to their badge TextViews;
     * filled in onCreateView and passed unchanged to every NotificationCore.highlightingIcon call.
     */
    private HashMap<String, TextView> resourcesToPaint = new HashMap<String, TextView>();
    /**
     * Holds the keys "ann" and "evt" and is passed as the second argument of each highlightingIcon
     * call together with resourcesToPaint.
     */
    ArrayList<String>resourcesCourseDetail = new ArrayList<String>();
    private static final String SCREEN_NAME = "DASHBOARD";
    private View dialogView;
    TextView qrMessage;
    ImageView status;
    Button dismissDialog;
    AlertDialog alertDialog;
    Dialog dialog;
    SharedPreferences user;
    ImageView mPrev, mNext;
    /**
     * Loaded from the "isPopupShown" preference in onCreateView; becomes true in storage only when
     * closeBtn is tapped.
     */
    boolean isPopupShown = false;
    /**
     * Opens MessageActivity with a content map of type DASH and key "dashProfessor"; the
     * announcement, course and event listeners below pass the same map shape under the same extra
     * key.
     */
    private View.OnClickListener loadMessages = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MessageActivity.class);
            HashMap<String, Object> content = new HashMap<String, Object>();
            content.put("type", MessageConstants.TYPE.DASH);
            content.put("key", "dashProfessor");
            intent.putExtra("com.melralor.udla.content", content);
            startActivity(intent);

        }
    };
    /**
     * Hides the popup and stores isPopupShown=true, so later onCreateView calls keep the popup
     * GONE; apply() writes the preference asynchronously.
     */
    private View.OnClickListener closeBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupView.setVisibility(View.GONE);
            SharedPreferences.Editor editor = user.edit();
            editor.putBoolean("isPopupShown", true);
            editor.apply();
        }
    };
    private View.OnClickListener loadAnnouncement = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AnnouncementActivity.class);
            HashMap<String, Object> content = new HashMap<String, Object>();
            content.put("type", AnnouncementConstants.TYPE.DASH);
            content.put("key", "dashProfessor");
            intent.putExtra("com.melralor.udla.content", content);
            startActivity(intent);
        }
    };
    private View.OnClickListener loadCourses = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), CourseActivity.class);
            HashMap<String, Object> content = new HashMap<String, Object>();
            content.put("type", CourseConstants.TYPE.DASH);
            content.put("key", "dashProfessor");
            intent.putExtra("com.melralor.udla.content", content);
            startActivity(intent);
        }
    };
    /**
     * Opens CourseActivity rather than GradesActivity: the outer map (type NO_DASH) names the
     * class to open next and nests the inner map, whose PROFESSOR_COURSE type, "noKey" and "tabs"
     * flags are meant for that next screen. Request code 200 is not handled in onActivityResult,
     * so any result is ignored here.
     */
    private View.OnClickListener loadGrades = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), CourseActivity.class);
            HashMap<String, Object> content = new HashMap<String, Object>();
            content.put("type", GradesConstants.TYPE.PROFESSOR_COURSE);
            content.put("noKey", true);
            content.put("tabs", true);
            HashMap<String, Object> content2 = new HashMap<String, Object>();
            content2.put("type", CourseConstants.TYPE.NO_DASH);
            content2.put("key", "dashProfessor");
            content2.put("class", GradesActivity.class);
            content2.put("com.melralor.udla.content", content);

            intent.putExtra("com.melralor.udla.content", content2);
            startActivityForResult(intent, 200);
        }
    };
    /**
     * Picks the schedule grid by Constants.API: 11 or more uses ScheduleGridActivity2, lower
     * values the older grid; key and type travel as plain extras rather than a content map.
     */
    private View.OnClickListener loadSchedule = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            if (Constants.API >= 11) {
                intent = new Intent(getActivity(), ScheduleGridActivity2.class);
            } else {
                intent = new Intent(getActivity(), ScheduleGridActivity.class);
            }
            intent.putExtra("key", "dashProfessor");
            intent.putExtra("type", ScheduleConstants.TYPE.DASH);
            startActivity(intent);
        }
    };
    private View.OnClickListener loadEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), EventActivity.class);
            HashMap<String, Object> content = new HashMap<String, Object>();
            content.put("type", EventConstants.TYPE.DASH);
            content.put("key", "dashProfessor");
            intent.putExtra("com.melralor.udla.content", content);
            startActivity(intent);
        }
    };
    private View.OnClickListener loadSurvey = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SurveyActivity.class);
            HashMap<String, Object> content = new HashMap<String, Object>();
            content.put("type", EventConstants.TYPE.DASH);
            content.put("key", "dashProfessor");
            intent.putExtra("com.melralor.udla.content", content);
            startActivity(intent);
        }
    };
    private View.OnClickListener loadNewSurvey = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), NewSurveyActivity.class);
            HashMap<String, Object> content = new HashMap<String, Object>();
            content.put("type", SurveyConstants.TYPE.SURVEY_GENERAL);
            content.put("key", "dashStudent");
            intent.putExtra("com.melralor.udla.content", content);
            startActivity(intent);
        }
    };
    /**
     * One listener serves the calendar, news and university tiles and tells them apart by the view
     * tag set in onCreateView, not by view id. For example, tag "dash_news_btn" opens the stored
     * "urlNews" value, and any unmatched tag falls through to "urlUdla". A missing preference uses
     * the same fallback address for all three.
     */
    private View.OnClickListener loadUrl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), 0);

            String urlCalendar = prefs.getString("urlCalendar", "http://university.example/");
            String urlNews = prefs.getString("urlNews", "http://university.example/");
            String urlUdla = prefs.getString("urlUdla", "http://university.example/");

            String resultUrl;

            // getTag() must be non-null here; only the three tiles given a tag in onCreateView are
            // bound to this listener.
            switch (v.getTag().toString()) {
                case "dash_calendar_btn":
                    resultUrl = urlCalendar;
                    break;
                case "dash_news_btn":
                    resultUrl = urlNews;
                    break;
                case "dash_udla_btn":
                default:
                    resultUrl = urlUdla;
                    break;
            }
            if (!resultUrl.startsWith("https://") && !resultUrl.startsWith("http://")) {
                resultUrl = "http://" + resultUrl;
            }
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(resultUrl));
            startActivity(i);


        }
    };
    private View.OnClickListener loadAgenda = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Starts no activity directly: it builds a ProfileTask that shares mProgressDialog and sends
     * the session values read from preferences (a missing token becomes "NOMOODLE"). A network
     * refresh is forced only when ProfileModel has no cached profile under "dashProfessor", so
     * repeated taps reuse the cached profile.
     */
    private View.OnClickListener loadProfile = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProfileTask task = new ProfileTask(getActivity());
            task.setmProgressDialog(mProgressDialog);
            task.setKey("dashProfessor");

            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), 0);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("userId", prefs.getString("userId", null));
            params.put("roleId", prefs.getString("profile", null));
            params.put("userToken", prefs.getString("userToken", "NOMOODLE"));
            params.put("lang", "lang");
            params.put("cryptedUserId", prefs.getString("cryptedUserId", null));
            if (ProfileModel.getInstance().getProfile("dashProfessor") == null) {
                task.setForceToRefresh(true);
            } else {
                task.setForceToRefresh(false);
            }
            task.executeTask(Action.GET_PROFILE, "profileGetPrivateProfileClientV2", params);
        }
    };
    private View.OnClickListener loadNotifications = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), NotificationActivity.class);
            HashMap<String, Object> content = new HashMap<String, Object>();
            intent.putExtra("com.melralor.udla.content", content);
            startActivity(intent);
        }
    };
    private View.OnClickListener loadSocial = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SocialActivity.class);
            intent.putExtra("key", "dashProfessor");
            startActivity(intent);
        }
    };
    private View.OnClickListener loadMaps = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MapsActivity.class);
            intent.putExtra("key", "dashProfessor");
            startActivity(intent);
        }
    };
    /**
     * Request code 100 is not matched in onActivityResult, so the settings result is not acted on
     * in this fragment.
     */
    private View.OnClickListener loadSettings = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            startActivityForResult(intent, 100);
        }
    };
    /**
     * Uses the same two-level map as loadGrades, with AttendanceActivity as the class to open
     * after the course list and the PROFESSOR_DASH type in the nested map, but starts
     * CourseActivity without asking for a result.
     */
    private View.OnClickListener loadAttendance = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), CourseActivity.class);
            HashMap<String, Object> content = new HashMap<String, Object>();
            content.put("type", AttendanceConstants.TYPE.PROFESSOR_DASH);
            content.put("tabs", true);
            content.put("noKey", true);
            HashMap<String, Object> content2 = new HashMap<String, Object>();
            content2.put("type", CourseConstants.TYPE.NO_DASH);
            content2.put("key", "dashProfessor");
            content2.put("class", AttendanceActivity.class);
            content2.put("com.melralor.udla.content", content);

            intent.putExtra("com.melralor.udla.content", content2);
            startActivity(intent);
        }
    };
    // OnCLick event
    private View.OnClickListener loadQR = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Connectivity is checked first: with no active network, or one that is neither
            // connected nor connecting, a non-cancelable alert shows networkError and nothing else
            // happens.
            ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(
                    Context.CONNECTIVITY_SERVICE
            );
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setPositiveButton("OK", null);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.networkError));
                builder.show();
            } else {
                // Without camera permission this branch only requests it, reusing code 1; the
                // scanner is not started by this listener on that tap.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                }else {
                // Request code 1 is the one onActivityResult handles, and it expects result code
                // 200 with "message" and "isSubscribed" string extras.
                Intent intent2 = new Intent(getActivity(), QrActivity.class);
                startActivityForResult(intent2, 1);
                }
            }
        }
    };
    /**
     * Gives pressed feedback by dimming to alpha 0.5 on ACTION_DOWN and restoring 1.0 on UP or
     * CANCEL; returning false leaves the event unconsumed so the view's click listener still
     * fires.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1.0f);
            }
            return false;
        }
    };

    /**
     * Builds the whole screen: reads the user, registers for push and badge updates, binds tiles,
     * sets up the popup pager and creates the progress dialog used by loadProfile.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        double diagonal;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Screen diagonal in inches from per-axis pixels divided by dpi, then Pythagoras; for
        // example, 1080x1920 at 420 dpi gives about 2.57 and 4.57 inches, so sqrt(6.61 + 20.90) ≈
        // 5.2.
        diagonal = Math.sqrt(Math.pow((double) screenWidth / dm.xdpi, 2) + Math.pow((double) screenHeight / dm.ydpi, 2));
        view = inflater.inflate(R.layout.dashboard_professor_view_normal_p_style2, container, false);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Requires the host to be an AppCompatActivity with a support action bar; the cast throws
        // for any other host.
        activity.getSupportActionBar().hide();
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), 0);
        TextView textView = (TextView) view.findViewById(R.id.dash_username);
        TextView careerName = (TextView) view.findViewById(R.id.dash_career);
        careerName.setText(user.getString("roleDisplay", ""));
        // Appends the stored name to whatever greeting text the layout already holds in
        // dash_username, separated by a space.
        textView.setText(textView.getText().toString() + " " + user.getString("name", ""));
        isPopupShown = user.getBoolean("isPopupShown", false);
        RegisterUser.registerForPushNotification(getActivity());
        // Paired with deleteObserver in onDetach; java.util.Observable ignores an observer that is
        // already registered, so a repeated onCreateView does not add it twice.
        NotificationCore.getObservableObject().addObserver(this);
        //Badge Icons
        resourcesToPaint.put("msg", (TextView) view.findViewById(R.id.dashp_badge_messages));
        resourcesToPaint.put("ann", (TextView) view.findViewById(R.id.dashp_badge_ann));
        resourcesToPaint.put("crs", (TextView) view.findViewById(R.id.dashp_badge_course));
        resourcesToPaint.put("srv", (TextView) view.findViewById(R.id.dashp_badge_survey));
        resourcesToPaint.put("gnr", (TextView) view.findViewById(R.id.dashp_badge_notif));
        resourcesToPaint.put("evt", (TextView) view.findViewById(R.id.dashp_badge_events));
        resourcesCourseDetail.add("ann");
        resourcesCourseDetail.add("evt");
        // Paints the badges once immediately, before any notification arrives; onResume and update
        // repeat this with the same two collections.
        NotificationCore.highlightingIcon(resourcesToPaint, resourcesCourseDetail);


        ImageView msgBtn = (ImageView) view.findViewById(R.id.dash_msg_btn);
        ImageView annBtn = (ImageView) view.findViewById(R.id.dash_ann_btn);
        ImageView coursesBtn = (ImageView) view.findViewById(R.id.dash_course_btn);
        ImageView gradeBtn = (ImageView) view.findViewById(R.id.dash_grade_btn);
        ImageView calendarBtn = (ImageView) view.findViewById(R.id.dash_calendar_btn);
        ImageView scheduleBtn = (ImageView) view.findViewById(R.id.dash_schedule_btn);
        ImageView eventsBtn = (ImageView) view.findViewById(R.id.dash_events_btn);
        ImageView profileBtn = (ImageView) view.findViewById(R.id.dash_profile_btn);
        ImageView surveyBtn = (ImageView) view.findViewById(R.id.dash_survey_btn);
        ImageView newsBtn = (ImageView) view.findViewById(R.id.dash_news_btn);
        ImageView notificationsBtn = (ImageView) view.findViewById(R.id.dash_notif_btn);
        ImageView udlaBtn = (ImageView) view.findViewById(R.id.dash_udla_btn);
        ImageView socialBtn = (ImageView) view.findViewById(R.id.dash_social_btn);
        ImageView settingsBtn = (ImageView) view.findViewById(R.id.dash_settings_btn);
        ImageView attendanceBtn = (ImageView) view.findViewById(R.id.dash_attendance_btn);
        ImageView qrBtn = (ImageView) view.findViewById(R.id.dash_qr_btn);
        ImageView mapsBtn = (ImageView) view.findViewById(R.id.dash_maps_btn);

        ImageView closeIcon = (ImageView) view.findViewById(R.id.close_btn);
        ImageView newSurvey = (ImageView) view.findViewById(R.id.dash_new_survey);
        mPopupPager = (ViewPager) view.findViewById(R.id.popup_pager_view);
        mPopupView = (LinearLayout) view.findViewById(R.id.popup_view);
        // The "WELCOME_POPUP" list feeds both the pager adapter and the close-button and
        // visibility rules below, which rely on its size.
        List<PopupVO> list = PopupModel.getInstance().getPopupList("WELCOME_POPUP");
        mAdapter = new WelcomePopupAdapter(getActivity(), list);
        mPopupPager.setAdapter(mAdapter);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // Passing true lets the TabLayout refresh its tabs whenever the adapter's data changes, so
        // the indicator tracks the popup pages.
        tabLayout.setupWithViewPager(mPopupPager, true);
        // These tags are the switch keys loadUrl reads to choose among the three stored URLs.
        calendarBtn.setTag("dash_calendar_btn");
        newsBtn.setTag("dash_news_btn");
        udlaBtn.setTag("dash_udla_btn");
        msgBtn.setOnClickListener(loadMessages);
        annBtn.setOnClickListener(loadAnnouncement);
        coursesBtn.setOnClickListener(loadCourses);
        gradeBtn.setOnClickListener(loadGrades);
        calendarBtn.setOnClickListener(loadUrl);
        scheduleBtn.setOnClickListener(loadSchedule);
        eventsBtn.setOnClickListener(loadEvent);
        surveyBtn.setOnClickListener(loadSurvey);
        newsBtn.setOnClickListener(loadUrl);
        profileBtn.setOnClickListener(loadProfile);
        notificationsBtn.setOnClickListener(loadNotifications);
        udlaBtn.setOnClickListener(loadUrl);
        socialBtn.setOnClickListener(loadSocial);
        settingsBtn.setOnClickListener(loadSettings);
        attendanceBtn.setOnClickListener(loadAttendance);
        qrBtn.setOnClickListener(loadQR);
        mapsBtn.setOnClickListener(loadMaps);
        closeIcon.setOnClickListener(closeBtn);
        newSurvey.setOnClickListener(loadNewSurvey);

        // With a single page the close icon is shown at once, because onPageSelected never fires
        // for the last index when there is nothing to swipe to; with more pages it waits for that
        // listener.
        if (list.size() == 1) {
            closeIcon.setVisibility(View.VISIBLE);
        }
        // With an empty list the popup keeps the visibility set in the layout; otherwise the
        // stored flag decides between VISIBLE and GONE.
        if (list.size() > 0) {
            if (!isPopupShown) {
                mPopupView.setVisibility(View.VISIBLE);
            } else {
                mPopupView.setVisibility(View.GONE);
            }
        }
        // The alpha feedback is attached only when Constants.API is above 10, since View.setAlpha
        // needs API level 11.
        if (Constants.API > 10) {
            msgBtn.setOnTouchListener(onTouch);
            annBtn.setOnTouchListener(onTouch);
            coursesBtn.setOnTouchListener(onTouch);
            gradeBtn.setOnTouchListener(onTouch);
            calendarBtn.setOnTouchListener(onTouch);
            scheduleBtn.setOnTouchListener(onTouch);
            surveyBtn.setOnTouchListener(onTouch);
            newsBtn.setOnTouchListener(onTouch);
            eventsBtn.setOnTouchListener(onTouch);
            profileBtn.setOnTouchListener(onTouch);
            notificationsBtn.setOnTouchListener(onTouch);
            udlaBtn.setOnTouchListener(onTouch);
            socialBtn.setOnTouchListener(onTouch);
            settingsBtn.setOnTouchListener(onTouch);
            attendanceBtn.setOnTouchListener(onTouch);
            qrBtn.setOnTouchListener(onTouch);
            mapsBtn.setOnTouchListener(onTouch);
            closeIcon.setOnTouchListener(onTouch);
        }

        // The dialog's message comes from the loading string resource; setCancelable(false) stops
        // the user from closing it with the back key while a task uses it.
        final String loading = getString(R.string.loading);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(loading);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        // The listener captures list and closeIcon, so the last-page check uses the same list the
        // adapter was given.
        mPopupPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Show the close button once the last page is reached.
                if (position == list.size() - 1) {
                    closeIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only a notification object whose string form equals "com.melralor.udla.notification"
        // triggers a repaint; any other payload is ignored.
        if ("com.melralor.udla.notification".equals(data.toString())) {
            NotificationCore.highlightingIcon(resourcesToPaint, resourcesCourseDetail);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints the badges on every return to the screen, since counts may change while another
        // screen is on top.
        NotificationCore.highlightingIcon(resourcesToPaint, resourcesCourseDetail);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters so NotificationCore stops calling update on a fragment that no longer has an
        // activity.
        NotificationCore.getObservableObject().deleteObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // screenName must be set before super.onCreate, which presumably reads it in
        // FragmentMelralor.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the QR result layout, stores its message, status and button views in fields, shows
     * the dialog, then sets the text. Callers set the status icon only after this returns, because
     * status is assigned here.
     */
    public void initQrMessageDialog(String message) {
        dialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.qr_result_dialog_view, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setView(dialogView);
        qrMessage = (TextView) dialogView.findViewById(R.id.message);
        status = (ImageView) dialogView.findViewById(R.id.status);
        dismissDialog = (Button) dialogView.findViewById(R.id.dismiss_dialog);
        dismissDialog.setOnClickListener(this);
        alertDialog = builder.create();
        alertDialog.show();
        qrMessage.setText(message);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 (the QR scanner) with result code 200 is handled; that 200 is a
        // value the scanner returns, not RESULT_OK, and every other request or result falls
        // through with no effect.
        if (requestCode == 1) {
            if (resultCode == 200) {
                Log.d("onActivityResult","CALLED");
                String message = data.getStringExtra("message");

                String isSubscribed = data.getStringExtra("isSubscribed");
                // Must run before the icon is set below, because initQrMessageDialog is what
                // assigns the status field.
                initQrMessageDialog(message);

                // Exactly "true" shows the check mark; any other string shows the cross icon.
                if (isSubscribed.equals("true")){
                    status.setImageResource(R.drawable.check_mark);
                } else {
                    status.setImageResource(R.drawable.cross_icon);
                }
            }
        }
    }



    @Override
    public void onClick(View v) {
        // Registered only on the QR dialog's dismiss button in initQrMessageDialog, so the
        // alertDialog field is set whenever this branch runs.
        if (v.getId() == R.id.dismiss_dialog){
            alertDialog.dismiss();
        }

    }
}
