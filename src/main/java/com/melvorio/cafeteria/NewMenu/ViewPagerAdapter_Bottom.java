/*
 * Holds fragments in a list for a ViewPager. getItem and getCount read that list, so pages are
 * added before the adapter is set on a pager.
 */
package com.melvorio.cafeteria.NewMenu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the bottom navigation, in the order they are added: menu, favorites, cart.
 */
public class ViewPagerAdapter_Bottom extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();

    public ViewPagerAdapter_Bottom(FragmentManager manager) {
        super(manager);
    }

    /**
     * FragmentPagerAdapter asks for a position only when its fragment manager holds no fragment
     * for it yet. After that, the manager keeps and reuses the fragment stored here.
     */
    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * Appends without any check, so the add order is the page order.
     */
    public void addFragment(Fragment fragment) {
        mFragmentList.add(fragment);
    }
}
