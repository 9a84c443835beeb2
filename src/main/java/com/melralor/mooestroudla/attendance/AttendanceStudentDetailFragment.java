/*
 * Shows a student's own attendance sessions for one course. onCreateView reads the key and course
 * straight from the argument bundle, fills the course header only when a course is present, and
 * binds an AttendanceAdapter to the list cached in AttendanceModel under that key. It then starts
 * an AttendanceTask for that list, and a swipe repeats it with a forced refresh. The adapter,
 * swipe layout, empty-list view, key and visibility flag are public static fields shared by all
 * instances. onResume shows the cached list's last update time and empty state, and onPause clears
 * isVisible.
 */
package com.melralor.mooestroudla.attendance;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.attendance.model.AttendanceModel;
import com.melralor.mooestroudla.attendance.model.AttendanceVO;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.utils.Action;

import java.util.HashMap;
import java.util.List;

/**
 * A list fragment for the Attendance feature.
 *
 */ 
public class AttendanceStudentDetailFragment extends FragmentMelralor implements
		SwipeRefreshLayout.OnRefreshListener {
 
	private static final String			SCREEN_NAME			= "ATTENDANCE STUDENT DETAIL";

	public static ActionBar			mActionBar;

	/**
	 * Static, so it keeps the previous value when a new instance gets no arguments. It selects the
	 * list in AttendanceModel.
	 */
	public static String				key;

	public static SwipeRefreshLayout	mSwipeRefreshLayout;

	private CourseVO					courseSelected;

	public static TextView				mEmptyList;

	public static boolean				isVisible;

	public static AttendanceAdapter			mAdapter;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.attendance_detail_list_small_screen,
				container, false);

		final TextView courseName = (TextView) rootView.findViewById(R.id.course_name);
		final TextView courseId = (TextView) rootView.findViewById(R.id.course_id);

		// Unlike the professor screens, the key and course are separate bundle entries, not a
		// serialized HashMap.
		final Bundle content = getArguments();
		if (content != null) {
			key = content.getString("key");
			courseSelected = (CourseVO) content.get("course");

			// Without a course, the header views keep their layout text.
			if (courseSelected != null) {
				courseName.setText(courseSelected.getCourseName());
				courseId.setText(courseSelected.getDisplayCode());
			}
		}

		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		// Only the title is set. The navigation mode is left as the previous screen set it.
		mActionBar.setTitle(R.string.att_detail_list_title_text_view);

				mSwipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.session_container_detail);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_purple);
		// 24 dp in pixels for the device density, for example 72 px at density 3.0, as the refresh
		// indicator's end offset.
		final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
				.getDisplayMetrics());
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) px);

		mEmptyList = (TextView) rootView.findViewById(R.id.att_student_empty_list);

		// The cached list is shown immediately, and the task below requests fresh data for the
		// same key.
		final List<AttendanceVO> items = AttendanceModel.getInstance().getAttList(key);
		mAdapter = new AttendanceAdapter(getActivity(), items);	

		final ListView listView = (ListView) rootView.findViewById(R.id.att_detailList);
		listView.setAdapter(mAdapter);

		isVisible = true;

			// The first load does not force a refresh. A swipe does.
			executeTask(false);

		return rootView;
	}	
	

	@Override
	public void onRefresh() {
		executeTask(true);

	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_attendance, menu);
		// This screen drops the save action from the shared attendance menu.
		menu.removeItem(R.id.menu_attendance_save);
	}

	private void executeTask(final boolean forceToRefresh) {
		final AttendanceTask task = new AttendanceTask(getActivity());
		task.setForceRefresh(forceToRefresh);

		task.setKey(key);
		// Uses the student list action and the per-course service method.
		task.executeTask(Action.GET_ATT_STUDENT_LIST, "attenGetListByCourseClientV2",
				getParameters());
	}

	/**
	 * Get the params needed for the sevice to return the data.
	 *
	 * @return The parameters.
	 */
	private HashMap<String, Object> getParameters() {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		final SharedPreferences sharedPrefs = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);

		// userId and cryptedUserId are the logged-in user's, read from the preferences file named
		// after the package. Missing values are sent as null.
		params.put("userId", sharedPrefs.getString("userId", null));

		params.put("userNC", sharedPrefs.getString("userNC", null));
		params.put("roleId", sharedPrefs.getString("profile", null));
		params.put("lang", "es");
		params.put("cryptedUserId", sharedPrefs.getString("cryptedUserId", null)); 

		// Here the period comes from the course, not from preferences. Both periodId and courseId
		// are left out when no course was passed.
		if (courseSelected != null) {
			params.put("periodId", courseSelected.getPeriod());
			params.put("courseId", courseSelected.getCourseId());
		}

		return params;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The action bar's last update time and the empty message both come from the same
		// AttendanceModel entry for the key.
		FragmentMelralor.updateLastUpdate(AttendanceModel.getInstance().getLastUpdate(key),mActionBar);

		FragmentMelralor.setVisibilityEmptyList(mEmptyList, AttendanceModel.getInstance().getAttList(key).size());

		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

}
