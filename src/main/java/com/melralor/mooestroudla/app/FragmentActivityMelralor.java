package com.melralor.mooestroudla.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.notificationcore.NotificationCore;
import com.melralor.mooestroudla.notificationcore.RegisterUser;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.ModulesModel;
import com.melralor.mooestroudla.utils.MelralorTask;
import com.melralor.mooestroudla.utils.ObjectSerializer;
import com.melralor.mooestroudla.utils.StyleMelralor;
import com.melralor.zubron.exception.MelralorException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief Clase melralor que representa una Actividad
 *
 * Esta clase es una extension de FragmentActivity la cual es usada en los activities de la app.
 *
 */
public abstract class FragmentActivityMelralor extends AppCompatActivity {

    private static final String TAG = FragmentActivityMelralor.class.getSimpleName();

    /**
     * Preferences file name built from the package object's toString plus the class name; it holds
     * only the serialized activity list and is wiped by removeAllModels.
     */
    private static final String KEY_PREF = FragmentActivityMelralor.class.getPackage() + FragmentActivityMelralor.class.getSimpleName();
    private static Context mContext;

    protected static ArrayList<Class<?>> activities = new ArrayList<>();

    private static AlertDialog myAlertDialog;
    private static String messageUpdate, btnYes, btnNo;
    public static boolean isVisible = false;

    public String keyModule;
    public HashMap<String, String> colorsMap;

    protected String screenName;

    /**
     * <p>
     * Durante la creacion del activity, se ejecutan las siguientes acciones:
     * <ol>
     * <li>se recupera las preferencias: {@link SharedPreferences}.</li>
     * <li>se obtiene la coleccion de activities o fragments inicializados para mas tarde borrar sus modelos del "model controller"
     * </ol>
     *
     * @param savedInstanceState El estado de la aplicación guardado
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Static reference to the latest created or resumed activity; SyncDeviceConfigTask
        // compares it with its own context to decide whether the update dialog may open.
        mContext = this;
        RegisterUser.registerForPushNotification(mContext);

        // The list is restored from preferences only when empty, so a process restart regains the
        // classes registered before it was killed.
        if (activities.size() == 0) {
            SharedPreferences prefs = getSharedPreferences(KEY_PREF, MODE_PRIVATE);

            try {
                // A missing key passes null to deserialize; a null result is replaced by an empty
                // list so later size() calls cannot fail.
                activities = (ArrayList<Class<?>>) ObjectSerializer.deserialize(prefs.getString("activities", null));
                if (activities == null) {
                    activities = new ArrayList<>();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        syncNotifications();
    }

    private void syncNotifications() {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        boolean login = prefs.getBoolean("login", false);
        String roleId = prefs.getString("roleId", "0");

        // Notification sync runs only for a logged-in user whose roleId is "1" or "2"; the default
        // "0" skips it.
        if (login && (roleId.equals("1") || roleId.equals("2"))) {
            // With no stored date the epoch is used, so the first check always sees a huge elapsed
            // time and syncs.
            long date = prefs.getLong("dateSyncNotifications", new Date(0).getTime());
            long millisToSyncNotifications = new Date().getTime() - date;

            // The stored interval is compared directly with elapsed milliseconds;
            // SyncDeviceConfigTask stores it already multiplied by 1000.
            if (millisToSyncNotifications > prefs.getLong("secondsToSyncNotifications", Constants.DEFAULT_SECONDS_TO_SYNC_NOTIFICATIONS)) {
                NotificationCore.syncNotifications();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mContext = this;
        // Subclasses register their class here on every resume, before the config sync may show a
        // dialog.
        addToRemove();
        syncDeviceConfig(this);

        // Read by showAlertUpdate: a dialog is built only while some activity of this type is
        // between onResume and onPause.
        isVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    /**
     * <p>
     * Al guardar la "instancia" de la aplicación, se ejecutan las siguientes acciones:
     * <ol>
     * <li>se recupera las preferencias: {@link SharedPreferences}.</li>
     * <li>se añade/guarda la lista de actividades o fragments "disponibles" en la aplicación para mas tarde borrar sus modelos del "model controller"
     * </ol>
     *
     * @param outState el estado de la aplicación
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SharedPreferences prefs = getSharedPreferences(KEY_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        try {
            // The list is persisted on every save so the onCreate restore path finds it after
            // process death.
            editor.putString("activities", ObjectSerializer.serialize(activities));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * Se ejecutan las siguientes acciones:
     * <ol>
     * <li>se remueve los modelos de cada actividad registrada y se cierra cada una, eliminando referencias
     * para que sea liberada la memoria del la app.</li>
     * <li>se vacia la lista de actividades y se borran sus preferencias: {@link SharedPreferences}.</li>
     * </ol>
     */
    public static void removeAllModels() {
        Method method;
        Object object;
        if (activities.size() > 0) {
            // Each registered class is handled by reflection: a fresh instance is built with the
            // public no-arg constructor, removeModel is called on it, then killActivity receives
            // the class's static "context" field.
            for (Class activity : activities) {
                Constructor constructor = null;
                try {
                    constructor = activity.getConstructor();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }

                try {
                    // Without a public no-arg constructor the target is null, so removeModel and
                    // killActivity are invoked with a null receiver.
                    object = (constructor != null) ? constructor.newInstance() : null;

                    try {
                        method = activity.getMethod("removeModel");

                        try {
                            method.invoke(object);
                        }
                        catch (IllegalAccessException | InvocationTargetException e) {e.printStackTrace();}
                    } catch (NoSuchMethodException e) {e.printStackTrace();}

                    try {
                        Field field;
                        Context context = null;

                        try {
                            field = activity.getField("context");
                            // Static field read with a null receiver; a missing field leaves
                            // context null, which killActivity ignores.
                            context = (Context) field.get(null);
                        }
                        catch (NoSuchFieldException e) {e.printStackTrace();}

                        method = activity.getMethod("killActivity", Context.class);

                        try {
                            method.invoke(object, context);
                        }
                        catch (IllegalAccessException | InvocationTargetException e) {e.printStackTrace();}
                    }
                    catch (NoSuchMethodException e) {e.printStackTrace();}
                } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {e.printStackTrace();}
            }

            // Clearing both the memory list and its preferences keeps onCreate from restoring
            // classes already removed.
            activities.clear();
            // Uses the static mContext, so at least one activity must have been created before
            // this is called.
            mContext.getSharedPreferences(KEY_PREF, MODE_PRIVATE).edit().clear().commit();
        }
    }

    /**
     * <p>
     * Este metodo es llamado para sincronizar la configuracion del device del cliente.
     *
     * @param context el contexto de la app
     */
    public void syncDeviceConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        // The epoch default makes the first launch always sync.
        long date = prefs.getLong("timeToSyncDeviceConfig", new Date(0).getTime());
        long millisToSyncDeviceConfig = new Date().getTime() - date;
        boolean forceUpdate = prefs.getBoolean("forceUpdateApp", false);

        //Si el tiempo trascurrido supera el intervalo configurado o el request anterior devolvio un forceUpdate hacemos el request y actualizamos settings de la app si es necesario
        if (millisToSyncDeviceConfig > prefs.getLong("secondsToSyncDeviceConfig", Constants.DEFAULT_SECONDS_TO_SYNC_DEVICE_CONFIG) || forceUpdate) {
            try {
                PackageInfo pInfo = Constants.CONTEXT.getPackageManager().getPackageInfo(Constants.CONTEXT.getPackageName(), 0);
                HashMap<String, Object> overriddenProperties = new HashMap<>();
                overriddenProperties.put("platform", "android");
                overriddenProperties.put("version", pInfo.versionName);
                overriddenProperties.put("lang", "es");
                // Device id is ANDROID_ID, or the Wi-Fi MAC when that is null; see
                // MelralorApp.getUUID.
                overriddenProperties.put("deviceId", MelralorApp.getUUID(this));

                // The response is handled in SyncDeviceConfigTask.mashupFinishedWithResponse.
                new SyncDeviceConfigTask(context).executeTask(null, "deviceConfigClientV2", overriddenProperties);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * <p>
     * Abre la pagina de la app en el Play Store
     * Si no esta disponible el market abre la pagina app en el browser.
     *
     */
    private void startMarket() {
        try {
            // The market: scheme opens a store app; without a handler ActivityNotFoundException
            // falls back to the web page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * <p>
     * Abre el Alert con el mensaje cuando la app tiene una actualizacion
     *
     * @param forceUpdate Boolean que indica si hay una actualizacion forzada
     */
    private void showAlertUpdate(boolean forceUpdate, Context context) {
        // The dialog is static and shared by all activities, so a visible one is never stacked
        // with another.
        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            return;
        }

        if (isVisible) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

            alertDialog.setPositiveButton(btnYes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    dialog.dismiss();
                    myAlertDialog.dismiss();
                    startMarket();
                }
            });

            // A mandatory update shows only the positive button and cannot be cancelled, so the
            // user either goes to the store or stays blocked.
            if (!forceUpdate) {
                alertDialog.setNegativeButton(btnNo, null);
            }
            alertDialog.setCancelable(false);

            alertDialog.setMessage(messageUpdate);
            myAlertDialog = alertDialog.create();
            myAlertDialog.show();
        }
    }

    /**
     * <p>
     * Cierra el activity del contexto dado.
     *
     * @param context Contexto actual de la app
     *
     */
    public void killActivity(Context context){
        // The cast assumes the context is a FragmentActivityMelralor; any other non-null context
        // throws ClassCastException.
        if(context != null){ ((FragmentActivityMelralor) context).finish(); }
    }

    /**
     * Subclasses add their class to activities here so removeAllModels can later reach them.
     */
    protected abstract void addToRemove();

    public abstract void removeModel();


    @Override
    protected void onStart() {
        super.onStart();
        if(screenName != null){
            MelralorApp.getInstance().sendTracker(this, screenName);
        }

        // Order matters: setHeaderBgImage runs after setHeaderBgColor and replaces the action bar
        // background when an image resolves.
        setHeaderBgColor();
        setHeaderLineColor();
        setHeaderBgImage();
        setStatusBarColor();
    }

    public void setHeaderBgColor(){
        try{
            // Any failure, including a missing action bar or a bad color string, is only logged
            // and leaves the theme default.
            int headerBackground = getColor(keyModule, "header_background_color");

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(headerBackground));
        }
        catch (Exception e){
            Log.d(TAG, "Cannot set the bg color for: " + keyModule);
        }
    }

    public void setHeaderLineColor(){
        try{
            View mainSeparator = getWindow().getDecorView().findViewById(R.id.main_separator);
            if(mainSeparator != null){
                mainSeparator.setBackgroundColor(getColor(keyModule,"header_bottom_line_color"));
            }
        }
        catch (Exception e){
            Log.d(TAG, "Cannot set header line color for: " + keyModule);
        }
    }

    public void setStatusBarColor(){
        try{
            // Window.setStatusBarColor exists only from API 21.
            if(Build.VERSION.SDK_INT >= 21) {
                int statusBarColor = getColor(keyModule, "status_bar_color");

                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(statusBarColor);
            }
        }
        catch (Exception e){
            Log.d(TAG, "Cannot set the status bar color for: " + keyModule);
        }
    }

    private int getColor(String moduleKey, String key){
        int color = ModulesModel.getInstance().getCustomColor(moduleKey, key);

        // A colorsMap entry overrides the module color; Color.parseColor throws on a bad string,
        // which the callers catch.
        if(colorsMap != null && colorsMap.containsKey(key)){
            color = Color.parseColor(colorsMap.get(key));
        }

        return color;
    }

    public void setHeaderBgImage(){
        try{
            String headerBackgroundName = ModulesModel.getInstance().getHeaderBgImage(keyModule);

            if(colorsMap != null && colorsMap.containsKey("header_background_image")){
                headerBackgroundName = colorsMap.get("header_background_image");
            }

            int headerBackgroundImage = StyleMelralor.getImage(this, headerBackgroundName);

            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(headerBackgroundImage));
        }
        catch (Exception e){
            Log.d(TAG, "Cannot set the headerBackgroundImage for: " + keyModule);
        }
    }

    public void setSubtitle(String subtitle){
        try{
            int subtitleColor = getColor(keyModule,"header_subtitle_color");

            Spannable color = new SpannableString(subtitle);
            // The span covers the whole subtitle; a null subtitle throws here and the catch then
            // sets it without color.
            color.setSpan(new ForegroundColorSpan(subtitleColor), 0, subtitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getSupportActionBar().setSubtitle(color);
        }
        catch (Exception e){
            Log.d(TAG, "Cannot set the header_subtitle_color for: " + keyModule);
            getSupportActionBar().setSubtitle(subtitle);
        }
    }


    // Clase Tarea asincrona que ejecuta el WS para sincronizar la configuracion del device
    class SyncDeviceConfigTask extends MelralorTask {
        private static final String DEVICE_CONFIG_RESPONSE = "deviceConfigResponse";

        private static final String SECONDS_TO_CHECK_DEVICE_CONFIG = "secondsToCheckDeviceConfig";
        private static final String SECONDS_TO_CHECK_DAILY_LOGIN = "secondsToCheckDailyLogin";
        private static final String SECONDS_TO_CHECK_REFRESH_LIST = "secondsToRefreshList";
        private static final String SECONDS_TO_CHANGE_BACKGROUND = "secondsToChangeBackground";
        private static final String SECONDS_TO_SYNC_NOTIFICATIONS = "secondsToSyncNotifications";

        private static final String HAS_UPDATE = "hasUpdate";
        private static final String UPDATE_MANDATORY = "updateMandatory";

        private static final String BTN_YES = "btnYes";
        private static final String BTN_NO = "btnNo";

        public SyncDeviceConfigTask(Context context) {
            super(context);
        }

        @Override
        public boolean executeTask(Action mZebedeeBoundObject, String mashupMethod, HashMap<String, Object> overriddenProperties) {
            // forceToResponse is set before the call so the response is processed.
            forceToResponse = true;
            callMashup(mashupMethod, overriddenProperties);

            return false;
        }

        @Override
        public void mashupFinishedWithResponse(Object jsonResponse) throws MelralorException {
            super.mashupFinishedWithResponse(jsonResponse);
            // Only a response with status "OK" changes anything; any other status, or a JSON
            // error, leaves preferences untouched.
            if (response != null) {
                String status = "ERR";
                try {
                    JSONObject deviceConfigResponse = response.getJSONObject(DEVICE_CONFIG_RESPONSE);

                    if(deviceConfigResponse != null) {
                        status = deviceConfigResponse.getString("status");
                    }

                    switch (status) {
                        case "OK":
                            SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), MODE_PRIVATE);

                            //Valores default en mills
                            long secondsSyn = prefs.getLong("secondsToSyncDeviceConfig", Constants.DEFAULT_SECONDS_TO_SYNC_DEVICE_CONFIG);
                            long secondsDaily = prefs.getLong(SECONDS_TO_CHECK_DAILY_LOGIN, Constants.DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN);
                            long secondsList = prefs.getLong(SECONDS_TO_CHECK_REFRESH_LIST, Constants.DEFAULT_SECONDS_TO_REFRESH_LIST);
                            long secondsBackground = prefs.getLong(SECONDS_TO_CHANGE_BACKGROUND, Constants.DEFAULT_SECONDS_TO_CHANGE_BACKGROUND);
                            long secondsNotifications = prefs.getLong(SECONDS_TO_SYNC_NOTIFICATIONS, Constants.DEFAULT_SECONDS_TO_SYNC_NOTIFICATIONS);

                            // Stored values are milliseconds and the server sends seconds, so the
                            // fallbacks are converted down; for example a stored 3600000 becomes
                            // "3600".
                            String defaultSecondsSyn = Long.toString(secondsSyn / 1000); //Valor default en seg
                            String defaultSecondsDaily = Long.toString(secondsDaily / 1000); //Valor default en seg
                            String defaultSecondsRefresh = Long.toString(secondsList / 1000); //Valor default en seg
                            String defaultSecondsBackground = Long.toString(secondsBackground / 1000); //Valor default en seg
                            String defaultSecondsNotifications = Long.toString(secondsNotifications / 1000); //Valor default en seg

                            //Los valores recibidos son en segundos
                            secondsSyn = Long.parseLong(getStringFromJSON(deviceConfigResponse, SECONDS_TO_CHECK_DEVICE_CONFIG, defaultSecondsSyn)) * 1000; //Se pasa a millsSecs
                            secondsDaily = Long.parseLong(getStringFromJSON(deviceConfigResponse, SECONDS_TO_CHECK_DAILY_LOGIN, defaultSecondsDaily)) * 1000; //Se pasa a millsSecs
                            secondsList = Long.parseLong(getStringFromJSON(deviceConfigResponse, SECONDS_TO_CHECK_REFRESH_LIST, defaultSecondsRefresh)) * 1000; //Se pasa a millsSecs
                            secondsBackground = Long.parseLong(getStringFromJSON(deviceConfigResponse, SECONDS_TO_CHANGE_BACKGROUND, defaultSecondsBackground)) * 1000; //Se pasa a millsSecs
                            secondsNotifications = Long.parseLong(getStringFromJSON(deviceConfigResponse, SECONDS_TO_SYNC_NOTIFICATIONS, defaultSecondsNotifications)) * 1000; //Se pasa a millsSecs

                            // getJSONObject throws JSONException when urlResponse is absent, so
                            // nothing from this response is committed.
                            JSONObject urlResponse = deviceConfigResponse.getJSONObject("urlResponse");

                            //Se guardan los datos recibidos del server.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putLong("secondsToSyncDeviceConfig", secondsSyn);
                            editor.putLong("secondsToCheckDailyLogin", secondsDaily);
                            editor.putLong("secondsToRefreshList", secondsList);
                            editor.putLong("secondsToChangeBackground", secondsBackground);
                            editor.putLong("secondsToSyncNotifications", secondsNotifications);

                            editor.putString("urlPrivacy", getStringFromJSON(urlResponse, "urlPrivacy", "http://campus.example/"));
                            editor.putString("urlCalendar", getStringFromJSON(urlResponse, "urlCalendar", "http://campus.example/"));
                            editor.putString("urlGrades", getStringFromJSON(urlResponse, "urlGrades", "http://campus.example/"));
                            editor.putString("urlNews", getStringFromJSON(urlResponse, "urlNews", "https://news.campus.example/"));
                            editor.putString("urlUdla", getStringFromJSON(urlResponse, "urlUdla", "http://campus.example/"));
                            editor.putString("urlContactUs", getStringFromJSON(urlResponse, "urlContactUs", "http://campus.example/"));

                            //Se muestra el AlertDialog si el flag hasUpdate es true.
                            String hasUpdate = getStringFromJSON(deviceConfigResponse, HAS_UPDATE, "false");
                            String updateMandatory = getStringFromJSON(deviceConfigResponse, UPDATE_MANDATORY, "false");
                            String message = getStringFromJSON(deviceConfigResponse, "message", "");

                            if (hasUpdate.equals("true")) {
                                messageUpdate = message;
                                btnYes = getStringFromJSON(deviceConfigResponse, BTN_YES, getContext().getString(R.string.ok));
                                btnNo = getStringFromJSON(deviceConfigResponse, BTN_NO, getContext().getString(R.string.cancel));

                                if (updateMandatory.equals("true")) {
                                    // Mandatory updates do not store timeToSyncDeviceConfig, so
                                    // the next resume asks the server again.
                                    editor.putBoolean("forceUpdateApp", true);

                                    //Solo se abre la ventana si es el mismo context donde se llamo a este metodo
                                    if (mContext == getContext()) {
                                        showAlertUpdate(true, mContext);
                                    }
                                }
                                else {
                                    editor.putBoolean("forceUpdateApp", false);

                                    //Solo se abre la ventana si es el mismo context donde se llamo a este metodo
                                    if (mContext == getContext()) {
                                        showAlertUpdate(false, mContext);
                                    }

                                    //Se guarda la fecha actualizacion de la configuracion del device.
                                    editor.putLong("timeToSyncDeviceConfig", new Date().getTime());
                                }
                            }
                            else {
                                editor.putBoolean("forceUpdateApp", false);

                                //Se guarda la fecha actualizacion de la configuracion del device.
                                editor.putLong("timeToSyncDeviceConfig", new Date().getTime());
                            }

                            // A single commit writes intervals, URLs, the update flag and the sync
                            // time together.
                            editor.commit();
                            break;
                    }
                }
                catch (JSONException e) {e.printStackTrace();}
            }
        }
    }
}
