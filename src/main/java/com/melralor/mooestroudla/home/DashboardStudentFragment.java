/*
 * Builds the student home dashboard: onCreateView inflates the layout, fills the name and career
 * header from the app's private SharedPreferences, and wires each icon to a click listener.
 * Depending on the icon, the listener opens another screen, opens a URL in a viewer app, or starts
 * a profile or payment-link task. Notification badges live in resourcesToPaint and are repainted
 * through NotificationCore when the view is built, on each resume, and whenever the observed
 * notification object reports the notification key. The fragment registers as that observer in
 * onCreateView and unregisters in onDetach. A welcome popup pager stays visible until its close
 * button stores isPopupShown. The QR flow checks the network and the camera permission, launches
 * QrActivity with request code 1, and shows the result in a dialog whose dismiss button this
 * fragment's own onClick handles.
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
import android.support.v4.content.ContextCompat;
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
import com.melralor.mooestroudla.course.CourseActivity;
import com.melralor.mooestroudla.course.CourseConstants;
import com.melralor.mooestroudla.event.EventActivity;
import com.melralor.mooestroudla.event.EventConstants;
import com.melralor.mooestroudla.grades.GradesActivity;
import com.melralor.mooestroudla.grades.GradesConstants;
import com.melralor.mooestroudla.historicalcourse.HistoricalCourseActivity;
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
import com.melralor.mooestroudla.payment.PaymentTask;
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
 * Acts as the notification Observer and as the click listener for the QR result dialog's dismiss
 * button.
 */
public class DashboardStudentFragment extends FragmentMelralor implements Observer,View.OnClickListener{
	private static final String SCREEN_NAME = "DASHBOARD";
	/**
	 * Maps short badge keys such as "msg" or "grd" to the badge TextViews filled in onCreateView;
	 * NotificationCore.highlightingIcon paints through this map.
	 */
	private HashMap<String, TextView> resourcesToPaint = new HashMap<>();
	/**
	 * Badge keys ("ann", "evt", "grd") passed to highlightingIcon alongside the badge map.
	 */
	private ArrayList<String> resourcesCourseDetail = new ArrayList<>();

	/**
	 * One shared loading dialog handed to each ProfileTask and PaymentTask at click time; it is
	 * built near the end of onCreateView, before the view is returned.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Local copy of the stored "isPopupShown" preference, read once in onCreateView; closeBtn
	 * writes the preference, not this field.
	 */
	boolean isPopupShown = false;
	WelcomePopupAdapter mAdapter;

	private LinearLayout mPopupView;
	private ViewPager mPopupPager;
	ImageView mPrev,mNext;
	private View view,dialogView;
    /**
     * App-private preferences named after the package; assigned in onCreateView, and closeBtn
     * writes through it.
     */
    SharedPreferences user;

	private View.OnClickListener loadMaps = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent  = new Intent(getActivity(), MapsActivity.class);
			intent.putExtra("key", "dashProfessor");
			startActivity(intent);
		}
	};

	/**
	 * Hides the welcome popup and persists the flag, so later onCreateView calls start with the
	 * popup hidden.
	 */
	private  View.OnClickListener  closeBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupView.setVisibility(View.GONE);
			SharedPreferences.Editor editor = user.edit();
			editor.putBoolean("isPopupShown", true);
			// apply() writes the preference asynchronously, so the click does not wait on disk.
			editor.apply();
		}
	};

	private View.OnClickListener loadMessages = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i  = new Intent(getActivity(), MessageActivity.class);
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("type", MessageConstants.TYPE.DASH);
			hashMap.put("key", "dashStudent");

			// HashMap is Serializable, so the whole map travels as one extra under the shared
			// content key that the target activities read.
			i.putExtra("com.melralor.udla.content", hashMap);
			startActivity(i);

		}

	};

	private View.OnClickListener loadAnnouncement = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i  = new Intent(getActivity(), AnnouncementActivity.class);
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("type", AnnouncementConstants.TYPE.DASH);
			hashMap.put("key", "dashStudent");

			i.putExtra("com.melralor.udla.content", hashMap);
			startActivity(i);

		}

	};

	private View.OnClickListener loadCourses = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i  = new Intent(getActivity(), CourseActivity.class);
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("type", CourseConstants.TYPE.DASH);
			hashMap.put("key", "dashStudent");

			i.putExtra("com.melralor.udla.content", hashMap);
			startActivity(i);

		}

	};


	/**
	 * Grades go through the course picker. The outer map tells CourseActivity which activity to
	 * open next (GradesActivity) and carries that activity's own payload in the nested
	 * "com.melralor.udla.content" entry.
	 */
	private View.OnClickListener loadGrades = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
			Intent intent  = new Intent(getActivity(), CourseActivity.class);
			HashMap<String,Object>  mData = new HashMap<>();
			mData.put("type", GradesConstants.TYPE.STUDENT_COURSE);
			mData.put("noKey", true);
			mData.put("tabs", false);
			// Yields null when no "userId" has been stored.
			mData.put("studentId", sharedPreferences.getString("userId", null));

			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("type", CourseConstants.TYPE.NO_DASH);
			hashMap.put("key", "dashStudent");
			hashMap.put("class", GradesActivity.class);
			hashMap.put("com.melralor.udla.content",mData);
			intent.putExtra("com.melralor.udla.content", hashMap);
			startActivityForResult(intent,200);
	}
};




	private View.OnClickListener loadSchedule = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent;
			// Levels 11 and above open ScheduleGridActivity2; level 10 or below opens
			// ScheduleGridActivity.
			if(Constants.API >= 11)
				intent = new Intent(getActivity(), ScheduleGridActivity2.class);
			else
				intent = new Intent(getActivity(), ScheduleGridActivity.class);

			intent.putExtra("key", "dashStudent");
			intent.putExtra("type", ScheduleConstants.TYPE.DASH);
			startActivity(intent);

		}

	};

	private View.OnClickListener loadHistorical = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i  = new Intent(getActivity(), HistoricalCourseActivity.class);
			i.putExtra("key", "dashStudent");
			startActivity(i);

		}

	};


	private View.OnClickListener loadSurvey = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i  = new Intent(getActivity(), SurveyActivity.class);
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("type", EventConstants.TYPE.DASH);
			hashMap.put("key", "dashStudent");

			i.putExtra("com.melralor.udla.content", hashMap);
			startActivity(i);

		}

	};

	private View.OnClickListener loadNewSurvey = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i  = new Intent(getActivity(), NewSurveyActivity.class);
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("type", SurveyConstants.TYPE.SURVEY_GENERAL);
			hashMap.put("key", "dashStudent");

			i.putExtra("com.melralor.udla.content", hashMap);
			startActivity(i);

		}

	};

	private View.OnClickListener loadUrl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
			String url,view;
			// Each address falls back to the same default when its preference key is missing.
			String urlCalendar	= sharedPreferences.getString("urlCalendar", "http://university.example/");
			String urlNews		= sharedPreferences.getString("urlNews", "http://university.example/");
			String urlUdla		= sharedPreferences.getString("urlUdla", "http://university.example/");

			// The tag is the string assigned to the button in onCreateView.
			view = v.getTag().toString();

			if(view == "dash_udla_btn") {
				url = urlUdla;
			} else if(view == "dash_news_btn") {
		 		url = urlNews;
			} else if(view == "dash_calendar_btn") {
		 		url = urlCalendar;
			}
			else if(view == "dash_payment_btn")
			{
				url="https://payments.university.example/?rut=DM4Dpjghp4F2k4-FucpKmQ%2C%2C";
			}
			else if(view == "dash_requests_btn")
			{
				url="http://10.1.180.22/view/integracionServicios/Solicitudes.aspx?rut=79ncpl0W/Ev7mr8yd5kZ5g==&shash=87d9574a6db0e117036afc9f079a5c72";
			}
			else {
				// Any tag not matched above falls back to the university URL.
				url = urlUdla;
			}
			if (!url.startsWith("https://") && !url.startsWith("http://")){
				url = "http://" + url;
			}
			// ACTION_VIEW hands the URI to whichever installed app handles it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);

		}

	};

	private View.OnClickListener loadAgenda = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i  = new Intent(getActivity(), EventActivity.class);
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("type", EventConstants.TYPE.DASH);
			hashMap.put("key", "dashStudent");

			i.putExtra("com.melralor.udla.content", hashMap);
			startActivity(i);

		}

	};

	private View.OnClickListener loadProfile = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// get profile data

			ProfileTask task = new ProfileTask(getActivity());
			// The task uses the fragment's shared loading dialog while it fetches.
			task.setmProgressDialog(mProgressDialog);
			task.setKey("dashStudent");

			SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("userId", sharedPreferences.getString("userId", null));
			hashMap.put("roleId", sharedPreferences.getString("profile", null));
			hashMap.put("userToken", sharedPreferences.getString("userToken", "NOMOODLE"));
			hashMap.put("lang", "lang");
			hashMap.put("cryptedUserId", sharedPreferences.getString("cryptedUserId", null));

			// A fetch is forced only when ProfileModel holds no profile under "dashStudent";
			// otherwise the task is told not to force a refresh.
			if(ProfileModel.getInstance().getProfile("dashStudent") == null)
				task.setForceToRefresh(true);
			else
				task.setForceToRefresh(false);

			// The action constant and service name select the private-profile call; the map
			// supplies its parameters.
			task.executeTask(Action.GET_PROFILE, "profileGetPrivateProfileClientV2", hashMap);

		}

	};

	private View.OnClickListener loadPayment = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PaymentTask task = new PaymentTask(getActivity());
			task.setmProgressDialog(mProgressDialog);
			task.setKey("dashStudent");
			// Payment links are always fetched again rather than taken from a cache.
			task.setForceToRefresh(true);

			SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("userId", sharedPreferences.getString("userId", null));
			// Only this "type" value distinguishes the payment request from the inquiry request in
			// loadRequests.
			hashMap.put("type", "payment");

			task.executeTask(Action.GET_URL, "paymentGetUrlListClient", hashMap);

		}

	};

	private View.OnClickListener loadRequests = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PaymentTask task = new PaymentTask(getActivity());
			task.setmProgressDialog(mProgressDialog);
			task.setKey("dashStudent");
			task.setForceToRefresh(true);

			SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("userId", sharedPreferences.getString("userId", null));
			// Same task and service as loadPayment; the "inquiry" type asks for a different link
			// list.
			hashMap.put("type", "inquiry");

			task.executeTask(Action.GET_URL, "paymentGetUrlListClient", hashMap);

		}

	};

	private View.OnClickListener loadQR = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();

			// Connectivity is checked before the permission, so an offline user gets the network
			// alert instead of a permission prompt.
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				// internet connection available...
				if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					// Request code 1 is shared with the QrActivity launch; if the user grants the
					// permission, onRequestPermissionsResult resumes the flow and checks the
					// network again.
					DashboardStudentFragment.this.requestPermissions(new String[]{Manifest.permission.CAMERA},1);

				}else{
					Intent i  = new Intent(getActivity(), QrActivity.class);
					// The result arrives in onActivityResult, which reacts only to request code 1
					// with result code 200.
					startActivityForResult(i, 1);
				}
			}else{
				// An alert that cannot be cancelled; OK only dismisses it.
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				alert.setPositiveButton("OK", null);
				alert.setCancelable(false);
				alert.setMessage(getString(R.string.networkError));
				alert.show();
			}



		}

	};

	private View.OnClickListener loadNotifications = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i  = new Intent(getActivity(), NotificationActivity.class);
			// An empty content map still supplies the extra under the shared key.
			i.putExtra("com.melralor.udla.content", new HashMap<String, Object>());
			startActivity(i);

		}

	};

	private View.OnClickListener loadSocial = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i  = new Intent(getActivity(), SocialActivity.class);
			i.putExtra("key", "dashStudent");
			startActivity(i);

		}

	};

	private View.OnClickListener loadSettings = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i  = new Intent(getActivity(), SettingsActivity.class);
			// Request code 100; this fragment adds no handling for it beyond the superclass call.
			startActivityForResult(i, 100);

		}

	};

	private View.OnClickListener loadPrevPopupImage = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

		}
	};

	private View.OnClickListener loadNextPopupImage = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

		}
	};

	Dialog dialog;

	TextView qrMessage;
	Button dismissDialog;
	AlertDialog alertDialog;
	ImageView status;

	/**
	 * Inflates the QR result layout into a non-cancellable AlertDialog and stores its views in
	 * fields. Callers read status afterwards, so they must call this method before using status.
	 */
	public void initQrMessageDialog(String message){
		dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.qr_result_dialog_view, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setCancelable(false).setView(dialogView);
		qrMessage = dialogView.findViewById(R.id.message);
		status = dialogView.findViewById(R.id.status);
		dismissDialog = dialogView.findViewById(R.id.dismiss_dialog);
		// The fragment itself is the listener; its onClick closes alertDialog when this button's
		// id matches.
		dismissDialog.setOnClickListener(this);

		alertDialog = builder.create();
		alertDialog.show();
		// The message text is set on the dialog's view after show, which is the same view instance
		// the dialog displays.
		qrMessage.setText(message);
	}

	/**
	 * Handles the QR scan result: request code 1 with result code 200 opens the result dialog;
	 * other codes, including the grades launch (200) and the settings launch (100), get only the
	 * superclass handling.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 200) {
			Log.d("onActivityResult","CALLED");

            // Both extras are Strings set by QrActivity; "isSubscribed" carries "true" or another
            // value.
            String message = data.getStringExtra("message");
            String isSubscribed = data.getStringExtra("isSubscribed");


			// Must run before the status image is set, because this call assigns the status field.
			initQrMessageDialog(message);
				// A subscribed scan shows the check mark; any other value shows the cross.
				if(isSubscribed.equals("true")){
					status.setImageResource(R.drawable.check_mark);
				} else {
					status.setImageResource(R.drawable.cross_icon);
				}
		}
	}


	/**
	 * Press feedback: dims the touched icon to half opacity on ACTION_DOWN and restores full
	 * opacity on ACTION_UP or ACTION_CANCEL.
	 */
	private android.view.View.OnTouchListener onTouch =
		new android.view.View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setAlpha(0.5f);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP ||event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					v.setAlpha(1);
				}
				// Returning false leaves the event unconsumed, so the icon's click listener still
				// fires.
				return false;
			}
			
		};


	/**
	 * Builds the dashboard view; the order matters because badge painting needs resourcesToPaint
	 * filled, and the popup close button's visibility depends on the popup list.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DisplayMetrics dm = new DisplayMetrics();

		getActivity().getWindowManager()
				.getDefaultDisplay()
				.getMetrics(dm);

		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;

		double x = Math.pow(widthPixels/dm.xdpi,2);
		double y = Math.pow(heightPixels/dm.ydpi,2);
		double screenInches = Math.sqrt(x + y);

		view= inflater.inflate(R.layout.dashboard_student_view_normal_p_style2, container, false);

		((AppCompatActivity)getActivity()).getSupportActionBar().hide();

		ImageView msgButton, annButton, courseButton, scheduleButton, gradeButton, historicalButton,
			 udlaButton, socialButton , calendarButton, surveyButton, notifButton, profileButton,
			 settingsButton, eventsButton, newsButton,paymentButton,requestsButton;
		
		ImageView closeButton, mapsButton;
		ImageView newSurvey;
		ImageView qrButton;

        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        TextView tmp;
        tmp = (TextView) view.findViewById(R.id.dash_username);
        // Appends the stored value to the label's existing text with a space, e.g. "Welcome" and
        // "Ana" give "Welcome Ana"; a missing name leaves "Welcome ".
        tmp.setText(tmp.getText().toString() + " " + user.getString("name", ""));

        tmp = (TextView) view.findViewById(R.id.dash_career);
        tmp.setText(tmp.getText().toString() + " " + user.getString("careerDisplay", ""));


		RegisterUser.registerForPushNotification(getActivity());

		// Decides below whether the welcome popup is shown.
		isPopupShown = user.getBoolean("isPopupShown", false);




		// java.util.Observable skips an observer it already holds, so rebuilding the view does not
		// register this fragment twice.
		NotificationCore.getObservableObject().addObserver(this);
		// Badge keys here must match the keys that NotificationCore paints.
		resourcesToPaint.put("msg", (TextView) view.findViewById(R.id.dashp_badge_messages));
		resourcesToPaint.put("ann", (TextView) view.findViewById(R.id.dashp_badge_ann));
		resourcesToPaint.put("crs", (TextView) view.findViewById(R.id.dashp_badge_course));
		resourcesToPaint.put("srv", (TextView) view.findViewById(R.id.dashp_badge_survey));
		resourcesToPaint.put("grd", (TextView) view.findViewById(R.id.dashp_badge_grades));
		resourcesToPaint.put("gnr", (TextView) view.findViewById(R.id.dashp_badge_notif));
		resourcesToPaint.put("evt", (TextView) view.findViewById(R.id.dashp_badge_events));

		resourcesCourseDetail.add("ann");
		resourcesCourseDetail.add("evt");
		resourcesCourseDetail.add("grd");
		// First paint of the badges; onResume and update repaint them later.
		NotificationCore.highlightingIcon(resourcesToPaint, resourcesCourseDetail);

		msgButton 			= (ImageView) view.findViewById(R.id.dash_msg_btn);
		annButton 			= (ImageView) view.findViewById(R.id.dash_ann_btn);
		courseButton 		= (ImageView) view.findViewById(R.id.dash_course_btn);
		scheduleButton 		= (ImageView) view.findViewById(R.id.dash_schedule_btn);
	    gradeButton 		= (ImageView) view.findViewById(R.id.dash_grade_btn);
	    historicalButton 	= (ImageView) view.findViewById(R.id.dash_historical_btn);
	    calendarButton 		= (ImageView) view.findViewById(R.id.dash_calendar_btn);
	    eventsButton 		= (ImageView) view.findViewById(R.id.dash_events_btn);
	    newsButton 			= (ImageView) view.findViewById(R.id.dash_news_btn);
	    notifButton 		= (ImageView) view.findViewById(R.id.dash_notif_btn);
	    socialButton 		= (ImageView) view.findViewById(R.id.dash_social_btn);
	    surveyButton 		= (ImageView) view.findViewById(R.id.dash_survey_btn);
	    udlaButton 			= (ImageView) view.findViewById(R.id.dash_udla_btn);
	    profileButton 		= (ImageView) view.findViewById(R.id.dash_profile_btn);
	    settingsButton 		= (ImageView) view.findViewById(R.id.dash_settings_btn);
	    paymentButton 		= (ImageView) view.findViewById(R.id.dash_payment_btn);
	    requestsButton 		= (ImageView) view.findViewById(R.id.dash_requests_btn);

	    closeButton			= (ImageView) view.findViewById(R.id.close_btn);
		mapsButton			= (ImageView) view.findViewById(R.id.dash_maps_btn);

		newSurvey			= (ImageView) view.findViewById(R.id.dash_new_survey);
		qrButton 			= (ImageView) view.findViewById(R.id.dash_qr_btn);

		mPopupPager = (ViewPager) view.findViewById(R.id.popup_pager_view);
		mPopupView 	= (LinearLayout) view.findViewById(R.id.popup_view);

		// Declared final so the page-change listener below can read its size.
		final List<PopupVO> popupList = PopupModel.getInstance().getPopupList("WELCOME_POPUP");

		mAdapter = new WelcomePopupAdapter(this.getActivity(), popupList);
		// The adapter pages through the popup entries returned under the "WELCOME_POPUP" key.
		mPopupPager.setAdapter(mAdapter);

		TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
		// Passing true keeps the tabs in sync if the adapter's data changes.
		tabLayout.setupWithViewPager(mPopupPager, true);

		// loadUrl picks its address from these tag strings.
		calendarButton.setTag("dash_calendar_btn");
		newsButton.setTag("dash_news_btn");
		udlaButton.setTag("dash_udla_btn");
		paymentButton.setTag("dash_payment_btn");
		requestsButton.setTag("dash_requests_btn");

	    msgButton.setOnClickListener(loadMessages);
	    annButton.setOnClickListener(loadAnnouncement);
	    courseButton.setOnClickListener(loadCourses);
	    gradeButton.setOnClickListener(loadGrades);
	    scheduleButton.setOnClickListener(loadSchedule);
	    historicalButton.setOnClickListener(loadHistorical);
	    calendarButton.setOnClickListener(loadUrl);
	    surveyButton.setOnClickListener(loadSurvey);
	    newsButton.setOnClickListener(loadUrl);
	    eventsButton.setOnClickListener(loadAgenda);
	    profileButton.setOnClickListener(loadProfile);
	    notifButton.setOnClickListener(loadNotifications);
	    udlaButton.setOnClickListener(loadUrl);
	    socialButton.setOnClickListener(loadSocial);
	    settingsButton.setOnClickListener(loadSettings);
	    paymentButton.setOnClickListener(loadPayment);
	    requestsButton.setOnClickListener(loadRequests);
		qrButton.setOnClickListener(loadQR);

		closeButton.setOnClickListener(closeBtn);
		mapsButton.setOnClickListener(loadMaps);

		newSurvey.setOnClickListener(loadNewSurvey);

		// View.setAlpha, used by onTouch, exists only from API level 11, so press feedback is
		// attached only above level 10.
		if(Constants.API > 10)
		{
			msgButton.setOnTouchListener(onTouch); 
			annButton.setOnTouchListener(onTouch);
			courseButton.setOnTouchListener(onTouch);
		    gradeButton.setOnTouchListener(onTouch);
		    scheduleButton.setOnTouchListener(onTouch);
		    historicalButton.setOnTouchListener(onTouch);
		    calendarButton.setOnTouchListener(onTouch);
		    surveyButton.setOnTouchListener(onTouch);
		    newsButton.setOnTouchListener(onTouch);
		    eventsButton.setOnTouchListener(onTouch);
		    profileButton.setOnTouchListener(onTouch);
		    notifButton.setOnTouchListener(onTouch);
		    udlaButton.setOnTouchListener(onTouch);
		    socialButton.setOnTouchListener(onTouch);
		    settingsButton.setOnTouchListener(onTouch);
		    paymentButton.setOnTouchListener(onTouch);
		    requestsButton.setOnTouchListener(onTouch);
			qrButton.setOnTouchListener(onTouch);
			closeButton.setOnTouchListener(onTouch);
			mapsButton.setOnTouchListener(onTouch);

		}

		String loading = getString(R.string.loading);
		// Indeterminate and not cancellable, so the user cannot dismiss it while a task runs.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(loading);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);


		mPopupPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The close button appears once the last page is reached, e.g. with 3 popups when
				// position 2 is selected; nothing here hides it again.
				if(position == popupList.size() - 1)
					closeButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// With a single popup there is no page change to reach, so the close button is shown at
		// once.
		if(popupList.size() == 1)
			closeButton.setVisibility(View.VISIBLE);


		// With an empty list the popup keeps the visibility set in the layout.
		if(popupList.size() > 0) {
			if(!isPopupShown)
				mPopupView.setVisibility(View.VISIBLE);
			else
				mPopupView.setVisibility(View.GONE);
		}


	    return view;
	}

	
	/**
	 * Repaints the badges only when the notification object passes the notification key; other
	 * notifications are ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if("com.melralor.udla.notification".equals(data.toString())) {
			NotificationCore.highlightingIcon(resourcesToPaint, resourcesCourseDetail);
		}
	}

	/**
	 * Repaints on every resume, so returning from a detail screen refreshes the badge counts.
	 */
	@Override
	public void onResume(){
		super.onResume();
		NotificationCore.highlightingIcon(resourcesToPaint, resourcesCourseDetail);
	}

	/**
	 * Pairs with the addObserver call in onCreateView, so the notification object no longer calls
	 * a detached fragment.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		NotificationCore.getObservableObject().deleteObserver(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}
	/**
	 * Continues the QR flow after the camera prompt for request code 1. The length check covers an
	 * interrupted request, which returns empty results; the network is checked again because it
	 * may have dropped while the prompt was showing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				AlertDialog.Builder alert;
				ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();

				if (netInfo != null && netInfo.isConnectedOrConnecting()) {
					// internet connection available...
					Intent i  = new Intent(getActivity(), QrActivity.class);
					// Uses the same request code 1 as the direct launch, so onActivityResult
					// handles both paths alike.
					startActivityForResult(i, 1);
				} else {
					alert = new AlertDialog.Builder(getActivity());
					alert.setPositiveButton(getString(R.string.ok), null);
					alert.setCancelable(false);
					alert.setMessage(getString(R.string.networkError));
					alert.show();
				}
				ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA);
				ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
			}

		}
	}

	/**
	 * Used only by the QR result dialog's dismiss button, which initQrMessageDialog wires to this
	 * fragment.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.dismiss_dialog){
			alertDialog.dismiss();
		}
	}
}
