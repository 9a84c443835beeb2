/*
 * Base class for tasks that call a named remote mashup through a Zubron client and get the outcome
 * back through their own callback methods. callMashup shows the optional progress dialog, checks
 * connectivity, sets the user name from the app's private preferences and passes this object as
 * the callback. The error callbacks dismiss the dialog and show a toast when showError is set; the
 * success callback dismisses it only when it parses the reply. Mashup and push-registration
 * replies are parsed into the shared response field, which is null whenever parsing fails or is
 * skipped, and subclasses provide executeTask.
 */
package com.melralor.mooestroudla.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.Constants;
import com.melralor.zubron.ZubronFactory;
import com.melralor.zubron.api.Zubron;
import com.melralor.zubron.api.ZubronMashupResponse;
import com.melralor.zubron.api.ZubronPushResponse;
import com.melralor.zubron.exception.MelralorException;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MelralorTask implements ZubronMashupResponse, IMelralorTask, ZubronPushResponse {

    private static final String TAG = MelralorTask.class.getSimpleName();
    /**
     * Gates the log calls guarded by it; being static, it applies to every instance at once.
     */
    private static boolean LOG = true;
    /**
     * Used with String.matches, which must match the whole value, so in effect only a value of
     * exactly "{}" matches; the lookahead then sees only the end of input.
     */
    private static final String emptyField = "\\{\\}(?=(?:[^\"\\\\]*(?:\\.|\"(?:[^\"\\\\]*\\.)*[^\"\\\\]*\"))*[^\"]*$)";

    protected ProgressDialog dialog;
    protected JSONObject response;
    /**
     * Defaults to false, so showToast shows nothing, including the network and error messages,
     * until a subclass sets it.
     */
    protected boolean showError = false;
    /**
     * When true, mashupFinishedWithResponse parses the reply even if the stored login flag is
     * false.
     */
    protected boolean forceToResponse = false;
    protected Context context;
    protected Zubron zubron;

    public MelralorTask(@NonNull Context context) {
        this.context = context;
       // One client per task instance; every mashup call made by this task goes through it.
       zubron = ZubronFactory.createZubron(context, "YOUR_APP_ID",
               "YOUR_APP_SECRET", "https://api.example", "0.9");
    }

    /**
     * Returns false without calling when there is no network; the loading dialog is shown before
     * that check and is dismissed on this path.
     */
    protected boolean callMashup(@NonNull String mashupName, @NonNull HashMap<String, Object> data) {
        if (LOG) Log.v(TAG, "callMashup() " + mashupName + " - " + data);
        if (dialog != null) {
            dialog.setMessage(getContext().getString(R.string.loading));
            dialog.show();
        }
        if (isConnectedToInternet()) {

            // The user name is read again on each call, so a later change to userNC is picked up;
            // an unset key sends an empty name.
            SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            zubron.setMashupUserName(sharedPreferences.getString("userNC", ""));
            // Passing this routes the result to mashupFinishedWithResponse,
            // mashupFinishedWithError or mashupNetworkError; returning true means only that the
            // call was issued, not that it succeeded.
            zubron.callMashup(mashupName, data, this);
            return true;
        } else {
            dismissDialog();
            showToast(context.getString(R.string.networkError));
            return false;
        }
    }

    protected boolean isTimeToRefresh(@NonNull Date lastDate) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        // Compares the milliseconds elapsed since lastDate, from Date.getTime, with the long
        // stored under secondsToRefreshList, or the constant default when that key is unset; equal
        // values give false.
        return new Date().getTime() - lastDate.getTime() > sharedPreferences.getLong("secondsToRefreshList",
                Constants.DEFAULT_SECONDS_TO_REFRESH_LIST);
    }

    @Override
    public void mashupFinishedWithResponse(@NonNull Object object) throws MelralorException {
        if (LOG) Log.v(TAG, "mashupFinishedWithResponse()");
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        // The reply is parsed only when the stored login flag is set or forceToResponse is true;
        // otherwise response is cleared and the dialog is left as it is.
        if (sharedPreferences.getBoolean("login", false) || forceToResponse) {
            response = null;
            try {
                // Expects a top-level object holding a "response" object; if either is missing or
                // the text is not JSON, the exception is printed and response stays null.
                response = new JSONObject(object.toString()).getJSONObject("response");
                if (LOG) Log.v(TAG, "RESPONSE MASHUP: " + response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dismissDialog();
        } else {
            response = null;
        }
    }

    @Override
    public void mashupFinishedWithError(@NonNull Object object) throws MelralorException {
        if (LOG) Log.e(TAG, "mashupFinishedWithError()");
        dismissDialog();
        showToast(context.getString(R.string.defaultError));
    }

    @Override
    public void mashupNetworkError(@NonNull Object object) throws MelralorException {
        if (LOG) Log.e(TAG, "mashupNetworkError()");
        dismissDialog();
        showToast(context.getString(R.string.networkError));
    }

    protected String getStringFromJSON(@NonNull JSONObject jsonObject, @NonNull String key, @NonNull String defaultValue) {
        String ret = defaultValue;
        try {
            // getString returns any value as text, so a nested empty object arrives as "{}" and is
            // replaced by defaultValue below; a missing key also yields defaultValue.
            ret = jsonObject.getString(key);
            // An empty JSON object "{}" counts as a missing value
            if (ret.matches(emptyField)) ret = defaultValue;
        } catch (JSONException e) {
            Log.e(TAG, "Cannot find the key = " + key);
        }
        return ret;
    }

    protected void showToast(@NonNull String text) {
        if (showError) Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public boolean isConnectedToInternet() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A link that is still connecting also counts, so a call may be issued before the network
        // is fully usable.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public Context getContext() {
        return context;
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void registrationResponse(Object o) throws MelralorException {
        if(LOG) Log.v(TAG, "registrationResponse() : " + o);
        response = null;
        try {
            // Same parsing as the mashup reply but without the login check or dialog dismissal; a
            // parse failure leaves response null.
            response = new JSONObject(o.toString()).getJSONObject("response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registrationError(Object o) throws MelralorException {
        if(LOG) Log.v(TAG, "registrationError() : " + o);
    }

    @Override
    public void registrationNetworkError(Object o) throws MelralorException {
        if(LOG) Log.v(TAG, "registrationNetworkError() : " + o);
    }

    @Override
    public abstract boolean executeTask(Action action, String layoutName, HashMap<String, Object> o);
}
