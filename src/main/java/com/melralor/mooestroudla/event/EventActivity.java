/*
 * Hosts the event screens. It reads a key, a screen type and an optional course from the intent's
 * content map, builds two tabs tagged ACTUAL and PAST, and places one fragment in the main
 * container. For DASH and COURSE it creates both list fragments with the same arguments and shows
 * the current list first, and tab selections then swap the container between those two instances.
 * For NEW it shows only the new-event form, and tab changes do nothing because the list fragments
 * stay null. onCreate stores the activity in the public static context field.
 */
package com.melralor.mooestroudla.event;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;
import com.melralor.mooestroudla.course.model.CourseVO;
import com.melralor.mooestroudla.event.model.EventModel;

import java.util.HashMap;

public class EventActivity extends FragmentActivityMelralor implements ActionBar.TabListener, TabLayout.OnTabSelectedListener {

    private String key;
    private Bundle extra;
    private EventConstants.TYPE type;
    private CourseVO course;
    private TabLayout tabLayout;
    private EventActualListFragment eventActualList;
    private EventPastListFragment eventPastList;
    public static Context context;
    public static ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_activity);
        context = this;
        extra = getIntent().getExtras();

        if (extra != null) {
            // The extras carry a serializable HashMap under a package-prefixed key. Each of the
            // three entries is read only when present, so any absent one leaves its field null.
            HashMap<String, Object> content = (HashMap<String, Object>) extra.getSerializable("com.melralor.udla.content");
            if (content.containsKey("key")) key = (String) content.get("key");
            if (content.containsKey("type")) type = (EventConstants.TYPE) content.get("type");
            if (content.containsKey("course")) course = (CourseVO) content.get("course");
        }

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Registered before the tabs are added. Any selection callback fired during setup returns
        // early, because eventActualList stays null until the switch below.
        tabLayout.setOnTabSelectedListener(this);
        TabLayout.Tab tab1 = tabLayout.newTab();
        TabLayout.Tab tab2 = tabLayout.newTab();
        tab1.setText(getResources().getString(R.string.event_tab_new));
        // The tags, not the tab positions or texts, decide which list onTabSelected shows.
        tab1.setTag(EventConstants.ACTUAL);
        tab2.setText(getResources().getString(R.string.event_tab_old));
        tab2.setTag(EventConstants.PAST);
        tabLayout.addTab(tab1);
        tabLayout.addTab(tab2);
        tab1.select();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The same Bundle goes to every fragment created below; key, type and course may each be
        // null here.
        Bundle args = new Bundle();
        args.putSerializable("key", key);
        args.putSerializable("type", type);
        args.putSerializable("course", course);

        // DETAIL has no case, so for that type the container is left as the layout defines it.
        switch (type) {
            case DASH:
            case COURSE:
                eventActualList = new EventActualListFragment();
                eventPastList = new EventPastListFragment();
                eventActualList.setArguments(args);
                eventPastList.setArguments(args);
                fragmentTransaction.replace(R.id.main_container, eventActualList);
                fragmentTransaction.commit();
                // Runs the replace immediately, so the fragment's view is built before onCreate
                // returns.
                fragmentManager.executePendingTransactions();
                break;
            case NEW:
                EventNewFragment eventNew = new EventNewFragment();
                eventNew.setArguments(args);
                fragmentTransaction.replace(R.id.main_container, eventNew);
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();
                break;
        }

    }


    @Override
    protected void addToRemove() {
        // Registers this class in the inherited activities list. The contains check keeps repeated
        // creations from adding the same class twice.
        if (!activities.contains(getClass())) activities.add(getClass());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The detail and the new-event form hide the tabs; coming back shows them again only when
        // the list itself is showing (the list fragments show them when they return).
        if (tabLayout != null && eventActualList != null && getSupportFragmentManager().getBackStackEntryCount() == 0)
            tabLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void removeModel() {
        // Model cleanup is delegated to the shared EventModel singleton; the activity holds no
        // event data of its own.
        EventModel.getInstance().removeModel();
    }

    /**
     * The three ActionBar.TabListener callbacks are empty; tab switching is handled only through
     * the TabLayout callbacks below.
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (eventActualList != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Any tag other than ACTUAL, which here means PAST, shows the past list. The same two
            // instances from onCreate are re-added on every switch, not new fragments.
            if (tab.getTag().equals(EventConstants.ACTUAL)) {
                fragmentTransaction.replace(R.id.main_container, eventActualList);
                // No executePendingTransactions follows, so this swap runs on the fragment
                // manager's next pass.
                fragmentTransaction.commit();
            } else {
                fragmentTransaction.replace(R.id.main_container, eventPastList);
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
