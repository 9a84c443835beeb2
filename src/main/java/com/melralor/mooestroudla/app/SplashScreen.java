package com.melralor.mooestroudla.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.melralor.mooestroudla.home.HomeActivity;
import com.melralor.mooestroudla.publicinfo.PublicInfoActivity;
import com.melralor.mooestroudla.publicinfo.WelcomeActivity;

/**
 * Launcher: opens the dashboard of a logged-in user (HomeActivity picks it by roleId), the welcome
 * carousel for one who has not seen it yet ("firstTime" false), else the public dashboard; then it
 * finishes, so Back never returns to it.
 */
public class SplashScreen extends FragmentActivityMelralor {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        boolean login = prefs.getBoolean(Constants.LOGIN, false);
        // True means the carousel has been seen. A missing key counts as not seen.
        boolean welcomeSeen = prefs.getBoolean(Constants.FIRST_TIME, false);

        Intent intent;
        // A logged-in user skips the welcome check.
        if (login) {
            intent = new Intent(this, HomeActivity.class);
        } else if (!welcomeSeen) {
            intent = new Intent(this, WelcomeActivity.class);
        } else {
            intent = new Intent(this, PublicInfoActivity.class);
        }
        startActivity(intent);
        // Finishes right after starting the next screen, so the splash leaves the back stack.
        finish();
    }

    @Override
    protected void addToRemove() {
    }

    @Override
    public void removeModel() {
    }
}
