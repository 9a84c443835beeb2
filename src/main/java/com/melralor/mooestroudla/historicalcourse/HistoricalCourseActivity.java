/*
 * Builds the historical course screen only on a fresh launch: both fragments get the same intent
 * extras and are added in one transaction, the summary to the summary container and the list to
 * the main container. On recreation it returns before the transaction, because the fragment
 * manager restores the fragments it saved. It also records its class in the shared activities list
 * and clears the HistoricalCourseModel singleton through removeModel.
 */
package com.melralor.mooestroudla.historicalcourse;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;
import com.melralor.mooestroudla.historicalcourse.model.HistoricalCourseModel;

/**
 * Hosts the academic summary (HistoricalCourseDetailFragment) above the list of historical courses
 * (HistoricalCourseListFragment), handing the launching intent's extras to both as arguments.
 */
public class HistoricalCourseActivity extends FragmentActivityMelralor {

    /**
     * Static reference to the most recently created instance, reassigned on every onCreate.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historical_course_activity);
        context = this;

        Bundle args = getIntent().getExtras();
        // The return comes after setContentView but before any fragment is added: restored
        // fragments are put back into their containers by the fragment manager, so adding new ones
        // here would stack a second copy in each container.
        if (savedInstanceState != null) return;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        HistoricalCourseDetailFragment detailFragment = new HistoricalCourseDetailFragment();
        detailFragment.setArguments(args);
        HistoricalCourseListFragment listFragment = new HistoricalCourseListFragment();
        listFragment.setArguments(args);
        fragmentTransaction.add(R.id.historical_summary_container, detailFragment);
        fragmentTransaction.add(R.id.main_container, listFragment);
        fragmentTransaction.commit();
        // Runs the two adds at once, so both fragments exist when onCreate returns instead of on a
        // later pass of the main thread.
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void addToRemove() {
        // The contains check keeps the list free of duplicates when this activity is created more
        // than once.
        if (!activities.contains(getClass())) activities.add(getClass());
    }

    @Override
    public void removeModel() {
        HistoricalCourseModel.getInstance().removeModel();
    }
}
