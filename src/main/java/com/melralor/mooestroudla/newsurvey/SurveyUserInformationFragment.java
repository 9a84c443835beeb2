/*
 * Collects the user's email, RUT and name, checks them, saves them to shared preferences and sends
 * them through a SurveyTask. A static dialog then takes a code of at least six characters and
 * sends it along with the saved RUT. onCreateView picks a layout from the "rut" argument, and init
 * binds the fields and the save listener. onCreateView then builds the progress dialog and the
 * preferences editor that both send methods use. Most state is static, so showValidateCode,
 * hideValidateCode and navigateToSurveyList can be called without an instance. They still rely on
 * onCreateView having run with a NewSurveyActivity host.
 */
package com.melralor.mooestroudla.newsurvey;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentMelralor;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.RutEditText;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SurveyUserInformationFragment extends FragmentMelralor {
    private static Bundle mBundle;
    private static NewSurveyActivity activity;
    public static ProgressDialog mProgressDialog;
    public static boolean visible;
    View view;
    public static SharedPreferences.Editor editor;
    public static SharedPreferences user;
    static AlertDialog dialogBuilder;
    private static EditText mEmail;
    private static EditText mRut;
    private static EditText mName;
    private Button mSave;
    /**
     * The checks run in order and stop at the first failure, each showing its own toast.
     * executeTask runs only when every check passes. The getters already trim, so a field holding
     * only spaces counts as empty.
     */
    private View.OnClickListener onSaveClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            boolean cont = true;
            // validate information

            if (getEmailId().trim().equals("") || getRutCode().trim().equals("")
                    || getName().trim().equals("")) {
                cont = false;
                Toast.makeText(getActivity(),
                        R.string.survey_user_information_empty_information, Toast.LENGTH_SHORT).show();
            } else if (getName().trim().equals("")) {
                cont = false;
                Toast.makeText(getActivity(),
                        R.string.survey_user_information_empty_information, Toast.LENGTH_SHORT)
                        .show();
            } else if (!validateEmail(getEmailId())) {
                cont = false;
                Toast.makeText(getActivity(),
                        R.string.survey_user_information_invalid_email,
                        Toast.LENGTH_SHORT).show();
            } else if (!validateRut(getRutCode())) {
                cont = false;
                Toast.makeText(getActivity(),
                        R.string.survey_user_information_invalid_rut,
                        Toast.LENGTH_SHORT).show();
            }


            if (cont)
                executeTask();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A non-null "rut" argument selects the RUT layout variant, and init later copies that
        // value into the RUT field.
        mBundle = getArguments();

        if(mBundle.getString("rut")!=null){
            view = inflater.inflate(R.layout.survey_personal_information_rut, container, false);
        }else{
            view = inflater.inflate(R.layout.survey_personal_information, container, false);
        }
        visible = true;
        // init builds a progress dialog with the loading message; the one created below replaces
        // it, so the tasks show the sending message.
        init(view);

        String loading = getString(R.string.sending);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(loading);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        // Needs activity, which init sets only when the host is a NewSurveyActivity. The
        // preferences file is named after the package, and executeTask writes through the shared
        // editor.
        user = SurveyUserInformationFragment.activity.getSharedPreferences(
                SurveyUserInformationFragment.activity.getPackageName(), Context.MODE_PRIVATE);
        editor = user.edit();

        return view;
    }

    /**
     * Builds a new AlertDialog on every call, so the code field always starts empty. The error
     * label starts hidden and is hidden again on any edit to the code.
     */
    private static void initDialog() {

        dialogBuilder = new AlertDialog.Builder(activity).create();
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.validate_survey_code_dialog, null);


        final EditText editText = (EditText) dialogView.findViewById(R.id.edt_comment);
        editText.setText("");
        final Button submitButton = (Button) dialogView.findViewById(R.id.buttonSubmit);
        final Button cancelButton = (Button) dialogView.findViewById(R.id.buttonCancel);
        final TextView validation = (TextView) dialogView.findViewById(R.id.validation_code);
        validation.setVisibility(View.GONE);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (validation.getVisibility() == View.VISIBLE) {
                    validation.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        cancelButton.setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
            }
        });

        submitButton.setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                // With "12345" the label is shown; with "123456" the code is sent. The dialog
                // stays open in both cases and only cancel or hideValidateCode closes it.
                if (editText.getText().length() >= 6) {
                    validation.setVisibility(View.GONE);
                    executeVaildateTask(editText.getText().toString());
                } else {
                    validation.setVisibility(View.VISIBLE);
                }

            }
        });
        dialogBuilder.setView(dialogView);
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

    /**
     * Rebuilds the dialog before showing it, using the static activity captured by init.
     */
    public static void showValidateCode() {


        initDialog();
        if (dialogBuilder != null)
            dialogBuilder.show();
    }

    /**
     * The null check covers calls made before any dialog has been built.
     */
    public static void hideValidateCode() {
        if (dialogBuilder != null)
            dialogBuilder.dismiss();
    }

    /**
     * Points the static field references at this view, so the static methods work on the most
     * recently created instance's fields.
     */
    private void init(View view) {
        if (getActivity() instanceof NewSurveyActivity) {
            SurveyUserInformationFragment.activity = (NewSurveyActivity) getActivity();
            SurveyUserInformationFragment.activity.setTitle(getString(R.string.survey_user_information_title));
            SurveyUserInformationFragment.activity.setSubtitle(null);
        }

        mEmail = (EditText) view.findViewById(R.id.user_information_email_et);
        mRut = (EditText) view.findViewById(R.id.user_information_rut_et);
        mName = (EditText) view.findViewById(R.id.user_information_name_et);



        mSave = (Button) view.findViewById(R.id.user_information_save_button);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        mSave.setOnClickListener(onSaveClick);
        // RutEditText watches edits to the RUT field; the prefill below passes through it too.
        mRut.addTextChangedListener(new RutEditText(mRut));

        mBundle = getArguments();
        if(mBundle.getString("rut")!=null){
            mRut.setText(mBundle.getString("rut"));
        }


    }

    /**
     * The three values are committed synchronously before the task starts, so executeVaildateTask
     * can later read "survey_rut". The server parameters use the keys "rut", "email" and "nombre".
     */
    private void executeTask() {

        SurveyTask task = new SurveyTask(getActivity());
        task.setForceRefresh(true);
        task.setProgressDialog(mProgressDialog);
        editor.putString("survey_rut",getRutCode());
        editor.putString("survey_emailId",getEmailId());
        editor.putString("survey_name",getName());
        editor.commit();

        HashMap<String, Object> params = new HashMap<>();
        params.put("rut", getRutCode());
        params.put("email", getEmailId());
        params.put("nombre", getName());
        task.executeTask(Action.ACTION_SEND_PERSONAL_INFORMATION, "CovidPublicSendCode", params);
    }

    private String getEmailId() {

        return mEmail != null ? mEmail.getText().toString().trim() : "";
    }

    private String getRutCode() {

        return mRut != null ? mRut.getText().toString().trim() : "";
    }

    private String getName() {

        return mName != null ? mName.getText().toString().trim() : "";
    }

    /**
     * Static so the dialog's submit handler can call it. It sends the typed code with the RUT
     * saved by executeTask, or an empty string if none was saved.
     */
    private static void executeVaildateTask(String code) {

        SurveyTask task = new SurveyTask(activity);
        task.setForceRefresh(true);
        task.setProgressDialog(mProgressDialog);
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("rut", user.getString("survey_rut",""));
        task.executeTask(Action.ACTION_VALIDATE_CODE, "CovidPublicValidateCode", params);
    }

    private boolean validateEmail(String email) {

        // The pattern needs a local part, "@", a domain part, a dot and a run of ASCII letters.
        // Both character classes also list accented letters. matches() requires the whole string
        // to fit.
        final String EMAIL_PATTERN = "\\b[a-zA-Z0-9._%$+-àáâäæãåāśšłžźżçćčñńèéêëēėęÿûüùúūîïíīįìôöòóœøōõÀÁÂÄÆÃÅĀŚŠŁŽŹŻÇĆČÑŃÈÉÊËĒĖĘŸÛÜÙÚŪÎÏÍĪĮÌÔÖÒÓŒØŌÕ]+@[a-zA-Z0-9.-àáâäæãåāśšłžźżçćčñńèéêëēėęÿûüùúūîïíīįìôöòóœøōõÀÁÂÄÆÃÅĀŚŠŁŽŹŻÇĆČÑŃÈÉÊËĒĖĘŸÛÜÙÚŪÎÏÍĪĮÌÔÖÒÓŒØŌÕ]+\\.[a-zA-Z]+\\b";

        // A null or empty email fails without compiling the pattern.
        if (email != null && !email.equals("")) {
            Pattern pattern = Pattern.compile(EMAIL_PATTERN);
            Matcher matcher = pattern.matcher(email);
            return matcher.matches();
        } else {
            return false;
        }
    }

    private boolean validateRut(String rut) {
        // For example, "12.345.678-9" has 12 characters and passes, while "1234567" has 7 and
        // fails.
        return rut.length() >= 9 && rut.length() <= 12;
    }


    /**
     * Pops the top back stack entry, then replaces main_container with a SurveyListFragment tagged
     * "SURVEY_LIST" that receives the same arguments. executePendingTransactions applies this at
     * once. It does nothing while activity is null.
     */
    public static void navigateToSurveyList() {
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            fm.popBackStack();

            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = new SurveyListFragment();
            fragment.setArguments(mBundle);
            ft.replace(R.id.main_container, fragment, "SURVEY_LIST");
            ft.commit();
            fm.executePendingTransactions();
        }
    }
}
