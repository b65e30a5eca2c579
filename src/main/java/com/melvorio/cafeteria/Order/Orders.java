/*
 * Shows the user's open orders and order history as two pages of a ViewPager linked to a
 * TabLayout. Adapter is a list-backed FragmentPagerAdapter that pairs each page with a tab title.
 * Both lists grow together in addFragment, so the n-th call gives the n-th tab.
 */
package com.melvorio.cafeteria.Order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's orders in two tabs: the open ones and the order history.
 */
public class Orders extends Fragment {

    ViewPager viewPager_orders;
    TabLayout tabLayout_orders;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.orders_tabs, container, false);
        viewPager_orders = view.findViewById(R.id.viewpager_orders);
        tabLayout_orders = view.findViewById(R.id.tabLayout_orders);
        tabLayout_orders.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));

        // The child fragment manager ties the tab pages to this fragment's lifecycle, since the
        // pages live inside it.
        Adapter adapter = new Adapter(getChildFragmentManager());
        adapter.addFragment(new TabOpenOrders(), "Open Orders");
        adapter.addFragment(new TabOrderHistory(), "Order History");
        viewPager_orders.setAdapter(adapter);
        // setupWithViewPager takes its tab labels from getPageTitle, so it runs after the adapter
        // is set.
        tabLayout_orders.setupWithViewPager(viewPager_orders);

        return view;
    }

    /** Pages with their tab titles, in the order they are added (NewMenuOrderStores uses it too). */
    public static class Adapter extends FragmentPagerAdapter {
        /**
         * Parallel lists: index i in each describes the same page.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        /**
         * position is within 0..getCount()-1, which the pager guarantees when it asks for a title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
