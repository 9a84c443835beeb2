/*
 * Shows how the students of a course scored on one graded activity. Unlike the other grade
 * screens, the arguments are read as separate bundle entries ("key", "course", "grade") rather
 * than from one serialized HashMap. The header shows the course plus the activity's name and
 * weight, and the list starts from whatever GradesActivityModel holds for the key. A GradesTask
 * then runs GET_STUDENTS_GRADES against "gradesGetGradeByActivityClientV2". The public static
 * fields form shared state that the last created instance overwrites.
 */
package com.melralor.mooestroudla.grades;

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
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.grades.model.GradesActivityModel;
import com.melralor.mooestroudla.grades.model.GradesVO;
import com.melralor.mooestroudla.grades.model.StudentsVO;
import com.melralor.mooestroudla.utils.Action;

import java.util.HashMap;
import java.util.List;

public class GradesStudentsWithGradesFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    //Adapters
    public static GradesStudentsWithGradesAdapter mAdapter;

    /**
     * This is the same screen name string that GradesStudentsListFragment uses.
     */
    private static final String SCREEN_NAME = "GRADES STUDENTS LIST";


    //UI
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    public static ActionBar mActionBar;
    //Flag
    public static boolean isVisible = false;
    //Key
    public static String key;
    //Item Lists
    private List<StudentsVO> mItems;

    //Course Selected
    private CourseVO courseSelected;

    /**
     * The activity whose grades are listed; it supplies the header name and weight and the
     * "activityId" request parameter.
     */
    private GradesVO gradesVO;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grades_students_list_view_normal_p_style1, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // onCreateView, getParameters and the header use key, course and grade, so the caller
            // is expected to put all three into the arguments.
            key = bundle.getString("key");
            courseSelected = (CourseVO) bundle.get("course");
            gradesVO = (GradesVO) bundle.getSerializable("grade");
        }

        //Action Bar
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.grades_list_title_text_view);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        //UI
        TextView courseNameTextView = (TextView) view.findViewById(R.id.grades_course_name_text_view);
        TextView courseIdCode = (TextView) view.findViewById(R.id.grades_course_code_text_view);
        TextView conceptNameTextView = (TextView) view.findViewById(R.id.grades_concept_name);
        TextView conceptPercentTextView = (TextView) view.findViewById(R.id.grades_concept_percent);

        courseNameTextView.setText(courseSelected.getCourseName());
        courseIdCode.setText(courseSelected.getDisplayCode());
        conceptNameTextView.setText(gradesVO.getName());
        // The header's percent field is filled directly from the activity's weight.
        conceptPercentTextView.setText(gradesVO.getWeight());

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.grades_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        mSwipeRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                24, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) view.findViewById(R.id.grades_empty_list_textview);



             /*
              * Get our list
	 		  */
        mItems = GradesActivityModel.getInstance().getStudentList(key);
        // The adapter starts on the cached list, so earlier results show while the fetch runs.
        mAdapter = new GradesStudentsWithGradesAdapter(getActivity(), mItems);
        ListView list = (ListView) view.findViewById(R.id.grades_list_listview);
        list.setAdapter(mAdapter);





            /*
         * Flag
	 	 */
        isVisible = true;


        //Get data
        executeTask(false, courseSelected);
        // isVisible is raised and a non-forced fetch is started before the view is returned.
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screen name is assigned before super.onCreate runs, so the base class's onCreate
        // already sees it.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh re-runs the same request with forceRefresh true.
        executeTask(true, courseSelected);
    }

    /**
     * The request carries the stored credentials, role and period, the activity id from gradesVO,
     * the course id and the fixed language "es". Unlike the other grade screens, it sends no user
     * id, encrypted user id or student id.
     */
    private HashMap<String, Object> getParameters(CourseVO courseSelected) {
        //Map
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        //SharedPreferences
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

            /*
             * Put the credentials
			 */
        hashMap.put("userNC", prefs.getString("userNC", null));
        //role Id
        hashMap.put("roleId", prefs.getString("profile", null));

        //activityId
        hashMap.put("activityId", gradesVO.getActivityId());

        //courseId
        hashMap.put("courseId", courseSelected.getCourseId());
        //period ID
        hashMap.put("period", prefs.getString("period", null));
        //Language
        hashMap.put("lang", "es");

        return hashMap;
    }

    /**
     * Builds a new task on each call and sets only the refresh flag and the key, without
     * registering the fragment.
     */
    private void executeTask(boolean forceRefresh, CourseVO courseSelected) {
        /*
         * Get our data
		 */
        GradesTask task = new GradesTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.executeTask(Action.GET_STUDENTS_GRADES, "gradesGetGradeByActivityClientV2", getParameters(courseSelected));
    }

    @Override
    public void onResume() {
        // Recomputes the last-update label and empty-list visibility from GradesActivityModel for
        // the current key each time the screen returns.
        super.onResume();


        //Update LastUpdate
        FragmentMelralor.updateLastUpdate(GradesActivityModel.getInstance().getLastUpdate(key),
                mActionBar);
        //Update Empty List Visibility
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, GradesActivityModel
                .getInstance().getStudentList(key).size());
        isVisible = true;
    }

}
