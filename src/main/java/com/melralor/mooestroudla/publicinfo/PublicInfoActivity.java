/*
 * Hosts the public dashboard. It loads the main_activity layout, hides the action bar, shows the
 * daily login notice when the showAlertDaily preference is set, and places a new MiniDashFragment
 * into main_container. The flag is cleared right after the dialog is shown, so the notice appears
 * once until the flag is set to true again.
 */
package com.melralor.mooestroudla.publicinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;

/**
 * This is the activity in charge of loading the public dashboard
 */
public class PublicInfoActivity extends FragmentActivityMelralor {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        actionBar.hide();

        SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();

        // A missing flag defaults to false, so nothing is shown when the preference was never
        // written.
        boolean showLoginAlert = pref.getBoolean("showAlertDaily", false);
        if(showLoginAlert){
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setPositiveButton(getString(R.string.ok), null);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.daily_login_message));
            dialog.show();
            prefEditor.putBoolean("showAlertDaily", false);
            prefEditor.commit();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment miniDash = new MiniDashFragment();
        // The dashboard is not added to the back stack, so Back leaves this activity instead of
        // emptying the container. executePendingTransactions applies the replace while onCreate is
        // still running.
        ft.replace(R.id.main_container, miniDash);
        
        ft.commit();
        fragmentManager.executePendingTransactions();
	}

    @Override
    public void removeModel() {
        // Does nothing
    }

    @Override
    protected void addToRemove() {
        // Does nothing
    }
}
