/*
 * Runs one of two service calls through the MelralorTask base and handles the reply: signing in
 * with credentials, or fetching the how-to-login help text. executeTask records the action and
 * calls doLogin or doHowToLogin, which hand the call to callMashup. When the reply arrives,
 * mashupFinishedWithResponse switches on that stored action, so executeTask must come first. A
 * successful login saves the session fields to shared preferences, then starts a HomeTask for the
 * welcome popup list and lends it this task's progress dialog. Failures and NOK replies end in a
 * toast.
 */
package com.melralor.mooestroudla.publicinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.MelralorApp;
import com.melralor.mooestroudla.home.HomeTask;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.JsonParser;
import com.melralor.mooestroudla.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends MelralorTask {

    private String username;
    private String password;
    private Action action;
    /**
     * Built here but only handed to the follow-up HomeTask after a successful login.
     */
    private ProgressDialog mProgressDialog;

    public LoginTask(Context context, boolean showNotConnection) {
        super(context);
        // The inherited dialog is created only when showNotConnection is true; doLogin and
        // doHowToLogin dismiss it when callMashup fails.
        if (showNotConnection) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
        }

        String loading = context.getString(R.string.loading);
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(loading);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
    }

    public boolean doLogin(String method, HashMap<String, Object> parameters) {

        // Kept because they are saved to preferences when the login reply is OK.
        username = (String) parameters.get("username");
        password = (String) parameters.get("password");

        // When callMashup returns false the dialog is dismissed; the result is not passed on,
        // since executeTask always returns false.
        if (callMashup(method, parameters)) {
            return true;
        } else {
            dialog.dismiss();
            return false;
        }
    }
    
    public boolean doHowToLogin(String method, HashMap<String, Object> parameters) {
    	if (callMashup(method, parameters)) {
    		return true;
    	} else {
    		dialog.dismiss();
    		return false;
    	}
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        // The base handler runs first; the branches below then read the inherited response field.
        super.mashupFinishedWithResponse(response);

        // action is the one stored by executeTask for this task.
        switch (action) {
            case HOW_TO_LOGIN:

                try {
                    // getJSONObject throws when the key is missing, which ends in the catch below
                    // with only a stack trace and no toast.
                    JSONObject loginResponse = this.response.getJSONObject(LoginConstants.HELP_RESPONSE);
                    if (loginResponse != null) {

                        String status = loginResponse.getString("status");

                        // OK shows the help, NOK shows the server's message, and any other status
                        // shows the generic error.
                        switch (status) {

                            case "OK":

                                String information = loginResponse.getString(LoginConstants.INFORMATION);

                                // Stored before the fragment is created, because
                                // HowToLoginFragment reads it in onCreateView.
                                MelralorApp.getHowtologinvo().setInformation(information);

                                Activity context = (Activity) getContext();

                                // Only a FragmentActivity can host the support fragment; in other
                                // contexts the text is stored but not shown.
                                if (context instanceof FragmentActivity) {
                                    FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                                    FragmentTransaction ft = fm.beginTransaction();
                                    ft.replace(R.id.main_container, new HowToLoginFragment());
                                    ft.addToBackStack(null);
                                    ft.commit();
                                    // Runs the replacement now instead of waiting for the next
                                    // main-loop pass.
                                    fm.executePendingTransactions();
                                }


                                break;
                            case "NOK":
                                String message = loginResponse.getString("message");
                                showToast(message);
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case LOGIN:

                try {
                    JSONObject loginResponse = this.response.getJSONObject(LoginConstants.LOGIN_RESPONSE);
                    if (loginResponse != null) {

                        String status = loginResponse.getString("status");

                        switch (status) {

                            case "OK":

                                // Each field is read with its own third argument, such as
                                // "NOMOODLE" for userToken and "-" for email.
                                String roleId = getStringFromJSON(loginResponse, "roleId", "");
                                String userToken = getStringFromJSON(loginResponse, "userToken", "NOMOODLE");
                                String name = getStringFromJSON(loginResponse, "name", "");
                                String id = getStringFromJSON(loginResponse, "userId", "");
                                String userNC = getStringFromJSON(loginResponse, "userNC", "");
                                String profile = getStringFromJSON(loginResponse, "profile", "");
                                // Both this and the next line read the "period" key, so
                                // "fullYearPeriod" and "period" are saved with the same value.
                                String fullYearPeriod = getStringFromJSON(loginResponse, "period", "");
                                String period = getStringFromJSON(loginResponse, "period", "");
                                String email = getStringFromJSON(loginResponse, "email", "-");
                                String year = getStringFromJSON(loginResponse, "year", "");
                                String careerDisplay = getStringFromJSON(loginResponse, LoginConstants.CAREER_DISPLAY, "");

                                String roleDisplay = getStringFromJSON(loginResponse, LoginConstants.ROLE_DISPLAY, "");

                                // True only for the exact profile value "multiprofile".
                                boolean isMultiprofile = profile.equals("multiprofile");

                                Context activity = getContext();
                                SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(),
                                        Context.MODE_PRIVATE);
                                Editor editor = prefs.edit();

                                // All session fields go into one editor; nothing is written until
                                // the commit below.
                                editor.putBoolean("login", true);
                                editor.putString("roleId", roleId);
                                editor.putString("name", name);
                                editor.putString("userToken", userToken);
                                editor.putString("userId", id);
                                editor.putString("userNC", userNC);
                                editor.putString("profile", profile);
                                editor.putString("username", username);
                                editor.putString("password", password);
                                editor.putBoolean("isMultiprofile", isMultiprofile);
                                // Login time is stored as milliseconds since the epoch.
                                editor.putLong("dailyLogin", new Date().getTime());
                                editor.putString("period", period);
                                editor.putString("fullYearPeriod", fullYearPeriod);
                                editor.putString("email", email);
                                editor.putString("year", year);
                                editor.putString("careerDisplay", careerDisplay);
                                editor.putString("roleDisplay", roleDisplay);

                                // The moreData object is saved as JSON text, and cryptedUserId is
                                // taken from it.
                                JSONObject moreData = JsonParser.getJSONObject(loginResponse.toString(), "moreData");

                                editor.putString("moreData", moreData.toString());

                                String cryptedUserId = getStringFromJSON(moreData, "cryptedUserId", "");

                                editor.putString("cryptedUserId", cryptedUserId);

                                // commit writes synchronously before executeTask, which reads
                                // userId back from these preferences.
                                editor.commit();
                                executeTask();
                                break;
                            case "NOK":
                                String message = loginResponse.getString("message");
                                showToast(message);
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        // Any failed call shows the generic error; dialog may be null when the task was built with
        // showNotConnection false.
        showToast(getContext().getString(R.string.defaultError));
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean executeTask(Action action, String method, HashMap<String, Object> parameters) {

        // Saved so the response callback knows which reply format to parse.
        this.action = action;
        forceToResponse = true;

        switch (action) {

            case LOGIN:
                showError = true;
                doLogin(method, parameters);
                break;
            case HOW_TO_LOGIN:
                showError = true;
                doHowToLogin(method, parameters);
                break;
        }

        // Always false, whatever doLogin or doHowToLogin returned.
        return false;
    }

    /**
     * Follow-up after a saved login: sends the stored userId (null if absent) to
     * GetPopUplistClientV2 through a HomeTask keyed "WELCOME_POPUP", which reuses this task's
     * progress dialog.
     */
    private void executeTask() {

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        String userId = prefs.getString("userId", null);
        parameters.put("userId", userId);

        HomeTask homeTask = new HomeTask(context);
        homeTask.setKey("WELCOME_POPUP");
        homeTask.setmProgressDialog(mProgressDialog);

        homeTask.executeTask(Action.GET_POPUP_LIST, "GetPopUplistClientV2", parameters);
    }
}
