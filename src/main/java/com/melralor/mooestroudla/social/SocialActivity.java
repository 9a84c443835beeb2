/*
 * Hosts the social list screen. onCreate stores the activity in the static context and places a
 * SocialListFragment in main_container. It forwards the launching intent's extras as the
 * fragment's arguments, which is where the fragment reads "key". addToRemove registers the class
 * in the inherited activities list, and removeModel clears the SocialModel singleton.
 */
package com.melralor.mooestroudla.social;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;
import com.melralor.mooestroudla.social.model.SocialModel;

public class SocialActivity extends FragmentActivityMelralor {

    public static Context context;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        context = this;

        Bundle bundle = getIntent().getExtras();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        SocialListFragment fragment = new SocialListFragment();
        fragment.setArguments(bundle);
        transaction.replace(R.id.main_container, fragment);
        transaction.commit();
        // Runs the commit synchronously, so the fragment has been added before onCreate returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void addToRemove() {
        // The contains check keeps a single entry for this class, however many times it is
        // created.
        if (!activities.contains(getClass())) {
            activities.add(getClass());
        }
    }

    @Override
    public void removeModel() {
        SocialModel.getInstance().removeModel();
    }
}
