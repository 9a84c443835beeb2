/*
 * Shows a professor's grade components for one course with pull to refresh, and opens the
 * per-activity student grades screen when a row is tapped. onCreateView fills the list from the
 * cached concept list in GradesProfessorActivitiesModel, then starts a GradesTask for the same
 * key. onResume rereads the model to update the last-update text and the empty-list label. Several
 * views, the adapter, the key and a visibility flag sit in public static fields, so all instances
 * share one set and each onCreateView overwrites it.
 */
package com.melralor.mooestroudla.grades;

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
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.grades.model.GradesProfessorActivitiesModel;
import com.melralor.mooestroudla.grades.model.GradesVO;
import com.melralor.mooestroudla.utils.Action;

import java.util.HashMap;
import java.util.List;

public class GradesConceptListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener {

	private static 			  final String SCREEN_NAME         = "GRADES CONCEPT LIST";
	public static 			  ActionBar mActionBar;
	public static 			  SwipeRefreshLayout mSwipeRefreshLayout;
	public static 			  TextView mEmptyList;
	public static 			  GradesAdapter mAdapter;
	private 			 List<GradesVO> mItems;
	public static 		  	  String key;
	private 					CourseVO courseSelected;
	/**
	 * True from onCreateView or onResume until onPause.
	 */
	public static boolean isVisible;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view  = inflater.inflate(
				R.layout.grades_professor_activities_list_view_normal_p_style1,
				container, false);

		Bundle args = getArguments();
		if (args != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) args
					.getSerializable("com.melralor.udla.content");
			// The arguments must carry the content map. A missing "course" entry leaves
			// courseSelected null, and getParameters then fails when executeTask runs.
			key = (String) map.get("key");
			if (map.containsKey("course")) {
				this.courseSelected = (CourseVO) map.get("course");

				// Show the selected course's name and display code
				TextView courseName = (TextView) view
						.findViewById(R.id.grades_professor_activities_course_name_textview);
				TextView courseID = (TextView) view
						.findViewById(R.id.grades_professor_activities_course_id_textview);

				courseName.setText(courseSelected.getCourseName());
				courseID.setText(courseSelected.getDisplayCode());
			}
		}

		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.grades_list_title_text_view);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.activities_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);

		// Converts 24 dp to pixels for this screen, giving for example 48 px at density 2.0, and
		// uses it as the end offset of the refresh spinner.
		int swipeOffset = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
						.getDisplayMetrics());
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, swipeOffset);

		mEmptyList = (TextView) view
				.findViewById(R.id.grades_activities_empty_list_textview);

		GradesProfessorActivitiesModel gpam = GradesProfessorActivitiesModel
				.getInstance();
		mItems = gpam.getConceptList(key);
		// With hasArrow set to true, concept rows use the arrow layout and activity rows show an
		// arrow instead of a grade.
		mAdapter = new GradesAdapter(getActivity(), mItems, true);

		ListView listView = (ListView) view
				.findViewById(R.id.grades_professor_activities_listview);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		setHasOptionsMenu(true);

		isVisible = true;
		// The first load passes false; a pull to refresh passes true.
		executeTask(false, courseSelected);

		return view;
	}

	@Override
	public void onRefresh() {
		executeTask(true, courseSelected);
	}

	private HashMap<String, Object> getParameters(CourseVO c) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		String PACKAGE_NAME = getActivity().getPackageName();
		SharedPreferences preferences = getActivity().getSharedPreferences(
				PACKAGE_NAME, Context.MODE_PRIVATE);

		// Missing preferences are sent as null. "profile" goes out under the name "roleId", and
		// the language is always "es".
		String userNC = preferences.getString("userNC", null);
		String profile = preferences.getString("profile", null);
		String userId = preferences.getString("userId", null);
		String period = preferences.getString("period", null);

		CourseVO course = c;

		map.put("userNC", userNC);
		map.put("roleId", profile);
		map.put("userId", userId);
		map.put("courseId", course.getCourseId());
		map.put("period", period);
		map.put("lang", "es");

		return map;
	}

	void executeTask(boolean forceRefresh, CourseVO courseSelected) {
		GradesTask task = new GradesTask(getActivity());
		task.setForceRefresh(forceRefresh);
		task.setKey(key);
		task.executeTask(Action.GET_ACTIVITIES,
				GradesConstants.GRADES_ACTIVITIES_CLIENT,
				getParameters(courseSelected));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GradesStudentsWithGradesFragment gradesAll = new GradesStudentsWithGradesFragment();
		GradesVO gradesVO = mAdapter.getItem(position);

		Bundle args = new Bundle();
		args.putSerializable("grade", gradesVO);
		args.putSerializable("course", courseSelected);
		// For example, course id "C1" and activity id "7" give the key "C1-7". These arguments are
		// flat keys, not the content map this fragment reads.
		args.putString("key", courseSelected.getCourseId() + "-"
				+ gradesVO.getActivityId());

		gradesAll.setArguments(args);

		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.main_container, gradesAll);
		// Adding to the back stack lets Back return to this list.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();
	}

	@Override
	public void onResume() {
		super.onResume();

		GradesProfessorActivitiesModel gpmm = GradesProfessorActivitiesModel
				.getInstance();
		// Rereads the model so the header and empty label match its current data after the pause.
		updateLastUpdate(gpmm.getLastUpdate(key), mActionBar);
		setVisibilityEmptyList(mEmptyList, GradesProfessorActivitiesModel.getInstance().getConceptList(key).size());

		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the screen name is already in place while the superclass
		// runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}
}
