package com.melralor.mooestroudla.notificationcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.melralor.mooestroudla.app.Constants;
import com.melralor.mooestroudla.app.MelralorApp;
import com.melralor.mooestroudla.notificationcore.model.NotificationCoreModel;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.ModulesModel;
import com.melralor.mooestroudla.utils.ObservableObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotificationCore {

    public static NotificationCore sNotificationManager;
    private static Context mContext;
    private static SharedPreferences user;
    private static ObservableObject objectObservable;

    private NotificationCore(Context context) {
        mContext = context;
    }

    public static NotificationCore getInstance(Context context) {
        if (sNotificationManager == null) {
            synchronized (NotificationCore.class) {
                sNotificationManager = new NotificationCore(context);
            }
        }
        return sNotificationManager;
    }

    static {
        mContext = MelralorApp.getAppContext();
        mContext = Constants.CONTEXT;
        user = mContext.getSharedPreferences(mContext.getPackageName(), 0);
    }

    public static void syncNotifications() {
        NotificationCoreTask notificationTask;
        HashMap<String, Object> params = new HashMap<String, Object>();
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), 0);

        String idUser = prefs.getString("profile", null);
        String userName = prefs.getString("userNC", null);

        params.put("roleId", idUser);
        params.put("userNC", userName);
        params.put("lang", "es");
        params.put(NotificationCoreConstants.LAST_TIME_VIEW, NotificationCoreModel.getInstance().getLastTimeView());

        notificationTask = new NotificationCoreTask(mContext);
        notificationTask.setProfile(prefs.getString("profile", null));
        notificationTask.executeTask(Action.SYNC_CATEGORIES, NotificationCoreConstants.NOTIFICATION_SYNC_CATEGORIES, params);
    }

    public static ObservableObject getObservableObject() {
        if (objectObservable == null) {
            objectObservable = new ObservableObject();
        }
        return objectObservable;
    }

    public static void highlightingIcon(HashMap<String, TextView> iconsMap, ArrayList<String> entityId) {
        String unRead;

        for (Map.Entry<String, TextView> entry : iconsMap.entrySet()) {
            TextView icon = entry.getValue();
            int sum = 0;

            if (entry.getKey().equals(NotificationCoreConstants.CRS)) {
                for (int i = 0; i < entityId.size(); i++) {
                    sum = sum + NotificationCoreModel.getInstance().unreadNotificationsForCourseDetail(entityId.get(i));
                }

                unRead = Integer.toString(sum);
            } else {
                unRead = String.valueOf(NotificationCoreModel.getInstance().unreadNotificationsForCategory(entry.getKey()));
            }

            if (Integer.parseInt(unRead) > 0) {
                icon.setVisibility(View.VISIBLE);
                icon.setText(unRead);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
    }

    public static void highlightingIcon(HashMap<String, TextView> iconsMap, String entityId) {
        String unRead;

        for (Map.Entry<String, TextView> entry : iconsMap.entrySet()) {
            TextView icon = entry.getValue();

            unRead = String.valueOf(NotificationCoreModel.getInstance().unreadNotificationsForCategory(entry.getKey(), entityId));

            if (Integer.parseInt(unRead) > 0) {
                icon.setVisibility(View.VISIBLE);
                icon.setText(unRead);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
    }

    public static void notifyUpdateCategories() {
        if (objectObservable != null) {
            objectObservable.modelNotificationUpdated("com.melralor.udla.notification");
        }
    }

    public static void markRead(String catId, String subReference, String reference) {

        if (NotificationCoreModel.getInstance().isNotificationUnread(catId, reference, subReference)) {

            SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), 0);

            String userNc = prefs.getString("userNC", "");
            String roleId = prefs.getString("profile", "");

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("userNC", userNc);
            params.put("roleId", roleId);
            params.put(NotificationCoreConstants.SUBREFERENCE, subReference);
            params.put(NotificationCoreConstants.REFERENCE, reference);
            params.put(NotificationCoreConstants.CAT_ID, catId);

            Boolean result = new NotificationCoreTask(mContext).executeTask(Action.MARK_READ, NotificationCoreConstants.NOTIFICATION_CHECK_READ_BY_REFERENCE, params);

            if (result) {
                NotificationCoreModel.getInstance().setReadNotification(catId, subReference, reference);
                notifyUpdateCategories();
            }
        }
    }

    @Deprecated
    public static void markAllRead(String catId) {
        markAllRead(catId, mContext);
    }

    public static void markAllRead(String catId, Context ctx) {

        String roleId = user.getString("profile", "");
        Boolean result;

        if (NotificationCoreModel.getInstance() != null) {
            HashMap<String, Object> params = new HashMap<String, Object>();

            params.put("userNC", user.getString("userNC", ""));
            params.put("roleId", user.getString("profile", ""));
            params.put(NotificationCoreConstants.SUBREFERENCE, "");
            params.put(NotificationCoreConstants.REFERENCE, "");
            params.put(NotificationCoreConstants.CAT_ID, catId);

            NotificationCoreTask task;
            String nameService;

            task = new NotificationCoreTask(ctx);
            nameService = ModulesModel.getInstance().getMashupName("notification", "check_read_by_reference");
            result = task.executeTask(Action.MARK_READ, nameService, params);

            if (result) {
                NotificationCoreModel.getInstance().setReadAllNotification(roleId, catId);
                notifyUpdateCategories();
            }
        }
    }
}
