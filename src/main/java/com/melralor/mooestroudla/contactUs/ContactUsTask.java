/*
 * Fetches contact-us content and opens ContactUsActivity when it is ready. Callers set key and
 * forceRefresh, then call executeTask with GET_CONTACT_US. If a refresh for key is already marked
 * in progress and is not forced, only the waiting dialog is shown. If the data is stale or a
 * refresh is forced, the mashup call starts and key is marked as refreshing; otherwise the
 * activity opens at once on cached content. For GET_CONTACT_US, the response, error and
 * network-error callbacks each hide the dialog, clear key's refresh flag and persist the model.
 */
package com.melralor.mooestroudla.contactUs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.contactUs.model.ContactUsModel;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsTask extends MelralorTask
{
    private Action action;
    /**
     * Selects the ContactUsModel entry; it and forceRefresh must be set through the setters before
     * executeTask.
     */
    private String key;
    private boolean forceRefresh;

    public ContactUsTask(Context context)
    {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String mashupPath, HashMap<String, Object> data)
    {
        this.action = action;
        this.showError = true;
        this.forceToResponse = true;

        switch (action)
        {
            case GET_CONTACT_US:

                // Created non-cancelable; it becomes cancelable only in the branch that waits on a
                // refresh already running.
                this.dialog = new ProgressDialog(context);
                dialog.setCancelable(false);

                Date lastUpdate = ContactUsModel.getInstance().getLastUpdate(key);

                // Checked first, so a second request while one is pending starts no new call
                // unless forceRefresh is set.
                if (ContactUsModel.getInstance().getLastRefresh(key) && !forceRefresh)
                {
                    dialog.setCancelable(true);
                    showSwipeRefresh(true);
                }
                else if (isTimeToRefresh(lastUpdate) || forceRefresh)
                {
                    // The dialog and refreshing flag are set only when the call started; otherwise
                    // the dialog, never shown, is dismissed.
                    if (callMashup(mashupPath, data))
                    {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    }
                    else
                    {
                        showSwipeRefresh(false);
                    }
                }
                else
                {
                    // Data is recent enough and no refresh is forced, so the activity opens on
                    // cached content without a request or dialog.
                    loadACtivity();
                }
                break;
        }
        // Returns false on every path.
        return false;
    }

    private void loadACtivity()
    {
        Context c = getContext();
        Intent i = new Intent(c, ContactUsActivity.class);
        c.startActivity(i);
    }

    @Override
    public void mashupFinishedWithResponse(Object mashupResponse) throws MelralorException
    {
        super.mashupFinishedWithResponse(mashupResponse);

        Context context;
        String message;

        String status;
        JSONObject jsonResponse;

        if (this.response != null)
        {
            switch (action)
            {
                case GET_CONTACT_US:

                    try
                    {
                        // org.json's getJSONObject and getString throw JSONException on a missing
                        // key, which jumps to the catch; the cleanup after it still runs.
                        jsonResponse = this.response.getJSONObject("contactUsResponse");
                        String info = "";

                        if (jsonResponse != null)
                        {
                            status = jsonResponse.getString("status");

                            if (jsonResponse.has("information"))
                                info = this.getStringFromJSON(jsonResponse, "information", "");

                        }
                        else
                            status = "ERR";

                        // OK stores information, or an empty string when it is absent, and then
                        // opens the activity; NOK shows the server's message; any other status
                        // shows the default error.
                        switch (status)
                        {
                            case "OK":
                                this.persistData(info);
                                this.loadACtivity();
                                break;
                            case "NOK":
                                context = this.getContext();
                                message = this.getStringFromJSON(jsonResponse, "message", 
                                    context.getString(R.string.defaultError));
                                this.showToast(message);
                                break;
                            default:
                                this.showToast(this.getContext().getString(R.string.defaultError));
                                break;
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    // Runs for every GET_CONTACT_US response, whether parsed or not, so a later
                    // executeTask does not see a leftover in-progress flag.
                    this.showSwipeRefresh(false);
                    ContactUsModel.getInstance().setLastRefresh(key,false);
                    ContactUsModel.getInstance().persistData();

                    break;

            }
        }
        else if (Action.GET_CONTACT_US.equals(action))
        {
            this.showSwipeRefresh(false);
            ContactUsModel.getInstance().setLastRefresh(key,false);
            ContactUsModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException
    {
        super.mashupFinishedWithError(error);

        if (Action.GET_CONTACT_US.equals(action))
        {
            this.showSwipeRefresh(false);
            ContactUsModel.getInstance().setLastRefresh(key,false);
            ContactUsModel.getInstance().persistData();
        }

    }

    @Override
    public void mashupNetworkError(Object error) throws MelralorException
    {
        super.mashupNetworkError(error);

        if (Action.GET_CONTACT_US.equals(action))
        {
            this.showSwipeRefresh(false);
            ContactUsModel.getInstance().setLastRefresh(key,false);
            ContactUsModel.getInstance().persistData();
        }
    }

    private void showSwipeRefresh(boolean isShow)
    {
        if (isShow)
        {
            dialog.show();
        }
        else
        {
            dialog.dismiss();
        }
    }

    private void persistData(String info)
    {
        // Stores info under key and writes the model right away, before the activity that reads it
        // opens.
        ContactUsModel.getInstance().setContactUs(key, info);
        ContactUsModel.getInstance().persistData();
    }

    private void updateIsRefresh(boolean isRefresh)
    {
        // Changes memory only; the callbacks persist it when the request ends.
        ContactUsModel.getInstance().setLastRefresh(key, isRefresh);
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh)
    {
        this.forceRefresh = forceRefresh;
    }
}
