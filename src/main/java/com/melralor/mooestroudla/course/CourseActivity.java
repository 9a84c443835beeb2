/*
 * Hosts the course list by placing a CourseListFragment, with this activity's intent extras as its
 * arguments, into main_container. It also registers itself for the shared removal list and clears
 * CourseModel when asked.
 */
package com.melralor.mooestroudla.course;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;
import com.melralor.mooestroudla.course.model.CourseModel;

/**
 * Activity class that hosts the list of courses.
 */
public class CourseActivity extends FragmentActivityMelralor {

    /**
     * Static reference to the latest created instance, assigned in onCreate.
     */
    public static Context context;

    /* (non-Javadoc)
     * Loads the layout and the @{@link com.melralor.mooestroudla.course.CourseListFragment} to the container,
     * passing it the extras of the intent as arguments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;
        Bundle extras = getIntent().getExtras();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        CourseListFragment fragment = new CourseListFragment();
        fragment.setArguments(extras);
        transaction.replace(R.id.main_container, fragment);
        transaction.commit();

        // Runs the replace right away, so the fragment is attached before onCreate returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void addToRemove() {
        // Guards against duplicates, so repeated calls record this class only once.
        if (!activities.contains(getClass()))
            activities.add(getClass());
    }

    @Override
    public void removeModel() {
        CourseModel.getInstance().removeModel();
    }
}
