package com.melvorio.cafeteria.NewOrder;

import android.os.Bundle;
import android.util.Log;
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
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one tab per store. Each tab's page is an OrderFloors fragment for that store.
 */
public class OrderStores extends Fragment {

    ViewPager viewPager_stores;
    TabLayout tabLayout_stores;
    View rootview;

    private Adapter adapter;
    DatabaseReference StoreRef;
    private String getReferance;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.order_stores, container, false);
        viewPager_stores = (ViewPager) rootview.findViewById(R.id.viewpager_stores);
        viewPager_stores.setOffscreenPageLimit(10);
        tabLayout_stores = (TabLayout) rootview.findViewById(R.id.tabLayout_stores);
        tabLayout_stores.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
        getReferance = LoginActivity.getDefaults("CafeName", getContext());
        StoreRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Stores");

        // Fires once for each existing store and then for each new one. Only additions are
        // handled, so renamed or removed stores keep their tabs until the view is rebuilt.
        StoreRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                String Name = dataSnapshot.child("Name").getValue().toString();
                // Store keys must be numeric, or Integer.valueOf throws. The key becomes the id
                // handed to OrderFloors.getInstance.
                int store_id = Integer.valueOf(dataSnapshot.getKey().toString());
                Log.v("StoreName", ":" + Name);
                adapter.addFragment(new OrderFloors(), Name, store_id);
                adapter.notifyDataSetChanged();
                if (adapter.getCount() > 3) {
                    tabLayout_stores.setTabMode(TabLayout.MODE_SCROLLABLE);
                } else {
                    tabLayout_stores.setTabMode(TabLayout.MODE_FIXED);
                }

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Firebase delivers child events asynchronously on the main thread, so the adapter set
        // here exists before the first onChildAdded runs.
        setupViewpagerStores(viewPager_stores);
        tabLayout_stores.post(new Runnable() {
            @Override
            public void run() {
                tabLayout_stores.setupWithViewPager(viewPager_stores);
            }
        });

        return rootview;
    }

    public void setupViewpagerStores(ViewPager viewpager) {

        adapter = new Adapter(getChildFragmentManager());
        viewpager.setAdapter(adapter);
    }

    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final List<String> mGroupID = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a fresh OrderFloors from the store id at this index. The fragment stored by
         * addFragment only adds to the count.
         */
        @Override
        public Fragment getItem(int position) {
            return OrderFloors.getInstance(Integer.valueOf(mGroupID.get(position)));
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title, int groupID) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            mGroupID.add(String.valueOf(groupID));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
