/*
 * Shows one student's attendance for a course: a list of attendance rows plus a four-figure
 * summary, filled from a cached AttendanceModel entry and refreshed through an AttendanceTask.
 * onCreateView reads the key, view type, course and student from the arguments bundle, binds the
 * header, action bar, swipe-to-refresh and list adapter, blanks the summary with dashes, then
 * starts a non-forced load; a swipe starts a forced one. getParameters builds the request map from
 * SharedPreferences and the selected course or student. Most view fields and the key are static,
 * so setData and other code can reach them without a fragment reference, but only after
 * onCreateView has assigned them.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.attendance.model.AttendanceModel;
import com.melralor.mooestroudla.attendance.model.AttendanceVO;
import com.melralor.mooestroudla.attendance.model.Attendance_Professor_StudentsVO;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.utils.Action;

import java.util.HashMap;
import java.util.List;

public class AttendanceStudentFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {
    /*************************
     * Fields
     *************************/
    public static ActionBar mActionBar;
    /**
     * Static, so it keeps the value set by the most recently created fragment; the same holds for
     * key, mAdapter and mEmptyList below.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Cache key under which AttendanceModel holds this screen's list and summary; it is also
     * handed to each AttendanceTask through setKey.
     */
    public static String key;
    public static AttendanceAdapter mAdapter;
    public HashMap<String, Object> AttendanceData;
    /*************************
     * Generic Fields
     *************************/
    private static final String SCREEN_NAME = "ATTENDANCE STUDENT LIST";
    /**
     * Set true in onCreateView and onResume and false in onPause.
     */
    public static boolean isVisible = false;
    public static TextView mEmptyList;
    /*************************
     * TextViews
     *************************/
    private static TextView percentAttendance, class_attended_numeric_text, class_performed_numeric_text, class_total_numeric_text;
    /*************************
     * Available type to refresh information for this fragment
     *************************/
    private AttendanceConstants.TYPE type;
    /*************************
     * Course fields
     *************************/
    private CourseVO courseSelected;
    /*************************
     * Student fields
     *************************/
    private Attendance_Professor_StudentsVO studentSelected;

    /**
     * Order matters here: the arguments set key before the adapter reads the cached list for it,
     * and the summary TextViews are assigned before loadEmptyData writes to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.attendance_student_fragment, container, false);

        /*************************
         * Textviews for course information
         *************************/
        TextView courseTitleView = (TextView) root.findViewById(R.id.course_name);
        TextView courseCodeView = (TextView) root.findViewById(R.id.course_id);

        /*************************
         * Request arguments from the Course task orchestator
         *************************/
        Bundle bundle = this.getArguments();
        // Without arguments, type and courseSelected stay null and key keeps whatever value the
        // static field already had.
        if (bundle != null) {
            // When a bundle exists it must carry this map, otherwise the get on the following line
            // throws a NullPointerException.
            @SuppressWarnings("unchecked")
            HashMap<String, Object> dataFromTaskOrchestator = (HashMap<String, Object>) bundle.getSerializable("com.melralor.udla.content");
            key = (String) dataFromTaskOrchestator.get("key");
            type = (AttendanceConstants.TYPE) dataFromTaskOrchestator.get("type");

            // The course is optional; without it the header keeps its layout text and no courseId
            // goes into the request.
            if (dataFromTaskOrchestator.containsKey("course")) {
                courseSelected = (CourseVO) dataFromTaskOrchestator.get("course");
                if (courseSelected != null) {
                    courseTitleView.setText(courseSelected.getCourseName());
                    courseCodeView.setText(courseSelected.getDisplayCode());
                }
            }
            // The student is only read by getParameters when type is not STUDENT_DASH.
            if (dataFromTaskOrchestator.containsKey("student")) {
                studentSelected = (Attendance_Professor_StudentsVO) dataFromTaskOrchestator.get("student");
            }
        }
        /*************************
         * Action Bar configuration
         *************************/
        mActionBar = ((AppCompatActivity) this.getActivity()).getSupportActionBar();
        // The host activity must be an AppCompatActivity with a support action bar, otherwise the
        // cast above or this call fails.
        mActionBar.setTitle(R.string.att_list_title_text_view);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        /*************************
         * SwipeRefresh Configuration
         *************************/
        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.session_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);
        // The spinner's end offset is 24dp converted to pixels, e.g. 48 px on a screen with
        // density 2.0.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, this.getResources().getDisplayMetrics()));

        /*************************
         * Vista que se muestra cuando la lista esta vacia
         *************************/
        mEmptyList = (TextView) root.findViewById(R.id.att_student_empty_list);

        /*************************
         * Set the adapter
         ************************/
        List<AttendanceVO> list = AttendanceModel.getInstance().getAttList(key);
        // The list passed here comes from the cache entry for key; an unknown key yields a new
        // empty list and adds a default entry to AttendanceModel.
        mAdapter = new AttendanceAdapter(this.getActivity(), list);
        ListView listView = (ListView) root.findViewById(R.id.att_detailList);
        listView.setAdapter(mAdapter);

        /*************************
         * Se cargan los TextViews con la info
         ************************/
        percentAttendance = (TextView) root.findViewById(R.id.percent_of_attendance);
        class_attended_numeric_text = (TextView) root.findViewById(R.id.class_attended_numeric_text);
        class_performed_numeric_text = (TextView) root.findViewById(R.id.class_performed_numeric_text);
        class_total_numeric_text = (TextView) root.findViewById(R.id.class_total_numeric_text);
        // Shows a dash in all four summary fields until setData supplies values.
        loadEmptyData();

        /*************************
         * Habilita el menu
         ************************/
        this.setHasOptionsMenu(true);
        isVisible = true;

        // Non-forced initial load; onRefresh passes true instead.
        executeTask(false);//Carga inicial de la lista de asistencia
        return root;
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_attendance, menu);

        int screenLayout = this.getResources().getConfiguration().screenLayout;
        //Borrado de íconos para el caso de Student
        menu.removeItem(R.id.menu_attendance_save);
        menu.removeItem(R.id.menu_attendance_edit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unchecked")
    private void executeTask(boolean isRefresh) {
        AttendanceTask attendanceTask = new AttendanceTask(getActivity());
        attendanceTask.setForceRefresh(isRefresh);
        attendanceTask.setKey(key);
        attendanceTask.executeTask(Action.GET_ATT_STUDENT_LIST, "attenGetListByCourseClientV2", getParameters());
    }

    /**
     * Transforma el objeto en un Map de objetos<br>
     * que será enviado como parametros a la tarea de carga. <br>
     *
     * @return HashMap<String, Object> parametros para cargar la lista de asistencia
     */
    private HashMap<String, Object> getParameters() {
        // Values come from the app's private preferences file named after the package; a missing
        // preference puts null into the map.
        HashMap<String, Object> mapRequest = new HashMap<String, Object>();
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        mapRequest.put("userNC", prefs.getString("userNC", null));
        mapRequest.put("roleId", prefs.getString("profile", null));
        // The language is always sent as es.
        mapRequest.put("lang", "es");
        if (courseSelected != null) {
            mapRequest.put("periodId", courseSelected.getPeriod());
        }

        mapRequest.put("periodId", prefs.getString("period", null));
        mapRequest.put("cryptedUserId", prefs.getString("cryptedUserId", null));
        if (courseSelected != null) {
            mapRequest.put("courseId", courseSelected.getCourseId());
        }

        // For STUDENT_DASH the logged-in user's own id is used; any other type needs
        // studentSelected to be set, or getStudentId throws a NullPointerException.
        if (AttendanceConstants.TYPE.STUDENT_DASH == type) {
            mapRequest.put("userId", prefs.getString("userId", null));
        } else {
            mapRequest.put("userId", studentSelected.getStudentId());
        }

        return mapRequest;
    }

    /**
     * Recibe la informacion y llena los TextViews con el resumen
     * de asistencia
     */
    public static void setData(HashMap<String, Object> adata) {
        // Writes to the static TextViews, so onCreateView must have run first; a null map leaves
        // them unchanged, and each of the four entries shows a dash when missing and otherwise its
        // string form, e.g. an attendedPercent of 85.5 shows as 85.5.
        if (adata != null) {
            if (adata.get("attendedPercent") == null) {
                percentAttendance.setText("-");
            } else {
                percentAttendance.setText("" + adata.get("attendedPercent"));
            }
            if (adata.get("attended") == null) {
                class_attended_numeric_text.setText("-");
            } else {
                class_attended_numeric_text.setText("" + adata.get("attended"));
            }
            if (adata.get("classes") == null) {
                class_performed_numeric_text.setText("-");
            } else {
                class_performed_numeric_text.setText("" + adata.get("classes"));
            }
            if (adata.get("totalClasses") == null) {
                class_total_numeric_text.setText("-");
            } else {
                class_total_numeric_text.setText("" + adata.get("totalClasses"));
            }
        }
    }

    private void loadEmptyData() {
        percentAttendance.setText("-");
        class_attended_numeric_text.setText("-");
        class_performed_numeric_text.setText("-");
        class_total_numeric_text.setText("-");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the cache on every resume so the action bar's last-update time and the
        // empty-list view follow the entry for key; a key never loaded gives the epoch date
        // Date(0) and a size of 0.
        FragmentMelralor.updateLastUpdate(AttendanceModel.getInstance().getLastUpdate(key), mActionBar);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, AttendanceModel.getInstance().getAttList(key).size());

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        isVisible = false;
    }

    /**
     * #######################################################################
     * Overrides
     * <p/>
     * #######################################################################
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

}
