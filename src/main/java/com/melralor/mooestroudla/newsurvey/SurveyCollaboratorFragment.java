/*
 * Collects a RUT from the user, checks it, stores it in shared preferences and sends it to the
 * server through a SurveyTask with a progress dialog. Views, the hosting activity, the arguments
 * bundle and the preferences are kept in static fields so the static navigation methods can move
 * on to the user-information screen or the survey list without an instance. onCreateView must call
 * init first, since init assigns the activity that the preferences lookup then uses.
 */
package com.melralor.mooestroudla.newsurvey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.RutEditText;

import java.util.HashMap;

public class SurveyCollaboratorFragment extends FragmentMelralor {
    /**
     * Static fields outlive the fragment instance; each new view creation overwrites them with the
     * current views, arguments and activity.
     */
    private static EditText mRut;
    private Button mSave;
    public static ProgressDialog mProgressDialog;
    private static NewSurveyActivity activity;
    public static Bundle mBundle;
    public static SharedPreferences user;
    public static SharedPreferences.Editor editor;

    /**
     * True from view creation or onResume until onPause, giving a static way to tell whether this
     * screen is in the foreground.
     */
    public static boolean visible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.survey_collaborator_info, container, false);
        visible = true;
        init(v);

        String message = getString(R.string.sending);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // Preferences file named after the package, private to the app; the editor is reused by
        // executeTask.
        user = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        editor = user.edit();

        return v;
    }

    @Override
    public void onPause() {
        visible = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        visible = true;
        super.onResume();
    }

    private void init(View v) {

        if (getActivity() instanceof NewSurveyActivity) {

            activity = (NewSurveyActivity) getActivity();
            activity.setTitle(getString(R.string.survey_collaborator_title));
            activity.setSubtitle(null);
        }

        mRut = (EditText) v.findViewById(R.id.user_information_rut_et);
        mSave = (Button) v.findViewById(R.id.user_information_save_button);

        // This "loading" dialog is replaced right after init returns by the "sending" dialog built
        // in onCreateView, which is the one handed to the task.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        mBundle = getArguments();

        // Listeners
        mSave.setOnClickListener(onSaveClick);
        mRut.addTextChangedListener(new RutEditText(mRut));

    }


    private View.OnClickListener onSaveClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            boolean isValid = true;

            // An empty or blank entry gets its own message and skips the length check; only input
            // passing both checks is sent.
            if (getRutCode().trim().equals("")) {

                Toast.makeText(getActivity(), R.string.survey_user_information_empty_information, Toast.LENGTH_SHORT).show();
                isValid = false;

            } else if (!validateRut(getRutCode())) {

                Toast.makeText(getActivity(), R.string.survey_user_information_invalid_rut, Toast.LENGTH_SHORT).show();
                isValid = false;
            }

            /** Send data if valid **/
            if (isValid) {

                executeTask();

            }
        }
    };


    private void executeTask(){
        SurveyTask task = new SurveyTask(getActivity());
        task.setForceRefresh(true);
        task.setProgressDialog(mProgressDialog);
        // The RUT is saved with a blocking commit before the request is sent, and goes to the
        // server in a map under the "rut" key, with forced refresh.
        editor.putString(SurveyConstants.KEY_RUT, getRutCode());
        editor.commit();

        HashMap<String, Object> map = new HashMap<>();
        map.put("rut", getRutCode());

        task.executeTask(Action.ACTION_COLLABORATOR_CLIENT, SurveyConstants.SURVEY_COLLABORATOR_CLIENTINFO, map);


    }

    private String getRutCode() {
        if (mRut != null) return mRut.getText().toString().trim();
        else return "";
    }

    /**
     * Only the length of the trimmed text is checked, 9 to 12 characters inclusive: "12.345.678-5"
     * has 12 and passes, "12345678" has 8 and is rejected.
     */
    private boolean validateRut(String codeRut) {

        return (codeRut.length() >= 9 && codeRut.length() <= 12);
    }

    /**
     * Pops the top back-stack entry, then replaces the container with the user-information
     * fragment tagged "USER_INFO" and carrying the saved arguments; executePendingTransactions
     * applies both at once. Does nothing when no activity has been stored yet.
     */
    public static void navigateToUserInfoFragment() {
        if (activity != null) {

            FragmentManager fm = activity.getSupportFragmentManager();
            fm.popBackStack();
            FragmentTransaction fr = fm.beginTransaction();

            Fragment f = new SurveyUserInformationFragment();
            f.setArguments(mBundle);

            fr.replace(R.id.main_container, f, "USER_INFO");
            fr.commit();
            fm.executePendingTransactions();
        }

    }

    public static void navigateToSurveyList() {
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            fm.popBackStack();
            FragmentTransaction fr = fm.beginTransaction();

            Fragment f = new SurveyListFragment();
            f.setArguments(mBundle);

            fr.replace(R.id.main_container, f, "SURVEY_LIST");
            fr.commit();
            fm.executePendingTransactions();
        }
    }

}
