/*
 * Gets the user's profile either from the cached ProfileModel or from a mashup, then opens
 * ProfileActivity with the ProfileVO as an intent extra. executeTask checks the model's
 * last-update time for the current key and calls the mashup only when a refresh is due or forced;
 * otherwise it opens the cached profile directly. On an OK answer, the response's detail object
 * becomes a ProfileVO, which is stored in the model under the key and persisted before the
 * activity starts. The key and the progress dialog must be set before executeTask.
 */
package com.melralor.mooestroudla.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.profile.model.ProfileModel;
import com.melralor.mooestroudla.profile.model.ProfileVO;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileTask extends MelralorTask {
    private Action action;
    /**
     * ProfileModel stores and returns this profile under this key, which is used both for the
     * refresh check and for the cached value.
     */
    private String key;
    private boolean forceToRefresh;
    private ProgressDialog mProgressDialog;

    public ProfileTask(Context context) {
        super(context);
        forceToRefresh = false;
    }

    @Override
    public boolean executeTask(Action action, String mashupName, HashMap<String, Object> parameters) {
        this.action = action;
        showError = true;
        switch (action) {
            case GET_PROFILE:
                if (isTimeToRefresh(ProfileModel.getInstance().getLastUpdate(key)) || forceToRefresh) {
                    // When callMashup returns false, the dialog is dismissed instead of shown.
                    if (callMashup(mashupName, parameters)) {
                        mProgressDialog.show();
                    } else {
                        mProgressDialog.dismiss();
                    }
                } else {
                    loadProfileFragment();
                }
                break;
        }
        return false;
    }

    private void loadProfileFragment() {
        Intent intent = new Intent(getContext(), ProfileActivity.class);
        // The extra key matches the one ProfileFragment reads, since ProfileActivity hands its
        // intent extras to the fragment as arguments.
        intent.putExtra("com.melralor.udla.content", ProfileModel.getInstance().getProfile(key));
        getContext().startActivity(intent);
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        if (response != null) {
            switch (action) {
                case GET_PROFILE:
                    mProgressDialog.dismiss();
                    // Saves the model as it stands before parsing; an OK answer saves it again
                    // after storing the new profile.
                    ProfileModel.getInstance().persistData();
                    try {
                        JSONObject scoreResponse = response.getJSONObject("profileResponse");
                        String status = "ERR";
                        JSONObject detail = null;
                        if (scoreResponse != null) {
                            // "detail" is read only for an OK status, so a NOK answer without it
                            // still reaches its message.
                            status = scoreResponse.getString("status");
                            detail = "OK".equals(status) ? scoreResponse.getJSONObject("detail") : null;
                        }
                        switch (status) {
                            case "OK":
                                persistData(getProfile(detail));
                                loadProfileFragment();
                                break;
                            case "NOK":
                                // A NOK answer shows the server's message text as a toast.
                                String error = scoreResponse.getString("message");
                                showToast(error);
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        // A malformed body only prints the stack trace; the dialog is already
                        // gone, and no screen opens.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        super.mashupFinishedWithError(result);
        // The dialog is dismissed only when the pending action is GET_PROFILE.
        if (Action.GET_PROFILE.equals(action)) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        super.mashupNetworkError(result);
        if (Action.GET_PROFILE.equals(action)) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Each field is read with an empty-string fallback, and a null detail leaves every field of
     * the new ProfileVO unset.
     */
    private ProfileVO getProfile(JSONObject profileVO) {
        ProfileVO profile = new ProfileVO();

        if (profileVO != null) {

            String name = getStringFromJSON(profileVO, "name", "");
            String career = getStringFromJSON(profileVO, "career", "");
            String imgUrl = getStringFromJSON(profileVO, "imageURL", "");
            String campus = getStringFromJSON(profileVO, "campus", "");
            String userId = getStringFromJSON(profileVO, "userId", "");
            String qrImgUrl = getStringFromJSON(profileVO, "qrUrl", "");
            String mail = getStringFromJSON(profileVO, "email", "");

            profile.setName(name);
            profile.setCareerName(career);
            profile.setImageUrl(imgUrl);
            profile.setCampusName(campus);
            profile.setUserNumber(userId);
            profile.setQRImageURL(qrImgUrl);
            profile.setEmail(mail);
        }

        return profile;
    }

    private void persistData(ProfileVO profile) {
        // Replaces any profile already stored under the key, then writes the whole model to
        // storage.
        ProfileModel.getInstance().setProfile(key, profile);
        ProfileModel.getInstance().persistData();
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
