/*
 * Hosts the survey screens in the main_container view and picks the first one from a role read
 * from the launching intent's extras: a role of "public" starts on SurveyCollaboratorFragment, any
 * other role on SurveyListFragment. One confirmation dialog builder is set up in onCreate and
 * reused by showAlert; accepting it finishes the activity and, for the public role, first clears
 * both survey model singletons. Back presses are routed by which fragment is in the container, and
 * onDestroy clears the models again for the public role.
 */
package com.melralor.mooestroudla.newsurvey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;
import com.melralor.mooestroudla.newsurvey.model.NewSurveyModel;
import com.melralor.mooestroudla.newsurvey.model.SurveyQuestionModel;

import java.util.HashMap;

public class NewSurveyActivity extends FragmentActivityMelralor {

    /**
     * Defaults to the empty string, so the equals checks below never see null when the extras lack
     * a role; any value other than "public" takes the survey list path.
     */
    public String role = "";

    public static Context context;
    public static AlertDialog.Builder alert;

    // -----------------------------------------------------------------------/
    // Create
    // -----------------------------------------------------------------------/

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        // Get bundle from activity
        Bundle b = getIntent().getExtras();
        // The extras carry a HashMap under this key whose "key" entry is the role string; without
        // that map or entry the role stays empty.
        if (b.containsKey("com.melralor.udla.content")) {

            HashMap<String, Object> map = (HashMap<String, Object>) b.get("com.melralor.udla.content");

            if (map != null && map.containsKey("key"))
                role = (String) map.get("key");
        }

        context = this;
        Fragment f = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The fragment is added only on a fresh start: after recreation the fragment manager
        // restores the previous one, so the new instance is left unused and an empty transaction
        // is committed.
        if (role.equals("public")) {
            f = new SurveyCollaboratorFragment();
            f.setArguments(b);
            if (savedInstanceState == null)
                fragmentTransaction.add(R.id.main_container, f);
            fragmentTransaction.commit();
            // Runs the commit at once, so the fragment is already in the container when onCreate
            // returns.
            fragmentManager.executePendingTransactions();
        } else {
            f = new SurveyListFragment();
            f.setArguments(b);
            if (savedInstanceState == null)
                fragmentTransaction.add(R.id.main_container, f);
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
        }

        String accept = getString(R.string.survey_accept);
        String cancel = getString(R.string.survey_cancel);

        // Built once and kept statically; each showAlert call sets a new message and shows a fresh
        // dialog from this same builder.
        alert = new AlertDialog.Builder(NewSurveyActivity.this);
        alert.setPositiveButton(accept, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // Only the public role discards the survey data before leaving; other roles keep
                // both models.
                if (role.equals("public")) {
                    removeModel();
                }
                finish();
            }

        });
        alert.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.dismiss();
            }
        });
        // If you press outside the dialog, don't execute nothing
        alert.setCancelable(false);

    }

    @Override
    protected void addToRemove() {
    }

    public void showAlert(String message) {

        alert.setMessage(message);
        alert.show();
    }

    @Override
    public void removeModel() {
        NewSurveyModel.getInstance().removeModel();
        SurveyQuestionModel.getInstance().removeModel();
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_container);

        // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole back stack, then
        // the static forceToRefresh flag on SurveyListFragment is raised.
        if (f instanceof SurveyResultFragment) {
            f.getActivity().getSupportFragmentManager()
                    .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            SurveyListFragment.forceToRefresh = true;
        } else if (f instanceof SurveyListFragment) {
            // Public users get a confirm dialog; the model is removed only if they confirm.
            if (role.equals("public")) {
                showAlert(getString(R.string.survey_dialogConfirmation));

            } else
                super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Clears the models before calling super, so the public role's survey data is dropped however
     * the activity ends, not only through the dialog.
     */
    @Override
    protected void onDestroy() {
        if(role.equals("public")){
            removeModel();
        }
        super.onDestroy();
    }
}
