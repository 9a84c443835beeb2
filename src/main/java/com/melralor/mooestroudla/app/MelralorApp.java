package com.melralor.mooestroudla.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melralor.mooestroudla.publicinfo.model.HowToLoginVO;
import com.melralor.mooestroudla.utils.FontsOverride;
import com.melralor.mooestroudla.utils.ModulesModel;
import com.melralor.mooestroudla.utils.StyleMelralor;

import java.util.Locale;

/**
 * @brief Clase melralor que representa la app
 *
 * Esta clase es usada en los fragments de la app.
 *
 */
public class MelralorApp extends Application {
    private static Context context;
    private static MelralorApp instance;

    private static FragmentActivity currentActivity;
    private final static HowToLoginVO howToLoginVO = new HowToLoginVO();

    protected static FirebaseAnalytics mFirebaseAnalytics;
    private final static boolean ACTIVE_TRACKER = true;

    private static Locale locale;
    public static String SETTINGS_LANG;
    private static SharedPreferences user;

    private static final String TAG = MelralorApp.class.getSimpleName();

    /**
     * <p>
     * Retorna la instancia de la clase.
     *
     *
     * @return instancia de la clase MelralorApp.
     */
    public static MelralorApp getInstance() {
        // Created with new when onCreate has not set it; that object is not the running
        // Application, and the check is outside the lock, so two threads may each create one.
        if(instance == null) {
            synchronized(MelralorApp.class) {
                instance = new MelralorApp();
            }
        }

        return instance;
    }

    /**
     * <p>
     * Retorna el Context de la app.
     *
     * @return Context de la app.
     */
    public static Context getAppContext() {
        return context;
    }

    /**
     * <p>
     * Al crearse la app, se ejecutan las siguientes acciones:
     * <ol>
     * <li>se instancia el contexto de la app </li>
     * <li>se obtiene la instancia de Firebase Analytics</li>
     * <li>se recupera las preferencias</li>
     * <li>se configuran las fuentes por defecto</li>
     * <li>se configura el idioma de la app</li>
     * </ol>
     *
     */
    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        user = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        ModulesModel.getInstance().setConfigModule("notification", "notification.json");

        try {
            FontsOverride.setDefaultFonts(context);
        }
        catch (NoSuchFieldException e) {FontsOverride.logFontError(e);}
        catch (IllegalAccessException e) {FontsOverride.logFontError(e);}
        catch (Throwable e) {FontsOverride.logFontError(e);}

        // SETTINGS_LANG is still null on first start, so setLocale falls back to the system
        // language.
        setLocale(SETTINGS_LANG);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A system language change goes through the same override by the "multilanguage" resource.
        setLocale(newConfig.locale.getLanguage());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public static FragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(FragmentActivity currentActivity) {
        MelralorApp.currentActivity = currentActivity;
    }

    public static HowToLoginVO getHowtologinvo() {
        return howToLoginVO;
    }

    /**
     * <p>
     * Retorna el ANDROID_ID del device o la MAC de wifi.
     *
     * @param context Contexto actual
     * @return String UUI del device.
     */
    public static String getUUID(Context context) {
        // ANDROID_ID is tried first; the Wi-Fi MAC is used only when it is null.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            return androidId;
        }

        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return manager.getConnectionInfo().getMacAddress();
    }

    /**
     * Retorna la palabra dada capitalizada (la palabra con letra mayuscula al inicio)
     *
     * @param word palabra a capitalizar
     * @return String palabra.
     */
    public static String capitalize(String word) {
        // An empty word is returned unchanged; a null word throws NullPointerException. For
        // example "hELLO" becomes "Hello".
        if (word.length() == 0) {
            return word;
        }

        return word.substring(0, 1).toUpperCase() + word.substring(1).toLowerCase();
    }

    /**
     * <p>
     * Permite realizar tracker de los activity o fragments y agrupar su información bajo un profile (role del usuario)
     *
     * @param activity actividad del tracker
     * @param screenName nombre de la pantalla que se activa
     */
    public void sendTracker(Activity activity, String screenName) {
        if (ACTIVE_TRACKER && screenName != null) {
            // Users without a stored profile are tracked as "public".
            String profile = user.getString("profile", "public");

            mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
            mFirebaseAnalytics.setUserProperty("role", profile);

            Bundle bundle = new Bundle();
            bundle.putString("SCREEN_NAME", screenName);
            bundle.putString("PROFILE", profile);
            mFirebaseAnalytics.logEvent("SCREEN_VIEW", bundle);

            Log.d("MelralorApp", "TRACKER ACTIVITY: " + activity.getLocalClassName() + " -- SCREEN: " + screenName + " -- PROFILE: " + profile);
        }
    }

    public static void setLocale(String lang) {
        Log.d(TAG, "LANG: " + lang);

        if (lang == null) {
            // With no language given the system locale's language is used.
            lang = Constants.CONTEXT.getResources().getConfiguration().locale.getLanguage();
        }

        String multilanguageLang = null;
        try {
            multilanguageLang = StyleMelralor.getStringFromResource(Constants.CONTEXT, "multilanguage");
        }
        catch (Resources.NotFoundException e) {
            Log.e(TAG, "multilanguage key not found in yours string files, lang will be " + lang);
        }

        // A "multilanguage" resource, when present, always wins over the requested or system
        // language.
        if (multilanguageLang != null && !lang.equalsIgnoreCase(multilanguageLang)) {
            lang = multilanguageLang;
        }

        SETTINGS_LANG = lang;

        locale = new Locale(lang);

        // Uses the preferences set in onCreate, so this must not run before the application is
        // created.
        SharedPreferences.Editor editor = user.edit();
        editor.putString("lang", lang);
        editor.commit();
    }

    public static Locale getAppLocale() {
        return locale;
    }
}
