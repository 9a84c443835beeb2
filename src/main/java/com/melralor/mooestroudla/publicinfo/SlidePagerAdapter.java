/*
 * Feeds the welcome ViewPager with two pages, each a WelcomeFragment built for its position. As a
 * FragmentStatePagerAdapter it may destroy off-screen pages and later rebuild them through
 * getItem, keeping only their saved state.
 */
package com.melralor.mooestroudla.publicinfo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

public class SlidePagerAdapter extends FragmentStatePagerAdapter {

    public SlidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return WelcomeFragment.create(position);
    }

    @Override
    public int getCount() {
        // Two pages, because WelcomeFragment.setResources sets content only for page numbers 0 and
        // 1.
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

}
