/*
 * Reads the serialized parameter map from the launching intent's extras and uses its "type" entry
 * to choose which participant list fragment to place in the main container. The whole extras
 * bundle is passed on as the fragment's arguments, so the fragment reads the same map under the
 * same key. The transaction is committed and run at once. The activity also records its class in
 * the inherited activities list and clears the participant model singleton when asked to remove
 * its model.
 */
package com.melralor.mooestroudla.participant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;
import com.melralor.mooestroudla.participant.model.ParticipantModel;

import java.util.HashMap;

/**
 * Hosts one of the participant list fragments, chosen by the "type" entry of the extras map stored
 * under "com.melralor.udla.content".
 */
public class ParticipantActivity extends FragmentActivityMelralor {
    /**
     * Static reference to the most recently created instance, set on every onCreate.
     */
    public static Context context;
    private ParticipantConstants.TYPE type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            HashMap<String, Object> params = (HashMap<String, Object>) bundle.getSerializable("com.melralor.udla.content");
            // If the map has no "type" entry, type stays null, no branch below matches, and an
            // empty transaction is committed.
            if (params.containsKey("type")) {
                type = (ParticipantConstants.TYPE) params.get("type");
            }
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (ParticipantConstants.TYPE.LIST == type) {
            ParticipantListFragment mParticipantListFragment = new ParticipantListFragment();
            // Hands over the whole bundle, not just the map, so the fragment must read
            // "com.melralor.udla.content" itself.
            mParticipantListFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, mParticipantListFragment);
        } else if (ParticipantConstants.TYPE.SELECT_LIST == type) {
            ParticipantSelectListFragment mParticipantSelectListFragment = new ParticipantSelectListFragment();
            mParticipantSelectListFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, mParticipantSelectListFragment);
        } else if (ParticipantConstants.TYPE.SELECTED_LIST == type) {
            ParticipantSelectedListFragment mParticipantSelectedListFragment = new ParticipantSelectedListFragment();
            mParticipantSelectedListFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, mParticipantSelectedListFragment);
        }
        fragmentTransaction.commit();
        // Runs the commit right away, so the fragment's view exists before onCreate returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void addToRemove() {
        // The contains check keeps the class in the list at most once, however many instances are
        // created.
        if (!activities.contains(this.getClass())) {
            activities.add(this.getClass());
        }
    }

    @Override
    public void removeModel() {
        ParticipantModel.getInstance().removeModel();
    }
}
