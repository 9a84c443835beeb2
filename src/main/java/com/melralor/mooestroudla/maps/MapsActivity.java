/*
 * Hosts the maps screen full screen with no title bar. On first creation it puts a MapsFragment,
 * carrying the launching intent's extras, into main_container.
 */
package com.melralor.mooestroudla.maps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;
import com.melralor.mooestroudla.maps.model.MapsModel;

public class MapsActivity extends FragmentActivityMelralor {
    public static Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main_activity);
        context = this;

        Bundle extras = getIntent().getExtras();
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the fragment manager restores the earlier fragment. Adding one here
        // only on a fresh start avoids a second MapsFragment.
        if (savedInstanceState == null) {
            FragmentTransaction ft = fm.beginTransaction();
            MapsFragment mf = new MapsFragment();
            mf.setArguments(extras);
            ft.add(R.id.main_container, mf);
            ft.commit();
        }
        // Runs the commit right away, so the fragment exists by the time onCreate returns.
        fm.executePendingTransactions();


    }

    @Override
    public void removeModel() {
        // Clears the shared MapsModel cache.
        MapsModel.getInstance().removeModel();
    }

    @Override
    protected void addToRemove() {

    }

}
