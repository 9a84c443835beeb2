/*
 * Shows the students of one class session with a count of those who attended, and lets the
 * professor edit and send their marks while the session is editable. onCreateView reads the
 * course, session and model key from the arguments, then fills the header and count from the
 * cached model list before starting a load through an AttendanceTask. The adapter holds a copy of
 * that list, so marks live only in the adapter until updateModelList writes them back after a
 * save. The options menu switches between edit and save through showItemMenu, driven by the
 * adapter's editing flag.
 */
package com.melralor.mooestroudla.attendance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.attendance.model.AttendanceModel_Professor_Session_Detail;
import com.melralor.mooestroudla.attendance.model.AttendanceModel_Professor_Students_Detail;
import com.melralor.mooestroudla.attendance.model.Attendance_Professor_SessionVO;
import com.melralor.mooestroudla.attendance.model.Attendance_Professor_Session_DetailVO;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.utils.Action;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The students of one class session with whether each attended, and how many did. While the
 * session is editable the professor can edit the attendance and save it.
 */
public class AttendanceProfessorSessionDetailFragment extends FragmentMelralor implements
		SwipeRefreshLayout.OnRefreshListener {

	private static final String			SCREEN_NAME			= "ATTENDANCE PROFESSOR SESSION DETAIL";

	public static ActionBar			mActionBar;

	/**
	 * Model key of this session's student list: the sessions list's key, then "-", then the
	 * session id. It is also handed to every task.
	 */
	public static String				key;

	public static SwipeRefreshLayout	mSwipeRefreshLayout;

	public static AttendanceProfessorSessionDetailAdapter	mAdapter;

	public static TextView				mEmptyList;

	/**
	 * True from creation or resume until the next pause.
	 */
	public static boolean				isVisible;

	/**
	 * Static and public, so the task can reach the progress dialog and the alert of a send.
	 */
	public static ProgressDialog		mProgressDialog;
	/**
	 * Built once per view with a single OK button. A null listener only dismisses the dialog, and
	 * since it is not cancelable, OK is the only way to close it.
	 */
	public static AlertDialog.Builder	alert;

	/**
	 * Fills the header and supplies courseId to the requests.
	 */
	private CourseVO					courseSelected;

	/**
	 * Supplies the header date and times, the sessionId of every request, and the editable flag
	 * read by isEditable.
	 */
	private Attendance_Professor_SessionVO sessionSelected;

	private TextView					mCount;

	/**
	 * Null until onCreateOptionsMenu runs, which showItemMenu checks for.
	 */
	private Menu						mOptionsMenu;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View rootView = inflater
				.inflate(R.layout.attendance_professor_session_detail_fragment, container, false);

		final Bundle content = getArguments();
		if (content != null) {
			final HashMap<String, Object> data = (HashMap<String, Object>) content
					.getSerializable("com.melralor.udla.content");
			key = (String) data.get("key");
			courseSelected = (CourseVO) data.get("course");
			sessionSelected = (Attendance_Professor_SessionVO) data.get("session");
		}

		setHasOptionsMenu(true);

		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.att_list_title_text_view);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.session_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_purple);
		// Converts 24dp to pixels for the refresh indicator's offset. At a display density of 2.0
		// this gives 48px.
		final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
				.getDisplayMetrics());
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) px);

		mEmptyList = (TextView) rootView.findViewById(R.id.att_student_empty_list);
		mCount = (TextView) rootView.findViewById(R.id.attenSessionCount);

		final List<Attendance_Professor_Session_DetailVO> items = AttendanceModel_Professor_Session_Detail.getInstance()
				.getAttList(key);
		// The adapter gets its own list: marks made while editing stay out of the model until saved.
		mAdapter = new AttendanceProfessorSessionDetailAdapter(getActivity(),
				new ArrayList<Attendance_Professor_Session_DetailVO>(items), this);

		final ListView listView = (ListView) rootView.findViewById(R.id.attenProfessorSessionDetailList);
		listView.setAdapter(mAdapter);

		final TextView courseName = (TextView) rootView.findViewById(R.id.course_name);
		final TextView courseId = (TextView) rootView.findViewById(R.id.course_id);
		final TextView sessionDate = (TextView) rootView.findViewById(R.id.attenSessionDate);
		courseName.setText(courseSelected.getCourseName());
		courseId.setText(courseSelected.getDisplayCode());
		sessionDate.setText(sessionSelected.getDate() + "  " + sessionSelected.getStartTime() + " - " + sessionSelected.getEndTime());
		// Shows the count from the cached list at once, before any load answers.
		updateCountAttendance(items);

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getString(R.string.sending));
		mProgressDialog.setIndeterminate(true);
		// Indeterminate and not cancelable, so the user cannot dismiss it while a send is running.
		mProgressDialog.setCancelable(false);

		alert = new AlertDialog.Builder(getActivity());
		alert.setPositiveButton(getString(R.string.ok), null);
		alert.setCancelable(false);

		isVisible = true;

		// Opening loads with forceRefresh false. Only the swipe in onRefresh passes true.
		executeTask(false);

		return rootView;
	}

	/**
	 * Shared setup for the load and the send, so both tasks use the same key and report back to
	 * this fragment.
	 */
	private AttendanceTask newTask() {
		final AttendanceTask task = new AttendanceTask(getActivity());
		task.setKey(key);
		// The task calls back into this fragment to recount and to keep a saved list.
		task.setAttendanceProfessorSessionDetailFragment(this);
		return task;
	}

	void executeTask(final boolean forceToRefresh) {
		final AttendanceTask task = newTask();
		task.setForceRefresh(forceToRefresh);
		task.executeTask(Action.GET_ATT_PROFESSOR_SESSION_DETAIL_LIST,
				AttendanceConstants.ATTEN_GET_LIST_BY_SESSION_DETAIL_CLIENT, getParameters());
	}

	/**
	 * Sends the attendance as edited: every student of the session with "1" (attended) or "0".
	 */
	private void sendAttendance() {
		// Starts from the same user, period, session and course parameters as a load.
		final HashMap<String, Object> params = getParameters();
		final JSONArray students = new JSONArray();
		try {
			// Reads the adapter's edited copy through getItems, not the model's list.
			for (Attendance_Professor_Session_DetailVO student : getItems()) {
				students.put(new JSONObject()
						.put("studentId", student.getStudentId())
						.put("attended", AttendanceProfessorSessionDetailAdapter.isAttended(student) ? "1" : "0"));
			}
			// With two students where only the first attended, the value is
			// {"students":[{"studentId":A,"attended":"1"},{"studentId":B,"attended":"0"}]}. If
			// building the JSON fails, the stack trace is printed and the send still runs.
			params.put("students", new JSONObject().put("students", students));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final AttendanceTask task = newTask();
		// A save is asked for by the user, so its refusal is shown (the task shows errors only then).
		task.setForceRefresh(true);
		task.executeTask(Action.SEND_STUDENT_SESSION,
				AttendanceConstants.ATTEN_SEND_STUDENT_SESSION_CLIENT, params);
	}

	private HashMap<String, Object> getParameters() {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		// Identifiers come from the app-private preferences named after the package. A missing
		// entry is sent as null.
		final SharedPreferences sharedPrefs = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);
		params.put("userId", sharedPrefs.getString("userId", null));
		params.put("userNC", sharedPrefs.getString("userNC", null));
		// The role is stored under "profile" and the period under "period".
		params.put("roleId", sharedPrefs.getString("profile", null));
		params.put("lang", "es");
		params.put("periodId", sharedPrefs.getString("period", null));
		params.put("cryptedUserId", sharedPrefs.getString("cryptedUserId", null));
		// sessionId is always sent. courseId is sent only when a course came in the arguments.
		params.put("sessionId", sessionSelected.getSessionId());
		if (courseSelected != null) {
			params.put("courseId", courseSelected.getCourseId());
		}
		return params;
	}

	/** The students as the list shows them now. */
	public List<Attendance_Professor_Session_DetailVO> getItems() {
		// A fresh list in adapter order, so changes to it never reach the adapter.
		final List<Attendance_Professor_Session_DetailVO> items = new ArrayList<Attendance_Professor_Session_DetailVO>();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			items.add(mAdapter.getItem(i));
		}
		return items;
	}

	/** Shows how many of the session's students attended. */
	public void updateCountAttendance(List<Attendance_Professor_Session_DetailVO> students) {
		// Counts the students marked as attended. With 18 of 25 marked, the count text is
		// formatted with 18 and 25. An empty list gives 0 and 0.
		int attended = 0;
		for (Attendance_Professor_Session_DetailVO student : students) {
			if (AttendanceProfessorSessionDetailAdapter.isAttended(student)) {
				attended++;
			}
		}
		mCount.setText(getString(R.string.att_session_count, attended, students.size()));
	}

	/**
	 * After a save: keeps the edited list as the session's list, leaves edit mode and has the
	 * sessions and students lists (and each student's sessions) reload when shown again.
	 */
	public void updateModelList() {
		// The edited list is stored under the key before persistData, so the copy that gets
		// persisted is the saved one.
		AttendanceModel_Professor_Session_Detail.getInstance().setAttList(key, getItems());
		AttendanceModel_Professor_Session_Detail.getInstance().persistData();
		// Leaving edit mode comes before showItemMenu, so the menu shows edit again instead of
		// save.
		mAdapter.setEditing(false);
		showItemMenu();
		// Both screens check their flag when they resume.
		AttendanceProfessorSessionFragment.forceToRefresh = true;
		AttendanceProfessorStudentsFragment.forceToRefresh = true;
		// Each student's cached sessions may hold this session's old mark.
		AttendanceModel_Professor_Students_Detail.getInstance().removeModel();
	}

	private boolean isEditable() {
		// Accepts "true" in any letter case or exactly "1". A null or any other value makes the
		// session read-only.
		return "true".equalsIgnoreCase(sessionSelected.getEditable()) || "1".equals(sessionSelected.getEditable());
	}

	private void showItemMenu() {
		if (mOptionsMenu != null) {
			// Edit and save are never visible together. Edit also stays hidden for a read-only
			// session.
			mOptionsMenu.findItem(R.id.menu_attendance_edit).setVisible(isEditable() && !mAdapter.isEditing());
			mOptionsMenu.findItem(R.id.menu_attendance_save).setVisible(mAdapter.isEditing());
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_attendance, menu);
		// Kept so that later calls to showItemMenu can update the menu.
		mOptionsMenu = menu;
		showItemMenu();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_attendance_edit:
			// Only switches the adapter into edit mode. Nothing is sent until save is chosen.
			mAdapter.setEditing(true);
			showItemMenu();
			return true;
		case R.id.menu_attendance_save:
			// Sending does not leave edit mode. updateModelList does that once a save succeeds.
			sendAttendance();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onRefresh() {
		executeTask(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateLastUpdate(
				AttendanceModel_Professor_Session_Detail.getInstance().getLastUpdate(key), mActionBar);
		// The empty-list text follows the model's cached list, not the adapter's copy.
		setVisibilityEmptyList(mEmptyList, AttendanceModel_Professor_Session_Detail.getInstance()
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
		// Set before the call to super.onCreate, so the field already holds the name during that
		// call.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}
}
