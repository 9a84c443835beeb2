/*
 * Lists the students of a professor's course with their attendance, and opens
 * AttendanceProfessorStudentsDetailFragment for the tapped student. onCreateView reads the list
 * key, type and course from the arguments and binds an AttendanceProfessorStudentsAdapter to the
 * list cached in AttendanceModel_Professor_Students under that key. For any course whose type is
 * not "On Line" it starts an AttendanceTask for that list and keeps swipe-to-refresh active. The
 * task also gets a reference to this fragment. The public static forceToRefresh flag is read once
 * in onResume, where a PROFESSOR_DASH screen reloads with a forced refresh. The options menu is
 * the attendance menu without its save item.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.attendance.model.AttendanceModel_Professor_Students;
import com.melralor.mooestroudla.attendance.model.Attendance_Professor_StudentsVO;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.utils.Action;

import java.util.HashMap;
import java.util.List;

/**
 * A list fragment for the Attendance feature.
 *
 */
public class AttendanceProfessorStudentsFragment extends FragmentMelralor implements
		SwipeRefreshLayout.OnRefreshListener , AdapterView.OnItemClickListener {

	private static final String			SCREEN_NAME			= "ATTENDANCE PROFESSOR STUDENTS LIST";

	public static ActionBar			mActionBar;

	/**
	 * Static and shared by all instances. It selects the cached list and is the prefix of each
	 * student's detail key.
	 */
	public static String				key;
	
	/**
	 * Cleared in onResume before any reload, so each time it is set it causes at most one forced
	 * reload. For types other than PROFESSOR_DASH it is just cleared.
	 */
	public static boolean				forceToRefresh;
	     
	public static SwipeRefreshLayout	mSwipeRefreshLayout;

	private CourseVO					courseSelected; 

	/**
	 * Read from the arguments, decides the onResume reload and is passed on to the detail screen.
	 */
	private AttendanceConstants.TYPE						type;

	public static AttendanceProfessorStudentsAdapter			mAdapter;

	public static TextView				mEmptyList;
	
	/**
	 * Holds the menu most recently given to onCreateOptionsMenu.
	 */
	public static Menu					mOptionsMenu;

	public static boolean				isVisible;
	
	/**
	 * The same list object given to the adapter. onItemClick indexes it by row position, so rows
	 * must appear in list order.
	 */
	private List<Attendance_Professor_StudentsVO> mItems;

	@Override 
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View rootView = inflater
				.inflate(R.layout.attendance_professor_student_fragment, container, false);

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
		// Tab navigation, unlike the standard mode set by the detail screen.
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.session_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_purple);
		final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
				.getDisplayMetrics());
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) px);

		mEmptyList = (TextView) rootView.findViewById(R.id.att_student_empty_list);

		
		// The cached list for this key is shown before any request returns.
		mItems =  AttendanceModel_Professor_Students.getInstance()
				.getAttList(key);		
		mAdapter = new AttendanceProfessorStudentsAdapter(getActivity(), mItems);

		final ListView listView = (ListView) rootView.findViewById(R.id.attenProfessorStudentList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		final TextView courseName = (TextView) rootView.findViewById(R.id.course_name);
		final TextView courseId = (TextView) rootView.findViewById(R.id.course_id);
		courseName.setText(courseSelected.getCourseName());
		courseId.setText(courseSelected.getDisplayCode());

		isVisible = true;

		// Online courses have no attendance to load
		if(!courseSelected.getCourseType().equalsIgnoreCase("On Line")) {		
			executeTask(false); 					
		}else {
			// With swipe disabled, onRefresh cannot start a request for an online course, so no
			// request is started at all for these courses.
			mSwipeRefreshLayout.setEnabled(false);
			
		}
		
		return rootView;
	}
	

	@Override
	public void onRefresh() {
		executeTask(true);

	}
	

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		mOptionsMenu = menu;
		// The menu is stored before the super call and inflation, which both act on the same
		// object.
		super.onCreateOptionsMenu(mOptionsMenu, inflater);

		inflater.inflate(R.menu.menu_attendance, mOptionsMenu);
		// The attendance menu includes a save action that this screen removes.
		menu.removeItem(R.id.menu_attendance_save);
		
	}

	public void showItemMenu(boolean enable) {
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		item.getItemId();
		return super.onOptionsItemSelected(item);

	}

	private void executeTask(final boolean forceToRefresh) {
		final AttendanceTask task = new AttendanceTask(getActivity());
		task.setForceRefresh(forceToRefresh);

		task.setKey(key);
		// Unlike the detail screens, the task is handed this fragment as well as the key.
		task.setAttendanceProfessorStudentsFragment(this);
		
		// A forced call comes from a swipe or from onResume's PROFESSOR_DASH reload. The call from
		// onCreateView does not force a refresh.
		task.executeTask(Action.GET_ATT_PROFESSOR_STUDENTS_LIST,
				"attenGetListByProfessorClientV2",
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

		// Here userId and cryptedUserId are the logged-in user's values from preferences. The
		// detail screen sends the selected student's ids instead.
		params.put("userId", sharedPrefs.getString("userId", null));

		params.put("userNC", sharedPrefs.getString("userNC", null));
		params.put("roleId", sharedPrefs.getString("profile", null));
		params.put("lang", "es");
		params.put("periodId", sharedPrefs.getString("period", null));
		params.put("cryptedUserId", sharedPrefs.getString("cryptedUserId", null));
		
		// courseId is added only when a course was passed in the arguments.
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

		final AttendanceProfessorStudentsDetailFragment attenProfessorStudentsDetail = new AttendanceProfessorStudentsDetailFragment();

		final Bundle content = new Bundle();

		// Example: with list key abc and a tapped student whose id is 42, the detail screen gets
		// the key abc-42.
		final HashMap<String, Object> data = new HashMap<String, Object>();
		// The course and student ids become the detail screen's key (a student's sessions differ
		// per course), and the whole student object is passed for its header.
		data.put("key",  key + "-" + mItems.get(position).getStudentId());
		data.put("course", courseSelected);
		// The tapped student's encrypted id, which the detail screen sends as studentIdCrypted.
		data.put("cryptedId", mItems.get(position).getCryptedId());
		data.put("type", type);
		data.put("student", mItems.get(position));
		// Stored under the same bundle key that the detail screen reads.
		content.putSerializable("com.melralor.udla.content", data);

		attenProfessorStudentsDetail.setArguments(content);

		// Replaces the main container and adds the change to the back stack, so Back returns to
		// this list.
		transaction.replace(R.id.main_container, attenProfessorStudentsDetail);
		transaction.addToBackStack(null);
		transaction.commit();
		// Runs the committed transaction right away instead of waiting for the next main-thread
		// pass.
		fragmentManager.executePendingTransactions();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateLastUpdate(AttendanceModel_Professor_Students.getInstance().getLastUpdate(key),
				mActionBar);
		
		if(forceToRefresh){
			forceToRefresh=false;
			if (AttendanceConstants.TYPE.PROFESSOR_DASH.equals(type)) {
				executeTask(true);
			} 
		}

		// The empty message follows the cached list's size, whether or not a reload was started.
		setVisibilityEmptyList(mEmptyList, AttendanceModel_Professor_Students.getInstance()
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
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}
}
