/*
 * Backs a pager with a caller-supplied fragment list: pages map to list indices, and the list is
 * kept by reference, not copied.
 */
package com.solvetor.ui.intro;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages through the given intro fragments in list order.
 */
public class IntroAdapter extends FragmentPagerAdapter {
    private final List<Fragment> items;

    public IntroAdapter(FragmentManager fm, List<Fragment> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        // An index outside the list throws IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
