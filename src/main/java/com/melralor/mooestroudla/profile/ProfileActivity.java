/*
 * Hosts a ProfileFragment in the main container, giving it the launching intent's extras as
 * arguments, and clears ProfileModel when asked to remove its model.
 */
package com.melralor.mooestroudla.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;
import com.melralor.mooestroudla.profile.model.ProfileModel;

public class ProfileActivity extends FragmentActivityMelralor {
    /**
     * Set to the most recently created instance in onCreate.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        context = this;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(this.getIntent().getExtras());
        // On recreation the fragment manager restores the earlier fragment, so adding again would
        // stack a second copy; the new fragment is then simply discarded.
        if (savedInstanceState == null)
            fragmentTransaction.add(R.id.main_container, fragment);// layout to be loaded is main layout for activity
        fragmentTransaction.commit();

        // Runs the committed transaction immediately rather than on a later pass.
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void addToRemove() {
        // The check keeps each activity class in the inherited list at most once.
        if (!activities.contains(getClass())) activities.add(getClass());
    }

    @Override
    public void removeModel() {
        ProfileModel.getInstance().removeModel();
    }
}
