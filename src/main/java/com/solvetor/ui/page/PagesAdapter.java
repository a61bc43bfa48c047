/*
 * Keeps one PageFragment for each PictureModel, at the same index, and serves them to a ViewPager.
 * setItems replaces both lists and notifies the pager; getPictureItem returns the model through
 * its fragment.
 */
package com.solvetor.ui.page;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solvetor.database.model.PictureModel;

import java.util.ArrayList;
import java.util.List;

public class PagesAdapter extends FragmentStatePagerAdapter {

    List<PictureModel> items = new ArrayList<>();
    List<PageFragment> fragments = new ArrayList<>();

    public PagesAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public PictureModel getPictureItem(int position) {
        return fragments.get(position).getPictureModel();
    }

    /**
     * Returning POSITION_NONE for every object makes each notifyDataSetChanged drop all existing
     * pages and rebuild them from the new fragment list.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setItems(List<PictureModel> items) {
        this.items = items;
        fragments.clear();
        for(PictureModel model : items) {
            fragments.add(PageFragment.newInstance(model.getId().intValue()));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

}
