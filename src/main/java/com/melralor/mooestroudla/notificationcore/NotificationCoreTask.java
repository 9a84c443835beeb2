package com.melralor.mooestroudla.notificationcore;

import android.content.Context;
import android.content.SharedPreferences;

import com.melralor.mooestroudla.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCoreTask extends MelralorTask {

    private Action action;
    private String profile;

    public NotificationCoreTask(Context mContext) {
        super(mContext);
    }


    @Override
    public boolean executeTask(Action a, String mashup, HashMap<String, Object> params) {
        action = a;
        switch (action) {
            case SYNC_CATEGORIES:
                return callMashup(mashup, params);

            case REGISTER_USER:
                return callMashup(mashup, params);

            case DEREGISTER_USER:
                return callMashup(mashup, params);

            case MARK_READ:
                return callMashup(mashup, params);

            case REGISTER_DEVICE:
                zubron.callRegister(true, mashup, this);
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object res)
            throws MelralorException {
        super.mashupFinishedWithResponse(res);
        if (response != null) {
            try {
                switch (action) {

                    case SYNC_CATEGORIES:
                        switch (response.getJSONObject(NotificationCoreConstants.NOTIFICATION_SYNC_CATEGORIES_RESPONSE).getString("status")) {
                            case "OK":
                                SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), 0);
                                String idUser = prefs.getString("profile", null);

                                if (idUser.equals(profile)) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    Date dateTimeStamp = new Date();
                                    editor.putLong("dateSyncNotifications", dateTimeStamp.getTime());
                                    editor.commit();
                                    JSONArray categories = response.getJSONObject(NotificationCoreConstants.NOTIFICATION_SYNC_CATEGORIES_RESPONSE).getJSONArray(NotificationCoreConstants.CATEGORIES);

                                    JSONObject notifications = new JSONObject();
                                    JSONObject notificationsByIdUser = new JSONObject();
                                    for (int i = 0; i < categories.length(); i++) {
                                        notificationsByIdUser.put(categories.getJSONObject(i)
                                                .getString(NotificationCoreConstants.CATEGORY_ID), categories.getJSONObject(i));
                                    }

                                    if (NotificationCoreModel.getInstance() != null) {
                                        notifications.put(NotificationCoreConstants.CATEGORIES, notificationsByIdUser);
                                        NotificationCoreModel.getInstance().setNotifications(notifications);
                                        String lastTimeView = response.getJSONObject(NotificationCoreConstants.NOTIFICATION_SYNC_CATEGORIES_RESPONSE).getString(NotificationCoreConstants.TIME_STAMP_LAST_VIEW);
                                        NotificationCoreModel.getInstance().setLastTimeView(lastTimeView);
                                        NotificationCore.notifyUpdateCategories();
                                    }
                                }
                                break;
                            case NotificationCoreConstants.UPTODATE:
                                SharedPreferences prefs2 = getContext().getSharedPreferences(getContext().getPackageName(), 0);
                                SharedPreferences.Editor editor = prefs2.edit();
                                Date dateTimeStamp = new Date();
                                editor.putLong("dateSyncNotifications", dateTimeStamp.getTime());
                                editor.commit();
                                String lastTimeView = response.getJSONObject(NotificationCoreConstants.NOTIFICATION_SYNC_CATEGORIES_RESPONSE).getString(NotificationCoreConstants.TIME_STAMP_LAST_VIEW);
                                if (NotificationCoreModel.getInstance() != null) {
                                    NotificationCoreModel.getInstance().setLastTimeView(lastTimeView);
                                }
                                break;
                        }
                        break;
                    case REGISTER_USER:
                        switch (response.getJSONObject("melralorStatus").getString("status")) {
                            case "success":
                                SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), 0);
                                SharedPreferences.Editor editor = prefs.edit();

                                editor.putBoolean(NotificationCoreConstants.IS_REGISTER, true);
                                editor.commit();
                                break;
                            case NotificationCoreConstants.UPTODATE:
                                String lastTimeView = response.getJSONObject(NotificationCoreConstants.NOTIFICATION_SYNC_CATEGORIES_RESPONSE).getString(NotificationCoreConstants.TIME_STAMP_LAST_VIEW);
                                NotificationCoreModel.getInstance().setLastTimeView(lastTimeView);
                                break;
                        }
                        break;
                    case MARK_READ:
                        NotificationCore.syncNotifications();
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void registrationResponse(Object res) throws MelralorException {
        super.registrationResponse(res);

        if (response != null) {
            switch (action) {
                case REGISTER_DEVICE:
                    try {
                        String status = response.getString("status");
                        switch (status.toUpperCase()) {
                            case "OK":
                                RegisterUser.registerUser();
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void setProfile(String roleProfile) {
        profile = roleProfile;
    }
}
