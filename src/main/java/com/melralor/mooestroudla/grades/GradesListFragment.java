/*
 * Shows the grade items of one course, optionally for one chosen student, in a pull-to-refresh
 * list. onCreateView unpacks a serialized HashMap from the fragment arguments and fills the
 * header. It binds a GradesAdapter to whatever GradesModel already holds for the key, then starts
 * a GradesTask for "gradesGetGradesByCourseClientV2" that receives this fragment and the same key.
 * The public static fields (adapter, refresh layout, empty-list view, action bar, isVisible, key)
 * hold one shared state that other code can reach without an instance, so the last created screen
 * overwrites them. onResume redraws the last-update label and empty-list state from the model, and
 * onPause clears isVisible.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.grades.model.GradesModel;
import com.melralor.mooestroudla.grades.model.GradesVO;
import com.melralor.mooestroudla.grades.model.StudentsVO;
import com.melralor.mooestroudla.utils.Action;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class GradesListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    //Adapters
    public static GradesAdapter mAdapter;

    private static final String SCREEN_NAME = "GRADES LIST";

    //UI
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Shown or hidden by FragmentMelralor.setVisibilityEmptyList from the size of the model's list
     * for the current key.
     */
    public static TextView mEmptyList;
    public static ActionBar mActionBar;
    //Flag
    public static boolean isVisible = false;
    //Key
    public static String key;
    //Item Lists
    private List<GradesVO> mItems;
    /**
     * Sent as the "studentId" request parameter; stays null when the arguments carry no such
     * entry.
     */
    private String studentId;

    //Course Selected
    private CourseVO courseSelected;


    /**
     * Set only when the arguments include a "student" entry; it supplies the name shown in the
     * header row and the photo URL.
     */
    private StudentsVO studentsVO;

    /**
     * The steps run in a fixed order: read the arguments, set up the action bar, fill the header,
     * attach the adapter over the cached list, then start the fetch. The header and the request
     * both use courseSelected, so the arguments are expected to carry a "course" entry.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grades_list_view_normal_p_style1, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The arguments hold one Serializable HashMap under this name; the unchecked cast
            // relies on the caller having stored exactly that type.
            HashMap<String, Object> extraContent = (HashMap<String, Object>) bundle.getSerializable("com.melralor.udla.content");
            // The key picks the cached list in GradesModel and is handed to the task. When the
            // screen is opened from the student list, it has the form courseId-studentId, for
            // example "C1-S9".
            key = (String) extraContent.get("key");
            courseSelected = (CourseVO) extraContent.get("course");
            studentId = (String) extraContent.get("studentId");
            studentsVO = (StudentsVO) extraContent.get("student");
            // The student header and its separator start hidden in the layout and are made visible
            // only when a student object was passed.
            if (studentsVO != null) {
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.grades_student_info);
                linearLayout.setVisibility(View.VISIBLE);
                view.findViewById(R.id.grades_student_info_separator).setVisibility(View.VISIBLE);
                TextView professorGraderStudentTextView = (TextView) linearLayout.findViewById(R.id.grades_professor_grd_by_stu_student_textview);
                professorGraderStudentTextView.setText(studentsVO.getStudentName());
            }
        }

        //Action Bar
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.grades_list_title_text_view);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        //UI
        TextView courseGradeTitle = (TextView) view.findViewById(R.id.grades_course_name_text_view);
        TextView courseGradeId = (TextView) view.findViewById(R.id.grades_course_code_text_view);

        // The role comes from the "profile" preference, defaulting to "". Any value other than
        // "student", compared without case, takes the branch that loads the chosen student's
        // photo.
        SharedPreferences mPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String role = mPreferences.getString("profile", "");
        if (!role.equalsIgnoreCase("student")) {
            ImageView professorStudentImageView = (ImageView) view.findViewById(R.id.grades_professor_grd_by_stu_student_imageview);
            // An empty URL loads the bundled user image. Any other URL is fetched with that same
            // image used as placeholder and error image.
            if (studentsVO.getUrl().equals("")) {
                Picasso.with(getActivity())
                        .load(R.drawable.user_image)
                        .error(R.drawable.user_image)
                        .placeholder(R.drawable.user_image)
                        .into(professorStudentImageView);
            } else {
                Picasso.with(getActivity())
                        .load(studentsVO.getUrl())
                        .error(R.drawable.user_image)
                        .placeholder(R.drawable.user_image)
                        .into(professorStudentImageView);
            }
        }

        courseGradeTitle.setText(courseSelected.getCourseName());
        courseGradeId.setText(courseSelected.getDisplayCode());
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.grades_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // Moves the refresh spinner's resting offset to 24dp converted to pixels and truncated to
        // int; on a screen with density 2.0 that gives 48 px.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                24, getResources().getDisplayMetrics()));
        mEmptyList = (TextView) view.findViewById(R.id.grades_empty_list_textview);



            /*
             * Get our list
			 */
        mItems = GradesModel.getInstance().getGradesList(key);
        // The adapter starts on the cached list, so earlier data shows at once while the task
        // fetches new data.
        mAdapter = new GradesAdapter(getActivity(), mItems, false);
        ListView list = (ListView) view.findViewById(R.id.grades_list_listview);
        list.setAdapter(mAdapter);




        setHasOptionsMenu(true);
        // The flag is raised before the first fetch starts, and onPause lowers it again.
        isVisible = true;
        // The first load passes forceRefresh false; only a pull-to-refresh in onRefresh passes
        // true.
        executeTask(false, courseSelected);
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
    public void onRefresh() {
        executeTask(true, courseSelected);
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    /**
     * Builds the request parameters. Stored credentials and ids come from the package-named shared
     * preferences, and any missing entry becomes a null value. The course id and studentId come
     * from this screen, and the language is fixed to "es". Note that "roleId" is filled from the
     * "profile" preference.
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
        hashMap.put("studentId", studentId);

        //courseId
        hashMap.put("courseId", courseSelected.getCourseId());
        //period ID
        hashMap.put("period", prefs.getString("period", null));
        //Language
        hashMap.put("lang", "es");
        //Crypted User ID
        hashMap.put("cryptedUserId", prefs.getString("cryptedUserId", null));

        return hashMap;
    }

    /**
     * A new GradesTask is built on every call. Unlike the other grade screens, this one also
     * registers the fragment with the task, along with the key and the refresh flag, before
     * running GET_GRADES.
     */
    private void executeTask(boolean forceRefresh, CourseVO courseSelected) {
        /*
         * Get our data
		 */
        GradesTask task = new GradesTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setStudentGradeListFragment(this);
        task.setKey(key);
        task.executeTask(Action.GET_GRADES, "gradesGetGradesByCourseClientV2", getParameters(courseSelected));
    }

    @Override
    public void onResume() {
        // Each time the screen returns, for example after back navigation, the last-update label
        // and empty-list view are recomputed from the model for the current key.
        super.onResume();


        //Update LastUpdate
        FragmentMelralor.updateLastUpdate(GradesModel.getInstance().getLastUpdate(key),
                mActionBar);
        //Update Empty List Visibility
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, GradesModel
                .getInstance().getGradesList(key).size());
        isVisible = true;
    }
}
