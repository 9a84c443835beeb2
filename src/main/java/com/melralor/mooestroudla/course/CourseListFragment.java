/*
 * Lists the courses that CourseModel holds for a key and starts a CourseTask to load them;
 * pull-to-refresh forces a reload. The argument map supplies the key and the list type, and for
 * NO_DASH also the activity class and content map to forward. In DASH mode, a tap shows the
 * student or professor detail fragment chosen by the stored roleId. Otherwise a tap launches the
 * forwarded activity with the selected course, for request 200, and finishes the host when 200
 * comes back. Several fields are public static so other code can reach the adapter, action bar,
 * refresh layout and empty label; each onCreateView overwrites them.
 */
package com.melralor.mooestroudla.course;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.melralor.mooestroudla.attendance.AttendanceActivity;
import com.melralor.mooestroudla.course.model.CourseModel;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.utils.MelralorDate;
import com.melralor.mooestroudla.utils.Role;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CourseListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Selects the cached list in CourseModel and is passed to CourseTask. It stays null when the
	 * arguments have no "key".
	 */
	private String key;
	private CourseConstants.TYPE type;
	/**
	 * classToLoad and contentToLoad are filled only for NO_DASH. Non-DASH taps in onItemClick
	 * require classToLoad to be set.
	 */
	private Class<?> classToLoad;
	private HashMap<String, Object> contentToLoad = new HashMap<>();
	private List<CourseVO> mItems;
	/**
	 * Static so that the static setVisibilityEmptyList can reach it; calls before any onCreateView
	 * find it null.
	 */
	private static TextView mEmptyList;
	public static CourseAdapter mAdapter;
	public static ActionBar mActionBar;
	public static boolean isRefresh;
	/**
	 * True from onCreateView and onResume until onPause.
	 */
	public static boolean isVisible;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	private static final String SCREEN_NAME = "COURSE LIST";
	/**
	 * Passed to CourseAdapter; it is "Attendance" only when forwarding to AttendanceActivity,
	 * otherwise empty.
	 */
	private String destinationName = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.course_list_view_normal_p_style1, container, false);

		Bundle bundle = getArguments();
		if (bundle != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.udla.content");

			if (content.containsKey("key")) {
				key = (String) content.get("key");
			}

			if (content.containsKey("type")) {
				type = (CourseConstants.TYPE) content.get("type");

				if (CourseConstants.TYPE.NO_DASH == (CourseConstants.TYPE) content.get("type")) {
					classToLoad = (Class<?>) content.get("class");
					// This nested map is reused for every tap: each click overwrites its "course"
					// entry, and its "key" entry when "noKey" is set.
					contentToLoad = (HashMap<String, Object>) content.get("com.melralor.udla.content");

					if (classToLoad.equals(AttendanceActivity.class)) {
						destinationName = "Attendance";
					}
				}
			}
		}

		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.course_list_title_text_view);

		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.course_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_purple);

		// Offset the refresh indicator by 24dp
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
		// applyDimension turns 24dp into pixels; at density 2.0 the indicator ends 48 pixels down.
		// false means the indicator is not scaled.
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) px);

		mEmptyList = (TextView) view.findViewById(R.id.course_list_empty);
		// The cached list is shown at once; executeTask(false) below then requests data without
		// forcing a refresh.
		mItems = CourseModel.getInstance().getCourseList(key);
		mAdapter = new CourseAdapter(getActivity(), mItems, destinationName);
		setVisibilityEmptyList(mItems.size());

		ListView mListView = (ListView) view.findViewById(R.id.course_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		isVisible = true;

		executeTask(false);

		return view;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mItems, the same list instance the adapter was built with.
		CourseVO mSelection = mItems.get(position);

		if (CourseConstants.TYPE.DASH == type) {
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			Bundle mBundle = new Bundle();
			mBundle.putSerializable("course", mSelection);

			SharedPreferences mPrefs = getActivity().getSharedPreferences(getActivity().getPackageName(),
					Context.MODE_PRIVATE);
			String mRoleId = mPrefs.getString("roleId", null);

			Fragment mLoadFragment;
			
			// Only a stored roleId equal to the student role opens the student detail; a missing
			// (null) roleId falls through to the professor fragment.
			if (Role.STUDENT.getRole().equals(mRoleId)) {
				mLoadFragment = new CourseDetailStudentFragment();
			} else {
				mLoadFragment = new CourseDetailProfessorFragment();
			}
			mLoadFragment.setArguments(mBundle);
			fragmentTransaction.replace(R.id.main_container, mLoadFragment);
			fragmentTransaction.addToBackStack("DETAIL");
			fragmentTransaction.commit();
			// Applies the replace immediately instead of waiting for the next main-thread pass.
			fragmentManager.executePendingTransactions();

		} else {

			/*
			 * Attendance is only opened for courses that are not online
			 */
			if (classToLoad.equals(AttendanceActivity.class)) {
				// The comparison is an exact match on "On Line"; tapping such a course in
				// attendance mode does nothing.
				if (!mSelection.getCourseType().equals("On Line")) {
					Intent mIntent = new Intent(getActivity(), classToLoad);
					contentToLoad.put("course", mSelection);

					// A "noKey" entry means the key comes from the tapped course, so its course id
					// is written under "key".
					if (contentToLoad.containsKey("noKey")) {
						contentToLoad.put("key", mSelection.getCourseId());
					}

					mIntent.putExtra("com.melralor.udla.content", contentToLoad);
					startActivityForResult(mIntent, 200);
				}
			} else {
				Intent mIntent = new Intent(getActivity(), classToLoad);
				contentToLoad.put("course", mSelection);

				if (contentToLoad.containsKey("noKey")) {
					contentToLoad.put("key", mSelection.getCourseId());
				}

				mIntent.putExtra("com.melralor.udla.content", contentToLoad);
				startActivityForResult(mIntent, 200);
			}

		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		Intent mIntent = new Intent();
		// Requests are always sent with code 200, so this fires when the child returns result code
		// 200. It passes 200 on to the host activity and closes it.
		if (requestCode == resultCode) {
			getActivity().setResult(200, mIntent);
			getActivity().finish();
		}
	}

	private void executeTask(boolean forceRefresh) {
		CourseTask task = new CourseTask(getActivity());

		task.setKey(key);
		task.setForceRefresh(forceRefresh);
		// Calls the service method "courseGetListClientV2" with the user parameters; forceRefresh
		// is true only on a pull.
		task.executeTask(null, "courseGetListClientV2", getParameters());
	}

	/**
	 * Values missing from preferences become null, except userToken, which defaults to "NOMOODLE".
	 * lang is fixed to "es", and roleId is read from the "profile" preference, not "roleId".
	 */
	private HashMap<String, Object> getParameters() {
		HashMap<String, Object> parameters = new HashMap<>();
		SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(),
				Context.MODE_PRIVATE);

		parameters.put("userId", preferences.getString("userId", null));
		parameters.put("userNC", preferences.getString("userNC", null));
		parameters.put("userToken", preferences.getString("userToken", "NOMOODLE"));
		parameters.put("lang", "es");
		parameters.put("roleId", preferences.getString("profile", null));
		parameters.put("period", preferences.getString("period", null));
		parameters.put("periodYear", preferences.getString("fullYearPeriod", null));
		parameters.put("cryptedUserId", preferences.getString("cryptedUserId", null));

		return parameters;
	}

	public void onRefresh() {
		executeTask(true);
	}

	public void onResume() {
		super.onResume();
		String date = getString(R.string.never);

		// A last-update time of Date(0) stands for never loaded and leaves the "never" text; any
		// other time is shown as a relative time.
		if (!CourseModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
			date = MelralorDate.getTimeAgo(CourseModel.getInstance().getLastUpdate(key).getTime());
		}

		if (null != mActionBar) {
			mActionBar.setSubtitle(getText(R.string.last_update) + " " + date);
		}

		// Recomputes the empty label from the model's current size, which may have changed since
		// mItems was read.
		setVisibilityEmptyList(CourseModel.getInstance().getSizeList(key));

		isVisible = true;
	}

	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	/**
	 * Shows the label, then hides it for any positive size; for example, size 0 leaves it visible
	 * and size 3 hides it.
	 */
	public static void setVisibilityEmptyList(int size) {
		mEmptyList.setVisibility(View.VISIBLE);

		if (size > 0) {
			mEmptyList.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

}
