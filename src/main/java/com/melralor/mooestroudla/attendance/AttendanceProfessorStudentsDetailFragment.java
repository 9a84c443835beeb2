/*
 * Shows, for a professor, the attendance sessions of one student in one course. onCreateView takes
 * the list key, course, student and encrypted student id from the arguments, fills a header with
 * course name and code, the student's name, percentage and photo, and binds an AttendanceAdapter
 * to the list cached in AttendanceModel_Professor_Students_Detail under that key. It then starts
 * an AttendanceTask that requests the same list from the service, and a swipe gesture repeats the
 * request with a forced refresh. The adapter, swipe layout, empty-list view, key and visibility
 * flag are public static fields, shared by every instance of this class. onResume re-reads the
 * cached list's size and last update time, and onPause clears isVisible.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.attendance.model.AttendanceModel_Professor_Students_Detail;
import com.melralor.mooestroudla.attendance.model.AttendanceVO;
import com.melralor.mooestroudla.attendance.model.Attendance_Professor_StudentsVO;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.utils.Action;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

/**
 * A list fragment for the Attendance feature.
 *
 */
public class AttendanceProfessorStudentsDetailFragment extends FragmentMelralor implements
		SwipeRefreshLayout.OnRefreshListener {

	private static final String			SCREEN_NAME			= "ATTENDANCE PROFESSOR STUDENTS DETAIL";

	public static ActionBar			mActionBar;

	/**
	 * Static, so a later instance that gets no arguments keeps the previous screen's key. The
	 * students list builds it as its own key plus "-" plus the student id. It selects the model's
	 * cached list and is also given to the task.
	 */
	public static String				key;

	/**
	 * Encrypted id of the selected student, sent to the service as studentIdCrypted.
	 */
	public String cryptedId;
	     
	public static SwipeRefreshLayout	mSwipeRefreshLayout;

	private Attendance_Professor_StudentsVO studentsSelected;

	private CourseVO					courseSelected;

	public static TextView				mEmptyList;

	/**
	 * True from onCreateView or onResume until onPause.
	 */
	public static boolean				isVisible;
	
	public static AttendanceAdapter			mAdapter;

	@Override 
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View rootView = inflater
				.inflate(R.layout.attendance_professor_students_detail_fragment, container, false);

		// The arguments hold one serializable HashMap under "com.melralor.udla.content". Without
		// arguments none of the fields below is assigned here.
		final Bundle content = getArguments();
		if (content != null) {
			final HashMap<String, Object> data = (HashMap<String, Object>) content
					.getSerializable("com.melralor.udla.content");
			key = (String) data.get("key");
			courseSelected = (CourseVO) data.get("course");
			studentsSelected = (Attendance_Professor_StudentsVO) data.get("student");
			cryptedId = (String) data.get("cryptedId");
		}

		// The cast requires the host activity to be an AppCompatActivity.
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.att_list_title_text_view);
		// Standard navigation, while the students list that opens this screen uses tab mode.
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.session_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_purple);
		// Converts 24 dp to pixels for the device density, so at density 2.0 the refresh indicator
		// ends 48 px from the top.
		final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
				.getDisplayMetrics());
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) px);

		mEmptyList = (TextView) rootView.findViewById(R.id.att_student_empty_list);
	
		// The cached list is shown right away, before the task below has returned.
		final List<AttendanceVO> items = AttendanceModel_Professor_Students_Detail.getInstance()
				.getAttList(key);
		mAdapter = new AttendanceAdapter(getActivity(), items);

		final ListView listView = (ListView) rootView.findViewById(R.id.attenProfessorList);
		listView.setAdapter(mAdapter);

		final TextView courseName = (TextView) rootView.findViewById(R.id.course_name);
		final TextView courseId = (TextView) rootView.findViewById(R.id.course_id);
		courseName.setText(courseSelected.getCourseName());
		courseId.setText(courseSelected.getDisplayCode());

		final TextView nameCode = (TextView) rootView.findViewById(R.id.attenPercentDigit);

		// The name and percentage share one view, joined by a single space.
		nameCode.setText(studentsSelected.getStudentName() + " " + studentsSelected.getPercentage());				
		final ImageView studentImage = (ImageView) rootView.findViewById(R.id.attenStudentImage);
		
		// An empty photo URL loads the bundled user_image. Otherwise the URL is loaded, with
		// user_image shown while loading and on error.
		if(studentsSelected.getURL().equals("")){
		Picasso.with(getActivity())
		.load(R.drawable.user_image)
		.error(R.drawable.user_image)
		.placeholder(R.drawable.user_image)
		.into(studentImage);		
		}else{
		Picasso.with(getActivity())
		.load(studentsSelected.getURL())
		.error(R.drawable.user_image)
		.placeholder(R.drawable.user_image)
		.into(studentImage);
		}
		
		isVisible = true;

		
		// The first load does not force a refresh. onRefresh passes true.
		executeTask(false);
		
		return rootView;
	}

	/**
	 * Execute the task.
	 *
	 * @param forceToRefresh To force to refresh the list.
	 */
	void executeTask(final boolean forceToRefresh) {
		// A new task is built on every call. The key tells it which cached list to fill, and the
		// action with the service method name selects the request.
		final AttendanceTask task = new AttendanceTask(getActivity());
		task.setForceRefresh(forceToRefresh);

		task.setKey(key);
		task.executeTask(Action.GET_ATT_PROFESSOR_STUDENTS_DETAIL_LIST,
				"attenGetListByStudentDetailClientV2", getParameters());
	}

	/**
	 * Get the params needed for the sevice to return the data.
	 *
	 * @return The parameters.
	 */
	private HashMap<String, Object> getParameters() {
		// Here userId is the selected student's id, not the logged-in user's. The user code, role
		// and period come from the shared preferences file named after the package, and any
		// missing preference is sent as null.
		final HashMap<String, Object> params = new HashMap<String, Object>();
		final SharedPreferences sharedPrefs = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);
		params.put("userId", studentsSelected.getStudentId());
		params.put("userNC", sharedPrefs.getString("userNC", null));
		params.put("roleId", sharedPrefs.getString("profile", null));
		params.put("lang", "es");
		params.put("periodId", sharedPrefs.getString("period", null));
		params.put("studentIdCrypted", cryptedId);
		params.put("studentIdCrypted", cryptedId);
		if (courseSelected != null) {
			params.put("courseId", courseSelected.getCourseId());
		}

		return params;
	}
	

	@Override
	public void onRefresh() {
		executeTask(true);

	} 
	
	@Override
	public void onResume() {
		super.onResume();
		// Shows the cached list's last update time in the action bar and passes the list size so
		// the empty message matches the model.
		updateLastUpdate(
				AttendanceModel_Professor_Students_Detail.getInstance().getLastUpdate(key), mActionBar);

		setVisibilityEmptyList(mEmptyList, AttendanceModel_Professor_Students_Detail.getInstance()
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
		// Assigned before super.onCreate, so it is already set while the base class's onCreate
		// runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}
}
