/*
 * Hosts the notification screens. On creation it loads the shared container layout, stores itself
 * in a static context, and places the category list fragment in the container with the launching
 * intent's extras as its arguments. Later screens replace that fragment inside the same container.
 */
package com.melralor.mooestroudla.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;

public class NotificationActivity extends FragmentActivityMelralor {
    /**
     * Set in onCreate and never cleared here, so it refers to the most recently created instance.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        context = this;

        Bundle bundle = getIntent().getExtras();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        NotificationCatListFragment fragotification = new NotificationCatListFragment();
        fragotification.setArguments(bundle);
        ft.replace(R.id.main_container, fragotification);
        ft.commit();
        // Runs the commit at once, so the category fragment is attached before onCreate returns.
        fm.executePendingTransactions();
    }

    @Override
    public void removeModel() {

    }

    @Override
    protected void addToRemove() {

    }

}
