/*
 * Hosts the settings screens by putting a SettingsListFragment into main_container, and exposes
 * the running activity through a static context field.
 */
package com.melralor.mooestroudla.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;

public class SettingsActivity extends FragmentActivityMelralor {

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        SettingsActivity.context = this;

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_container, new SettingsListFragment());

        fragmentTransaction.commit();
        // Runs the replace now rather than later, so the list fragment is attached before onCreate
        // returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points to this activity, so a newer
        // instance's value is kept.
        if (SettingsActivity.context == this) {
            SettingsActivity.context = null;
        }
        super.onDestroy();
    }

    @Override
    public void removeModel() {
    }

    @Override
    protected void addToRemove() {
        //NOT REMOVE MODEL
    }
}
