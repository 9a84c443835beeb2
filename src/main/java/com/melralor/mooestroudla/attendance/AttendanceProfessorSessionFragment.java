/*
 * Lists a course's class sessions for its professor and opens a session's students on tap.
 * onCreateView reads the course key, type and course from the arguments, shows the model's cached
 * sessions and, unless the course is online, starts an AttendanceTask load. The sessions detail
 * screen sets the static forceToRefresh after a save, and onResume here turns that flag into one
 * forced reload. Tapping a row builds the detail fragment's arguments from the tapped session and
 * replaces this screen on the back stack.
 */
package com.melralor.mooestroudla.attendance;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.attendance.model.AttendanceModel_Professor_Session;
import com.melralor.mooestroudla.attendance.model.Attendance_Professor_SessionVO;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.utils.Action;

import java.util.HashMap;
import java.util.List;

/**
 * The class sessions of a course for its professor (the sessions tab of attendance). A tap
 * opens the session's students.
 */
public class AttendanceProfessorSessionFragment extends FragmentMelralor implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	private static final String			SCREEN_NAME			= "ATTENDANCE PROFESSOR SESSION LIST";

	public static ActionBar			mActionBar;

	/**
	 * Model key of this course's session list. Each session's detail key is built from it.
	 */
	public static String				key;

	/**
	 * Set when a session's attendance was saved, to reload the sessions on the next resume.
	 */
	public static boolean				forceToRefresh;

	public static SwipeRefreshLayout	mSwipeRefreshLayout;

	private CourseVO					courseSelected;

	/**
	 * Passed through to the detail fragment's arguments.
	 */
	private AttendanceConstants.TYPE	type;

	public static AttendanceProfessorSessionAdapter	mAdapter;

	public static TextView				mEmptyList;

	public static boolean				isVisible;

	/**
	 * The list handed to the adapter. onItemClick indexes it by the tapped position, so its order
	 * must match what the list shows.
	 */
	private List<Attendance_Professor_SessionVO> mItems;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View rootView = inflater
				.inflate(R.layout.attendance_professor_session_fragment, container, false);

		final Bundle content = getArguments();
		if (content != null) {
			final HashMap<String, Object> data = (HashMap<String, Object>) content
					.getSerializable("com.melralor.udla.content");
			key = (String) data.get("key");
			type = (AttendanceConstants.TYPE) data.get("type");
			courseSelected = (CourseVO) data.get("course");
		}

		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.att_list_title_text_view);
		// Tabs are shown here. The detail screen switches to standard mode, which is why onResume
		// sets tabs again.
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.session_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_purple);
		// Converts 24dp to pixels for the refresh indicator's offset, for example 48px at density
		// 2.0.
		final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
				.getDisplayMetrics());
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) px);

		mEmptyList = (TextView) rootView.findViewById(R.id.att_student_empty_list);

		mItems = AttendanceModel_Professor_Session.getInstance().getAttList(key);
		mAdapter = new AttendanceProfessorSessionAdapter(getActivity(), mItems);

		final ListView listView = (ListView) rootView.findViewById(R.id.attenProfessorSessionList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		final TextView courseName = (TextView) rootView.findViewById(R.id.course_name);
		final TextView courseId = (TextView) rootView.findViewById(R.id.course_id);
		courseName.setText(courseSelected.getCourseName());
		courseId.setText(courseSelected.getDisplayCode());

		isVisible = true;

		// Online courses have no sessions to load
		if(!courseSelected.getCourseType().equalsIgnoreCase("On Line")) {
			executeTask(false);
		}else {
			// With the swipe disabled, onRefresh cannot start a load for an online course either.
			mSwipeRefreshLayout.setEnabled(false);
		}

		return rootView;
	}

	@Override
	public void onRefresh() {
		executeTask(true);
	}

	/**
	 * Asks for the course's sessions. forceToRefresh is false on open and true from a swipe or
	 * after a save.
	 */
	private void executeTask(final boolean forceToRefresh) {
		final AttendanceTask task = new AttendanceTask(getActivity());
		task.setForceRefresh(forceToRefresh);
		task.setKey(key);
		task.executeTask(Action.GET_ATT_PROFESSOR_SESSION_LIST,
				AttendanceConstants.ATTEN_GET_LIST_BY_SESSION_CLIENT,
				getParameters());
	}

	private HashMap<String, Object> getParameters() {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		// Reads the same app-private preferences as the detail screen. A missing entry is sent as
		// null.
		final SharedPreferences sharedPrefs = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);

		params.put("userId", sharedPrefs.getString("userId", null));
		params.put("userNC", sharedPrefs.getString("userNC", null));
		params.put("roleId", sharedPrefs.getString("profile", null));
		// The language is always sent as "es".
		params.put("lang", "es");
		params.put("periodId", sharedPrefs.getString("period", null));
		params.put("cryptedUserId", sharedPrefs.getString("cryptedUserId", null));

		// courseId is left out when no course came in the arguments.
		if (courseSelected != null) {
			params.put("courseId", courseSelected.getCourseId());
		}

		return params;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position,
			final long arg3) {

		final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		final FragmentTransaction transaction = fragmentManager.beginTransaction();

		// The detail reads "key", "course" and "session" from this bundle under the same
		// "com.melralor.udla.content" name.
		final AttendanceProfessorSessionDetailFragment sessionDetail = new AttendanceProfessorSessionDetailFragment();

		final Attendance_Professor_SessionVO session = mItems.get(position);
		final Bundle content = new Bundle();
		final HashMap<String, Object> data = new HashMap<String, Object>();
		// A session id is only unique within its course, so the detail's key carries both.
		data.put("key", key + "-" + session.getSessionId());
		data.put("course", courseSelected);
		data.put("type", type);
		// Passes the whole session so the detail can show its date and times and check whether it
		// is editable.
		data.put("session", session);
		content.putSerializable("com.melralor.udla.content", data);

		sessionDetail.setArguments(content);

		transaction.replace(R.id.main_container, sessionDetail);
		// The back stack lets back return here, and onResume then runs.
		transaction.addToBackStack(null);
		transaction.commit();
		// Runs the replacement right away instead of waiting for the next pass of the main thread.
		fragmentManager.executePendingTransactions();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateLastUpdate(AttendanceModel_Professor_Session.getInstance().getLastUpdate(key),
				mActionBar);
		// Restores tabs, which the detail screen turned off.
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		if(forceToRefresh){
			// Cleared before loading, so a single save causes one reload and no more.
			forceToRefresh = false;
			executeTask(true);
		}

		// The empty-list text follows the model's cached size at resume time.
		setVisibilityEmptyList(mEmptyList, AttendanceModel_Professor_Session.getInstance()
				.getAttList(key).size());
		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Set before super.onCreate, so the field already holds the name during that call.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}
}
