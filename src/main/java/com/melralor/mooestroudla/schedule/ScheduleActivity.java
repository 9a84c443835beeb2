/*
 * Shows the schedule list by hosting a ScheduleListFragment in the main container and handing it
 * the launching intent's extras as arguments. The activity stores itself in a static context
 * field, adds its class once to the inherited activities list, and clears the shared ScheduleModel
 * singleton when asked to remove its model.
 */
package com.melralor.mooestroudla.schedule;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;
import com.melralor.mooestroudla.schedule.model.ScheduleModel;

public class ScheduleActivity extends FragmentActivityMelralor {

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;


        Bundle args = getIntent().getExtras();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, so adding another would stack a second list on top.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            ScheduleListFragment listFragment = new ScheduleListFragment();
            listFragment.setArguments(args);
            fragmentTransaction.add(R.id.main_container, listFragment);
            fragmentTransaction.commit();
            // Runs the commit at once so the fragment is attached before onCreate returns.
            fragmentManager.executePendingTransactions();
        }


    }

    @Override
    protected void addToRemove() {
        // The contains check keeps the class from being listed twice when the activity is created
        // again.
        if (!activities.contains(getClass())) activities.add(getClass());
    }

    @Override
    public void removeModel() {
        ScheduleModel.getInstance().removeModel();
    }

}
