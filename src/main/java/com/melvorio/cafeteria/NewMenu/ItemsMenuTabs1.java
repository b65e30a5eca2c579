package com.melvorio.cafeteria.NewMenu;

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
 * Shows one tab per menu category; each tab pages to a ViewPagerChild holding that category's
 * subcategories.
 */
public class ItemsMenuTabs1 extends Fragment {

    ViewPager viewPager_menu;
    TabLayout tabLayout_menu;
    View rootview;

    private Adapter adapter;
    DatabaseReference CatRef;
    private String getReferance;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.items_menu_tabs, container, false);
        viewPager_menu = (ViewPager) rootview.findViewById(R.id.viewpager_menu);
        viewPager_menu.setOffscreenPageLimit(10);
        tabLayout_menu = (TabLayout) rootview.findViewById(R.id.tabLayout_menu);
        tabLayout_menu.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
        getReferance = LoginActivity.getDefaults("CafeName", getContext());
        CatRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Categories");

        // Fires for each existing category and then for each new one. Changes and removals are
        // not reflected in the tabs.
        CatRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                String Name = dataSnapshot.child("Name").getValue().toString();
                // Category keys must be numeric, or Integer.valueOf throws. The key becomes the
                // id handed to ViewPagerChild.getInstance.
                int cat_id = Integer.valueOf(dataSnapshot.getKey().toString());
                Log.v("CategoryName", ":" + Name);
                adapter.addFragment(new ViewPagerChild(), Name, cat_id);
                adapter.notifyDataSetChanged();
                if (adapter.getCount() > 3) {
                    tabLayout_menu.setTabMode(TabLayout.MODE_SCROLLABLE);
                } else {
                    tabLayout_menu.setTabMode(TabLayout.MODE_FIXED);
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

        // Firebase delivers child events later on the main thread, so the adapter set here exists
        // before the first onChildAdded uses it.
        setupViewpagerMenu(viewPager_menu);
        tabLayout_menu.post(new Runnable() {
            @Override
            public void run() {
                tabLayout_menu.setupWithViewPager(viewPager_menu);
            }
        });

        return rootview;
    }

    public void setupViewpagerMenu(ViewPager viewpager) {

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
         * Builds a fresh ViewPagerChild from the category id at this index. The fragment stored by
         * addFragment only adds to the count.
         */
        @Override
        public Fragment getItem(int position) {
            return ViewPagerChild.getInstance(Integer.valueOf(mGroupID.get(position)));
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
