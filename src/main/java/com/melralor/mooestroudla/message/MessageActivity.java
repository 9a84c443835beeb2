/*
 * Hosts one messaging fragment, chosen from the "type" value in the intent's
 * "com.melralor.udla.content" map. NEW opens MessageNewFragment, and any other or missing type
 * opens MessageListFragment. Either fragment gets the full extras as its arguments. The activity
 * registers its class once in the inherited activities list, and removeModel clears MessageModel.
 */
package com.melralor.mooestroudla.message;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;
import com.melralor.mooestroudla.message.model.MessageModel;

import java.util.HashMap;

public class MessageActivity extends FragmentActivityMelralor {

    /**
     * Set to the newest instance on each onCreate.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;
        Bundle extras = getIntent().getExtras();
        MessageConstants.TYPE type = null;

        if (extras != null) {
            // When extras are present, the "com.melralor.udla.content" map is assumed present too. A
            // missing map throws here.
            HashMap<String, Object> map = (HashMap) extras.getSerializable("com.melralor.udla.content");
            if (map.containsKey("type"))
                type = (MessageConstants.TYPE) map.get("type");
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment fragment;

        // A null type, from missing extras or a missing "type", leads to the list fragment.
        if (MessageConstants.TYPE.NEW == type) {
            fragment = new MessageNewFragment();
            fragment.setArguments(extras);
            fragmentTransaction.replace(R.id.main_container, fragment);

        } else {
            fragment = new MessageListFragment();
            fragment.setArguments(extras);
            fragmentTransaction.replace(R.id.main_container, fragment);
        }

        fragmentTransaction.commit();
        // Runs the commit at once, so the fragment is attached when onCreate returns.
        fragmentManager.executePendingTransactions();
    }


    @Override
    protected void addToRemove() {
        Class className = this.getClass();

        // Checks the list first so the class is registered only once.
        if (!activities.contains(className))
            activities.add(getClass());
    }

    @Override
    public void removeModel() {
        MessageModel.getInstance().removeModel();
    }
}
