/*
 * Full-screen activity that hosts one FileListFragment and passes its own intent extras to it as
 * arguments. It also keeps itself in a static context field, registers its class once through
 * addToRemove, and clears FileModel through removeModel when the base class asks.
 */
package com.melralor.mooestroudla.file;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;
import com.melralor.mooestroudla.file.model.FileModel;

public class FilesActivity extends FragmentActivityMelralor {

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main_activity);

        context = this;

        Bundle bundle = getIntent().getExtras();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        FileListFragment fragment = new FileListFragment();
        fragment.setArguments(bundle);

        // After a recreation the fragment manager restores the earlier fragment, so only the first
        // creation adds one, and the commit then has nothing to add.
        if (savedInstanceState == null)
            ft.add(R.id.main_container, fragment);
        ft.commit();

        fm.executePendingTransactions();
    }

    @Override
    protected void addToRemove() {
        // The check keeps the class from being added twice when this is called more than once.
        if (!activities.contains(getClass()))
            activities.add(getClass());
    }

    @Override
    public void removeModel() {

        FileModel.getInstance().removeModel();
    }
}
