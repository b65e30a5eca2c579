/*
 * Shows one tab per subcategory of the category given to getInstance, each tab an OrderMenuData
 * list for the same table. onCreateView reads the cafe name from the login defaults and listens to
 * the cafe's SubCategories node. For each child whose CatID equals cat_id, it appends the child's
 * name and numeric key to Adapter and then re-chooses the tab mode. Every page the adapter builds
 * is tied to this fragment's TableID. Tabs are linked to the pager in a posted runnable.
 */
package com.melvorio.cafeteria.NewOrder;

import android.content.SharedPreferences;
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

public class OrderViewPagerChild extends Fragment {

    ViewPager viewPager_child;
    TabLayout tabLayout_child;

    Fragment fr = null;
    View rootview;

    private Adapter adapter;
    DatabaseReference CatRef;
    ArrayList<String> subcat_id = new ArrayList<String>();
    ArrayList<String> subcat_name = new ArrayList<String>();
    int cat_id;
    Bundle bundle;
    SharedPreferences preferences;
    private  String   getReferance;
    /**
     * This instance's table, from its own arguments; its adapter reads it.
     */
    private String TableID;
    public static Fragment getInstance(int position,String TableID) {

        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        bundle.putString("TableID",TableID);
        Fragment fragment = new OrderViewPagerChild();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Category id, compared as text with each subcategory's CatID.
        cat_id = getArguments().getInt("pos");
        TableID = getArguments().getString("TableID");
        Log.v("TableID viewpager",TableID);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.view_pager_child, container, false);
        bundle = getArguments();
        viewPager_child = rootview.findViewById(R.id.viewpager_child);
        // Keeps up to ten subcategory pages on each side alive, so their item lists and listeners
        // survive tab switches.
        viewPager_child.setOffscreenPageLimit(10);
        tabLayout_child = rootview.findViewById(R.id.tabLayout_child);
        tabLayout_child.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
        getReferance = LoginActivity.getDefaults("CafeName", getContext());
        // Path <cafe>/SubCategories. Every subcategory is read, and the CatID filter runs on the
        // device.
        CatRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("SubCategories");

        CatRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                String cat_ID = dataSnapshot.child("CatID").getValue().toString();
                if(cat_ID.equals(String.valueOf(cat_id))) {
                    String Name = dataSnapshot.child("Name").getValue().toString();
                    // The key must be numeric, or Integer.valueOf throws. It is the subcategory id
                    // each OrderMenuData page filters items by.
                    int sub_id = Integer.valueOf(dataSnapshot.getKey());
                    Log.v("GroupName", ":" + Name);
                    adapter.addFragment(new OrderMenuData(), Name, sub_id);
                    adapter.notifyDataSetChanged();
                    // Re-checked after every added subcategory: four or more scroll, and up to
                    // three share the width. E.g. the fourth matching subcategory switches the bar
                    // to scrollable.
                    if (adapter.getCount() > 3) {
                        tabLayout_child.setTabMode(TabLayout.MODE_SCROLLABLE);
                    } else {
                        tabLayout_child.setTabMode(TabLayout.MODE_FIXED);
                    }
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

        // The adapter is set here, before any listener callback can run, because those callbacks
        // arrive later on the main thread and call adapter.
        setupViewpagerChild(viewPager_child);
        // Posted so the tabs are linked after layout; setupWithViewPager then rebuilds the tabs
        // whenever the adapter reports a change.
        tabLayout_child.post(new Runnable() {
            @Override
            public void run() {
                tabLayout_child.setupWithViewPager(viewPager_child);

            }
        });


        // The tab position maps directly to the page index.
        tabLayout_child.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager_child.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        return rootview;
    }

    public void setupViewpagerChild(ViewPager viewpager) {

        adapter = new Adapter(getChildFragmentManager());
        viewpager.setAdapter(adapter);
    }

    // ViewPagerAdapter
    class Adapter extends FragmentPagerAdapter {
        /**
         * addFragment appends to these three lists together, so index i holds one subcategory's
         * placeholder, title and id.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final List<String> mGroupID = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);


        }

        @Override
        public Fragment getItem(int position) {
            Log.v("TableID orderitemmen",TableID);

            // The page is built from the subcategory id at this index and this page's TableID. The
            // fragment stored by addFragment only adds to the count.
            return OrderMenuData.getInstance(Integer.valueOf(mGroupID.get(position)),TableID);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title, int GroupID) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            // The id is kept as text and parsed back in getItem, e.g. subcategory key "12" gives
            // OrderMenuData.getInstance(12, TableID).
            mGroupID.add(String.valueOf(GroupID));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
