/*
 * Sends a scanned QR code to a backend call on behalf of the reader screen and reacts to the
 * answer. The reader creates the task, calls setActivity, then calls executeTask and waits. For
 * the QR action, the response, network-error and error callbacks dismiss the reader's shared
 * static progress dialog and clear its static isRead flag so scanning can resume. A parsed
 * response builds an intent to the home screen carrying the message and subscription flag, sets it
 * as the activity result and finishes the activity.
 */
package com.melralor.mooestroudla.qr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.home.HomeActivity;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QR Task.
 */
public class QRTastk extends MelralorTask {

    /**
     * Stored by executeTask so the asynchronous callbacks know which request they answer; they act
     * only when it is QR.
     */
    private Action action;
    /**
     * Screen that receives the result and is finished or has its preview restarted; setActivity
     * must be called before any callback arrives.
     */
    private Activity activity;


    public QRTastk(Context context) {
        super(context);
    }

    /**
     * Only Action.QR starts the call, with key as the service name and params as its arguments;
     * other actions do nothing. Returns false in every case.
     */
    @Override
    public boolean executeTask(Action action, String key, HashMap<String, Object> params) {
        this.action = action;
        switch (action) {
            case QR:
                callMashup(key, params);
                break;
            default:
                break;

        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        // this.response is read right after the superclass call, so that call decides whether
        // anything below runs.
        super.mashupFinishedWithResponse(response);

        if (this.response != null) {
            switch (this.action) {
                case QR:
                    // The dialog and latch are released before parsing, so they are reset even if
                    // a field is missing and a JSONException is thrown.
                    QrActivity.mProgressDialog.dismiss();
                    QrActivity.isRead = false;
                    try {
                        JSONObject eventJsonObject = this.response.getJSONObject("eventSubResponse");
                        // Defaults for a null event object: status ERR falls to the default branch
                        // and shows the generic error toast.
                        String status = "ERR";
                        String message = "";
                        String isSubscribedStr = "";

                        if (eventJsonObject != null) {
                            status = eventJsonObject.getString("status");
                            message = eventJsonObject.getString("message");
                            // A missing subscribed key becomes the string false; the value is
                            // passed on as a string, not a boolean.
                            isSubscribedStr = eventJsonObject.has("subscribed") ?
                                    eventJsonObject.getString("subscribed") : "false";
                        }
                        switch (status) {
                            case "OK":
                                String url = this.getStringFromJSON(eventJsonObject, "url", null);
                                if (url != null && !url.startsWith("https://")
                                        && !url.startsWith("http://")) {
                                    url = "http://" + url;
                                }
                                break;
                            case "NOK":
                                // NOK shows the server's message, or the generic error text when
                                // the message key is absent.
                                this.showToast(this.getStringFromJSON(eventJsonObject, "message",
                                        this.getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                this.showToast(this.getContext().getString(R.string.defaultError));
                                break;
                        }

                        // Built for every status, so OK, NOK and unknown responses all end the
                        // reader with result code 200.
                        Intent intent = new Intent(this.context, HomeActivity.class);
                        intent.putExtra("message", message);
                        intent.putExtra("isSubscribed", isSubscribedStr);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Devolver el resultado al llamador y cerrar el lector.
                        this.activity.setResult(200, intent);
                        this.activity.finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void mashupNetworkError(Object response) throws MelralorException {
        // The dialog is dismissed, isRead cleared and the preview restarted so the reader accepts a
        // new scan.
        super.mashupNetworkError(response);
        if (Action.QR == this.action) {
            QrActivity.mProgressDialog.dismiss();
            QrActivity.isRead = false;
            ((QRCodeReaderView) activity.findViewById(R.id.qrdecoderview)).getCameraManager().startPreview();
        }
    }

    @Override
    public void mashupFinishedWithError(Object response) throws MelralorException {
        super.mashupFinishedWithError(response);
        // Same recovery as a network error; the decoder view is looked up through the stored
        // activity to restart its camera.
        if (Action.QR == this.action) {
            QrActivity.mProgressDialog.dismiss();
            QrActivity.isRead = false;
            ((QRCodeReaderView) activity.findViewById(R.id.qrdecoderview)).getCameraManager().startPreview();
        }
    }

    /**
     * @param activity el activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }



}
