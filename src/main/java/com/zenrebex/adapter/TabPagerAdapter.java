/*
 * Keeps two lists, fragments and titles, filled in step by addFragment, so the title at index i
 * labels page i. Since getItemPosition always returns POSITION_NONE, notifyDataSetChanged makes
 * the pager throw away every current page and create it again.
 */
package com.zenrebex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }


    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so on notifyDataSetChanged the pager removes and rebuilds
        // all of them rather than keeping them.
        return POSITION_NONE;
    }
}
