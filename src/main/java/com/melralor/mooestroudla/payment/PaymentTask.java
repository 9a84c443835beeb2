/*
 * Asks a mashup for a payment URL and, when the server answers OK, opens that URL through an
 * ACTION_VIEW intent. executeTask records the action and starts the call while showing the
 * progress dialog. The mashup callbacks later dismiss that dialog and read the inherited response.
 * The dialog must be supplied through setmProgressDialog before executeTask or any callback runs.
 */
package com.melralor.mooestroudla.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.payment.model.PaymentVO;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentTask extends MelralorTask {
    private Action action;
    private boolean forceToRefresh;
    private ProgressDialog mProgressDialog;
    private String key;

    public PaymentTask(Context context) {
        super(context);
        forceToRefresh = false;
    }

    @Override
    public boolean executeTask(Action action, String mashupName, HashMap<String, Object> parameters) {
        this.action = action;
        // Only GET_URL is handled; any other action does nothing, and the method returns false in
        // every case.
        showError = true;
        switch (action) {
            case GET_URL:
                // Without a connection no mashup is called, and only the network-error toast
                // appears.
                if (isConnectedToInternet()) {
                    callMashup(mashupName, parameters);
                    mProgressDialog.show();
                } else {
                    showToast(getContext().getString(R.string.networkError));
                }
                break;
        }
        return false;
    }

    private void loadPaymentUrl(String url) {
        // ACTION_VIEW hands the URL to whatever app the system resolves for it.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(i);
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        if (response != null) {
            switch (action) {
                case GET_URL:
                    mProgressDialog.dismiss();
                    try {
                        // Starting from ERR means a response with no readable status falls through
                        // to the default error toast.
                        String status = "ERR";
                        JSONObject scoreResponse = response.getJSONObject("response");
                        String paymentURL;
                        if (scoreResponse != null) {
                            status = scoreResponse.getString("status");
                            paymentURL = scoreResponse.getString("url");
                        } else {
                            paymentURL = null;
                        }

                        switch (status) {
                            case "OK":
                                // The URL passes through a PaymentVO and straight back out before
                                // it is opened.
                                loadPaymentUrl(getPayment(paymentURL).getPaymentUrl());

                                break;
                            case "NOK":
                                // For NOK, the toast shows the server's own message text.
                                String error = scoreResponse.getString("message");
                                showToast(error);
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }


                    } catch (JSONException e) {
                        // A malformed JSON body only prints the stack trace; the dialog is already
                        // dismissed, but no toast is shown.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    public PaymentVO getPayment(String paymentUrl) {
        PaymentVO res = new PaymentVO();
        res.setPaymentUrl(paymentUrl);
        return res;
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        super.mashupFinishedWithError(result);
        // The error and network callbacks dismiss the dialog whatever the action is.
        mProgressDialog.dismiss();
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        super.mashupNetworkError(result);
        mProgressDialog.dismiss();
    }


    public void setKey(String key) {
        this.key = key;
    }


    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    public void setForceToRefresh(boolean forceToRefresh) {
        this.forceToRefresh = forceToRefresh;
    }
}
