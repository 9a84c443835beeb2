/*
 * Shows the academic summary already stored in HistoricalCourseModel at once, then starts a
 * HistoricalCourseTask for GET_GRADE. The task is handed the key, this fragment and a progress
 * dialog. onCreateView does all of this in order: it reads the key, builds the dialog, fills the
 * fields from the model, and starts the download without forcing a refresh. loadData is public so
 * the fields can be redrawn after the model changes. The request identifies the user with values
 * from the app's private SharedPreferences.
 */
package com.melralor.mooestroudla.historicalcourse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.historicalcourse.model.HistoricalCourseInfoVO;
import com.melralor.mooestroudla.historicalcourse.model.HistoricalCourseModel;
import com.melralor.mooestroudla.utils.Action;

import java.util.HashMap;

/**
 * The student's academic summary (career, average, progress...), kept in HistoricalCourseModel
 * under the key passed in the arguments and refreshed through HistoricalCourseTask GET_GRADE.
 */
public class HistoricalCourseDetailFragment extends FragmentMelralor {

    /**
     * Assigned to screenName in onCreate before super.onCreate, so the value is already set while
     * the base class's onCreate runs.
     */
    private static final String SCREEN_NAME = "HISTORICAL COURSE SUMMARY";

    /**
     * Model key from the "key" argument; with no arguments it stays null, and both the model
     * lookup and the task receive null.
     */
    private String key;
    /**
     * Kept so loadData can find the text views; loadData draws nothing while it is null.
     */
    private View view;
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.historical_course_detail_view_normal_p_style1, container, false);

        if (getArguments() != null) {
            key = getArguments().getString("key");
        }

        // A fresh dialog for each created view; not cancelable, so the back key does not dismiss
        // it while the task holds it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // loadData runs before the task, so the stored summary shows at once and the download is
        // not forced (forceRefresh false).
        loadData();
        executeTask(false);

        return view;
    }

    /**
     * Shows the summary stored for the key; fields stay empty until one has been downloaded.
     */
    public void loadData() {
        HistoricalCourseInfoVO info = HistoricalCourseModel.getInstance().getHistoricalCourseInfo(key);
        // Returns early in two cases: when no summary is stored for the key, and when the call
        // comes before onCreateView has inflated the view.
        if (info == null || view == null) {
            return;
        }
        setText(R.id.historical_summary_career, info.getCarrer());
        setText(R.id.historical_summary_average, info.getCarrerAverage());
        setText(R.id.historical_summary_student, info.getStudentName());
        setText(R.id.historical_summary_enrollment, info.getEnrollment());
        setText(R.id.historical_summary_approved, info.getApprovedCourses());
        setText(R.id.historical_summary_regimen, info.getRegimen());
        setText(R.id.historical_summary_faculty, info.getFaculty());
        setText(R.id.historical_summary_academic_progress, info.getAcademicProgress());
        setText(R.id.historical_summary_curriculum_progress, info.getCurriculumProgress());
        setText(R.id.historical_summary_campus, info.getCampus());
        setText(R.id.historical_summary_avance_malla, info.getAvanceMalla());
    }

    /**
     * Every id passed must be a TextView in this layout: a view of another type throws
     * ClassCastException, and a missing id throws NullPointerException.
     */
    private void setText(int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    private void executeTask(boolean forceRefresh) {
        // Preferences file named after the package; a value that was never stored is sent as null.
        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("userId", settings.getString("userId", null));
        parameters.put("userNC", settings.getString("userNC", null));
        parameters.put("roleId", settings.getString("profile", null));
        parameters.put("lang", "es");
        parameters.put("cryptedUserId", settings.getString("cryptedUserId", null));

        HistoricalCourseTask task = new HistoricalCourseTask(getActivity());
        task.setKey(key);
        task.setmProgressDialog(mProgressDialog);
        task.setHistoricalCourseDetailFragment(this);
        task.setForceRefresh(forceRefresh);
        // Unlike the list fragment, this request sends no "period" parameter.
        task.executeTask(Action.GET_GRADE, "academicInfoClient", parameters);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees this screen's name.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
