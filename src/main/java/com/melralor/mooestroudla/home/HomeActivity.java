/*
 * Picks the first screen and keeps the stored login fresh. onCreate replaces the content of
 * main_container with a dashboard for the stored student or professor role, and otherwise with the
 * profile picker. onResume starts a background daily re-login through HomeTask once the stored
 * interval has passed. A child result with code 100 clears the models and restarts at
 * SplashScreen. Every read and write goes to the SharedPreferences file named after the package,
 * the same file that HomeTask and LoginMultiprofileFragment use.
 */
package com.melralor.mooestroudla.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.Constants;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;
import com.melralor.mooestroudla.app.MelralorApp;
import com.melralor.mooestroudla.app.SplashScreen;
import com.melralor.mooestroudla.utils.Action;
import com.melralor.mooestroudla.utils.Role;

import java.util.Date;
import java.util.HashMap;

public class HomeActivity extends FragmentActivityMelralor {

    /**
     * Static reference to the most recently created HomeActivity, replaced on every onCreate.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;
        Bundle bundle = getIntent().getExtras();
        // Defaults to true, so a launch with no extras at all goes to role-based routing.
        boolean loadDashboard = true;

        if( bundle != null ) {
            // getBoolean gives false for a missing key, so any extras bundle without loadDashboard
            // leads to the profile picker.
            loadDashboard = bundle.getBoolean("loadDashboard");
        }

        SharedPreferences userData = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // With no stored role the fallback "0" is compared, and if it matches neither role below,
        // the profile picker is shown.
        String roleId = userData.getString("roleId", "0");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if( loadDashboard ) {
            if( Role.STUDENT.getRole().equals(roleId) ){
                ft.replace(R.id.main_container, new DashboardStudentFragment());
            } else if( Role.PROFESSOR.getRole().equals(roleId) ) {
                ft.replace(R.id.main_container, new DashboardProfessorFragment());
            } else {
                ft.replace(R.id.main_container, new LoginMultiprofileFragment());
            }
        } else {
            // The whole extras bundle is handed on as arguments so the fragment can read the
            // CHANGE_PROFILE flag from it.
            LoginMultiprofileFragment loginMultiprofileFragment = new LoginMultiprofileFragment();
            loginMultiprofileFragment.setArguments(bundle);
            ft.replace(R.id.main_container, loginMultiprofileFragment);
        }

        ft.commit();

    }

    @Override
    protected void addToRemove() {

    }

    /**
     * Re-authenticates at most once per interval. The gap between the current time and the stored
     * dailyLogin timestamp is compared with secondsToCheckDailyLogin, or the Constants default.
     * With no stored timestamp the epoch is used, so the gap equals the current time and the call
     * runs whenever the threshold is smaller.
     */
    private void dailyLogin() {
        SharedPreferences userData = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        long dailyLogin = userData.getLong("dailyLogin", new Date(0).getTime());
        long nowDate = new Date().getTime();
        long secondsToCheckDailyLogin = userData.getLong("secondsToCheckDailyLogin", Constants.DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN);

        if( nowDate - dailyLogin > secondsToCheckDailyLogin ) {
            HashMap<String, Object> params = new HashMap<>();
            String versionName = "";
            params.put("username", userData.getString("username", null));
            params.put("password", userData.getString("password", null));
            // The server's roleId parameter takes its value from the stored profile entry, not
            // from roleId.
            params.put("roleId", userData.getString("profile", null));
            params.put("userToken", userData.getString("userToken", null));
            params.put("deviceId", MelralorApp.getUUID(this));
            params.put("cryptedUserId", userData.getString("cryptedUserId", null));

            try {
                // If the package lookup fails, the empty versionName is sent as clientVersion.
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            params.put("clientVersion", versionName);
            HomeTask homeTask = new HomeTask(this);
            homeTask.setHomeActivity(this);
            // HomeTask's DAILY_LOGIN branch writes a new dailyLogin timestamp on both OK and NOK,
            // which holds off the next call for one interval.
            homeTask.executeTask(Action.DAILY_LOGIN, HomeConstants.AUTH_LOGIN_LIGHT_CLIENT, params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate.
        dailyLogin();
    }

    @Override
    public void removeModel() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 100 triggers the restart; other codes fall through to the default
        // handling.
        if (resultCode == 100){
            removeAllModels();
            Intent intent = new Intent(this, SplashScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            finish();
            startActivity(intent);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();

        SharedPreferences userData = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        SharedPreferences.Editor userDataEditor = userData.edit();
        // Written after super.onBackPressed, so the flag is saved even when the back press
        // finishes this activity.
        userDataEditor.putBoolean("isPopupShown", true);
        userDataEditor.apply();
    }

}
