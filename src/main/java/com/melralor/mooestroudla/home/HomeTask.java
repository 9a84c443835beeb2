/*
 * Runs one of three server calls through MelralorTask's callMashup and handles the reply according
 * to the Action that executeTask saved. Callers configure the task with setters before
 * executeTask: MULTIPROFILE needs the picker fragment plus the role and profile to save, and
 * GET_POPUP_LIST uses the key and an optional progress dialog. A successful reply is unwrapped
 * from its "response" object, and its status string decides whether results go to
 * SharedPreferences or PopupModel, or a toast is shown. The error callbacks dismiss the progress
 * dialog that belongs to the active flow.
 */
package com.melralor.mooestroudla.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;
import com.melralor.mooestroudla.home.model.PopupModel;
import com.melralor.mooestroudla.home.model.PopupVO;
import com.melralor.mooestroudla.publicinfo.PublicInfoActivity;
import com.melralor.mooestroudla.publicinfo.WelcomeActivity;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTask extends MelralorTask{


    /**
     * The picker that started a MULTIPROFILE call: its static progress dialog is shown and
     * dismissed here, and its loadDashboard is called on success.
     */
    private LoginMultiprofileFragment loginMultiprofileFragment;
    /**
     * roleId and profile are saved to preferences only after a MULTIPROFILE reply with status OK.
     */
    private String roleId;
    private String profile;
    /**
     * Key under which a GET_POPUP_LIST result is stored in PopupModel.
     */
    private String key;
    /**
     * Set by executeTask and read by every callback, so one task instance carries one call at a
     * time.
     */
    private Action action;
    private HomeActivity homeActivity;
    /**
     * Optional dialog for GET_POPUP_LIST; each use is guarded by a null check.
     */
    private ProgressDialog mProgressDialog;

    public HomeTask(Context context) {
        super(context);
    }


    @Override
    public boolean executeTask(Action action, String method, HashMap<String, Object> params) {

        this.action = action;
        // Never reassigned, so the method returns false for every action and callers learn the
        // outcome through the mashup callbacks.
        boolean result = false;

        switch (action) {

            case MULTIPROFILE:
                showError = true;
                // The picker's dialog is shown only when callMashup reports that the call started.
                if( callMashup(method, params) ) {
                    loginMultiprofileFragment.mProgressDialog.show();
                }
                break;

            case DAILY_LOGIN:
                // When offline no call is made, so no callback runs and the stored timestamp stays
                // unchanged.
                if( isConnectedToInternet() ) {
                    callMashup(method, params);
                }
                break;

            case GET_POPUP_LIST:
                if( mProgressDialog != null ) {
                    mProgressDialog.show();
                }
                callMashup(method, params);
                break;

        }


        return result;
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        JSONObject loginMultiprofileResult = null;
        // Cleared before parsing so an earlier reply is never reused; text that is not JSON with a
        // "response" object leaves it null and skips all handling below.
        response = null;

        try {
            response = new JSONObject(result.toString()).getJSONObject("response");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if ( response != null) {
            // Stays "ERR" unless a status is read, which leads to the generic error toast.
            String resultStatus = "ERR";

            switch( action ) {

                case MULTIPROFILE:

                    if( getLoginMultiprofileFragment().mProgressDialog != null ) {
                        getLoginMultiprofileFragment().mProgressDialog.dismiss();
                    }

                    try {
                        // getJSONObject throws when the key is missing, and the catch below only
                        // logs it, so no toast appears in that case.
                        loginMultiprofileResult = response.getJSONObject(HomeConstants.LOGIN_MULTIPROFILE_RESPONSE);

                        if (loginMultiprofileResult != null) {
                            resultStatus = loginMultiprofileResult.getString("status");
                        }

                        switch (resultStatus) {
                            case "OK":
                                // commit writes synchronously, so the new roleId is stored before
                                // loadDashboard starts a HomeActivity that reads it in onCreate.
                                SharedPreferences userData = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                                SharedPreferences.Editor userDataEditor = userData.edit();
                                userDataEditor.putString("userToken", loginMultiprofileResult.getString("userToken"));
                                userDataEditor.putString("roleId", getRoleId());
                                userDataEditor.putString("profile", getProfile());
                                userDataEditor.commit();

                                getLoginMultiprofileFragment().loadDashboard();
                                break;

                            case "NOK":
                                showToast(loginMultiprofileResult.getString("message"));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                // A status other than OK or NOK changes nothing.
                case DAILY_LOGIN:
                    JSONObject loginResult = null;
                    try {
                        loginResult = response.getJSONObject("loginResponse");
                        String status = loginResult.getString("status");

                        SharedPreferences userData = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                        SharedPreferences.Editor userDataEditor = userData.edit();

                        switch (status){

                            case "OK":

                                userDataEditor.putLong("dailyLogin", new Date().getTime());
                                // Each field is overwritten from the reply, with the currently
                                // stored value passed as the fallback argument for when the reply
                                // lacks it.
                                userDataEditor.putString("roleId", getStringFromJSON(loginResult, "roleId", userData.getString("roleId", "")));
                                userDataEditor.putString("name", getStringFromJSON(loginResult, "name", userData.getString("name", "")));
                                userDataEditor.putString("userToken", getStringFromJSON(loginResult, "userToken", userData.getString("userToken", "")));
                                userDataEditor.putString("userId", getStringFromJSON(loginResult, "userId", userData.getString("userId", "")));
                                userDataEditor.putString("userNC", getStringFromJSON(loginResult, "userNC", userData.getString("userNC", "")));
                                userDataEditor.putString("period", getStringFromJSON(loginResult, "period", userData.getString("period", "")));
                                // The fallback for fullYearPeriod reads the stored period entry.
                                userDataEditor.putString("fullYearPeriod", getStringFromJSON(loginResult, "fullYearPeriod", userData.getString("period", "")));
                                userDataEditor.putString("year", getStringFromJSON(loginResult, "year", userData.getString("year", "")));
                                userDataEditor.putString("email", getStringFromJSON(loginResult, "email", userData.getString("email", "")));
                                userDataEditor.commit();

                                break;

                            // Resets the session to fixed guest placeholder values and records the
                            // current time as dailyLogin, so the check does not fire again right
                            // away.
                            case "NOK":
                                userDataEditor.putBoolean("login", false);
                                userDataEditor.putBoolean("isMultiprofile", false);
                                userDataEditor.putBoolean("isRegister", false);
                                userDataEditor.putString("numMaxList", "20");
                                userDataEditor.putString("roleId", "minidash");
                                userDataEditor.putString("name", "");
                                userDataEditor.putString("userToken", "NOMOODLE");
                                userDataEditor.putString("userId", "minidash");
                                userDataEditor.putString("userNC", "minidash");
                                userDataEditor.putString("profile", "minidash");
                                userDataEditor.putString("username", "");
                                userDataEditor.putString("password", "");
                                userDataEditor.putLong("dailyLogin", new Date().getTime());
                                userDataEditor.putString("period", "");
                                userDataEditor.putString("fullYearPeriod", "");
                                userDataEditor.putString("email", "");
                                userDataEditor.putString("year", "");
                                userDataEditor.putBoolean("showAlertDaily", true);
                                userDataEditor.commit();
                                // The cast requires the task's context to be an Activity;
                                // HomeActivity passes itself. PublicInfoActivity opens only while
                                // FragmentActivityMelralor.isVisible is true, but the current
                                // activity finishes either way.
                                HomeActivity.removeAllModels();
                                Intent i = new Intent(getContext(), PublicInfoActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                ((Activity) getContext()).finish();
                                if (FragmentActivityMelralor.isVisible) {
                                    getContext().startActivity(i);
                                }
                                break;

                        }

                    } catch ( JSONException ex ) {
                        ex.printStackTrace();
                    }

                    break;
                case GET_POPUP_LIST:

                    if( mProgressDialog != null ) {
                        mProgressDialog.dismiss();
                    }

                    try {

                        JSONObject getPopupListResponse = response.getJSONObject(
                                "PopupGetListResponse");
                        // Empty by default, so a reply without a status reaches the generic error
                        // toast.
                        String status = "";
                        JSONArray popupListArray = null;

                        if( getPopupListResponse != null ) {
                            status = getPopupListResponse.getString("status");
                            popupListArray = getPopupListResponse.getJSONArray("popup_list");
                        }

                        switch( status ) {

                            case "OK":
                                // On OK the list replaces whatever PopupModel held under key and
                                // is then persisted.
                                List<PopupVO> popupList = getPopupList(popupListArray);
                                PopupModel.getInstance().setPopupList(key, popupList);
                                PopupModel.getInstance().persistData();
                                break;

                            case "NOK":
                                showToast(getPopupListResponse.getString("message"));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after every outcome, including error statuses: HomeActivity is started,
                    // and both WelcomeActivity and the current activity are finished. Any
                    // exception here is ignored.
                    try {
                        Context context = getContext();
                        Intent intent = new Intent(context, HomeActivity.class);
                        context.startActivity(intent);
                        WelcomeActivity.finishActivity();
                        ((Activity) getContext()).finish();
                    } catch ( Exception ex ) {
                        // Do nothing
                    }

            }
        }
    }

    /**
     * Builds one PopupVO per array element, reading image_mobile and source_link with "" as the
     * fallback. For example, two objects give two VOs in array order. An element that is not an
     * object is logged, jsonPart stays null, and a VO is still added for it. A null or empty array
     * gives an empty list.
     */
    private List<PopupVO> getPopupList(JSONArray popupListArray) {

        List<PopupVO> popupList = new ArrayList<>();

        if( popupListArray != null && popupListArray.length() > 0 ) {

            for ( int i = 0 ; i < popupListArray.length() ; i++ ) {
                PopupVO popupVO = new PopupVO();
                JSONObject jsonPart = null;

                try {
                    jsonPart = popupListArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                popupVO.setImageUrl(getStringFromJSON(jsonPart, "image_mobile", ""));
                popupVO.setSourceUrl(getStringFromJSON(jsonPart, "source_link", ""));
                popupList.add(popupVO);
            }

        }

        return popupList;

    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        super.mashupNetworkError(result);
        // Both login flows own a dialog to dismiss on failure: the profile picker's, and the
        // login's for the popup list fetched right after it.
        if( Action.MULTIPROFILE == action ) {
            loginMultiprofileFragment.mProgressDialog.dismiss();
        } else if( Action.GET_POPUP_LIST == action && mProgressDialog != null ) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        // Mirrors the network-error handling so that a server-side failure also clears the active
        // flow's dialog.
        super.mashupFinishedWithError(result);
        if( Action.MULTIPROFILE == action ) {
            loginMultiprofileFragment.mProgressDialog.dismiss();
        } else if( Action.GET_POPUP_LIST == action && mProgressDialog != null ) {
            mProgressDialog.dismiss();
        }
    }

    public LoginMultiprofileFragment getLoginMultiprofileFragment() {
        return loginMultiprofileFragment;
    }

    public void setLoginMultiprofileFragment(LoginMultiprofileFragment loginMultiprofileFragment) {
        this.loginMultiprofileFragment = loginMultiprofileFragment;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    public void setHomeActivity(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

}
