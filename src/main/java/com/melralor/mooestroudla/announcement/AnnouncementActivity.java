/*
 * Reads the launch options from the serializable map under "com.melralor.udla.content" (key, type
 * and course) and copies them into a fresh argument Bundle. It then shows one fragment in
 * main_container: the new-announcement form for type NEW, and the announcement list for any other
 * type or for none. It also records its class in the shared activities list, and clears
 * AnnouncementModel through removeModel.
 */
package com.melralor.mooestroudla.announcement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.mooestroudla.R;
import com.melralor.mooestroudla.announcement.model.AnnouncementModel;
import com.melralor.mooestroudla.app.FragmentActivityMelralor;
import com.melralor.mooestroudla.course.model.CourseVO;

import java.util.HashMap;

/**
 * Hosts the announcement screens: the list for the dashboard or a course, or the
 * new-announcement form when opened with type NEW (from the course picker).
 */
public class AnnouncementActivity extends FragmentActivityMelralor {

    private String key;
    private AnnouncementConstants.TYPE type;
    private CourseVO course;
    /**
     * Static, so it points at the most recently created instance; each onCreate reassigns it.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // The map must be present whenever there are extras. Each entry in it is optional, and
            // an absent one leaves its field null.
            HashMap<String, Object> content = (HashMap<String, Object>) extra.getSerializable("com.melralor.udla.content");
            if (content.containsKey("key")) key = (String) content.get("key");
            if (content.containsKey("type")) type = (AnnouncementConstants.TYPE) content.get("type");
            if (content.containsKey("course")) course = (CourseVO) content.get("course");
        }

        Bundle args = new Bundle();
        args.putSerializable("key", key);
        args.putSerializable("type", type);
        // course is added only when it is known, so a fragment can test for it with containsKey.
        if (course != null) args.putSerializable("course", course);

        Fragment fragment;
        if (AnnouncementConstants.TYPE.NEW == type) {
            fragment = new AnnouncementNewFragment();
        } else {
            fragment = new AnnouncementListFragment();
        }
        fragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_container, fragment);
        fragmentTransaction.commit();
        // Runs the replace now instead of later, so the fragment is attached by the time onCreate
        // returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void addToRemove() {
        // Adds the class only once, however often the activity is created.
        if (!activities.contains(getClass())) activities.add(getClass());
    }

    @Override
    public void removeModel() {
        AnnouncementModel.getInstance().removeModel();
    }
}
