/*
 * Lists the students of a course in a pull-to-refresh list and opens one student's grades on tap.
 * onCreateView shows whatever GradesProfessorStudentsModel holds for the key, then starts a
 * GradesTask for "gradesGetStudentListClientV2" under Action.GET_STUDENTS. onItemClick builds the
 * arguments that GradesListFragment reads and swaps that screen into the main container, adding it
 * to the back stack. The public static fields are shared state that the last created instance
 * overwrites, and onResume/onPause refresh the header label and the isVisible flag.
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
import com.melralor.mooestroudla.grades.model.GradesProfessorStudentsModel;
import com.melralor.mooestroudla.grades.model.StudentsVO;
import com.melralor.mooestroudla.utils.Action;

import java.util.HashMap;
import java.util.List;

public class GradesStudentsListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    //Adapters
    public static GradesStudentsAdapter mAdapter;

    /**
     * This is the same screen name string that GradesStudentsWithGradesFragment uses.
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

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grades_professor_students_list_view_normal_p_style1, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            HashMap<String, Object> extraContent = (HashMap<String, Object>) bundle.getSerializable("com.melralor.udla.content");
            key = (String) extraContent.get("key");
            // The course header is filled only when a "course" entry exists. The request and the
            // item click still read courseSelected, so the caller is expected to provide it.
            if (extraContent.containsKey("course")) {
                courseSelected = (CourseVO) extraContent.get("course");
                TextView courseNameTextView = (TextView) view.findViewById(R.id.grades_professor_students_course_name_textview);
                TextView courseIdCode = (TextView) view.findViewById(R.id.grades_professor_students_course_id_textview);

                courseNameTextView.setText(courseSelected.getCourseName());
                courseIdCode.setText(courseSelected.getDisplayCode());
            }
        }

        //Action Bar
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.grades_list_title_text_view);
        // Switches the action bar to tab navigation, whereas the grade list screen sets standard
        // mode.
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.students_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        mSwipeRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                24, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) view.findViewById(R.id.grades_students_empty_list_textview);



             /*
              * Get our list
	 		  */
        mItems = GradesProfessorStudentsModel.getInstance().getStudentsList(key);
        // The adapter and onItemClick share mItems, so a tapped row position indexes the same list
        // the adapter shows.
        mAdapter = new GradesStudentsAdapter(getActivity(), mItems);
        ListView list = (ListView) view.findViewById(R.id.grades_professor_students_listview);
        list.setAdapter(mAdapter);
        // Taps are handled by onItemClick, which opens the tapped student's grades.
        list.setOnItemClickListener(this);


        setHasOptionsMenu(true);

            /*
         * Flag
	 	 */
        isVisible = true;


        //Get data
        executeTask(false, courseSelected);
        // isVisible is raised and the first non-forced fetch is started before the view is
        // returned.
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
     * The request carries stored credentials, role, user id, period and encrypted user id from
     * shared preferences, plus the course id and the fixed language "es". Any missing preference
     * becomes a null value, and no student id is sent.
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
        //userId
        hashMap.put("userId", prefs.getString("userId", null));
        //period ID
        hashMap.put("period", prefs.getString("period", null));

        //courseId
        hashMap.put("courseId", courseSelected.getCourseId());
        //Language
        hashMap.put("lang", "es");
        //Crypted User ID
        hashMap.put("cryptedUserId", prefs.getString("cryptedUserId", null));

        return hashMap;
    }

    /**
     * Unlike GradesListFragment, this method does not register the fragment with the task; it sets
     * only the refresh flag and the key.
     */
    private void executeTask(boolean forceRefresh, CourseVO courseSelected) {
        /*
         * Get our data
		 */
        GradesTask task = new GradesTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.executeTask(Action.GET_STUDENTS, "gradesGetStudentListClientV2", getParameters(courseSelected));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Takes the student at the tapped position from mItems, the list backing the adapter.
        StudentsVO studentsVO = mItems.get(position);

        GradesListFragment fragment = new GradesListFragment();
        HashMap<String, Object> extras = new HashMap<String, Object>();
        // The child key joins the course id and student id, so each student's grades are cached
        // separately; for example, course "C1" and student "S9" give "C1-S9".
        extras.put("key", courseSelected.getCourseId() + "-" + studentsVO.getStudentId());
        extras.put("course", courseSelected);
        extras.put("studentId", studentsVO.getStudentId());
        extras.put("student", studentsVO);
        Bundle args = new Bundle();
        // The map is stored under the same argument name that GradesListFragment reads back.
        args.putSerializable("com.melralor.udla.content", extras);
        fragment.setArguments(args);

        // The grades screen replaces the current content, and the back stack entry lets Back
        // return to this list.
        fragmentTransaction.replace(R.id.main_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // Runs the committed transaction right away instead of leaving it queued for later.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onResume() {
        // Recomputes the last-update label and empty-list visibility from
        // GradesProfessorStudentsModel each time the screen returns.
        super.onResume();


        //Update LastUpdate
        FragmentMelralor.updateLastUpdate(GradesProfessorStudentsModel.getInstance().getLastUpdate(key),
                mActionBar);
        //Update Empty List Visibility
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, GradesProfessorStudentsModel
                .getInstance().getStudentsList(key).size());
        isVisible = true;
    }

}
