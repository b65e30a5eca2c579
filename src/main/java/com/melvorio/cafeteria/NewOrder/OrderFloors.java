/*
 * Shows one tab per floor of the store given to getInstance, each tab holding an OrderTables grid
 * for that floor. onCreateView reads the cafe name from the login defaults and listens to that
 * cafe's Floors node. For every floor whose StoreID text equals store_id, it appends a title and
 * floor id to Adapter. The pager adapter has to exist before any floor arrives. That holds because
 * setupViewpagerChild runs later in the same onCreateView, and database callbacks are delivered
 * afterwards on the main thread. Tabs are linked to the pager in a posted runnable.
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

public class OrderFloors extends Fragment {

    ViewPager viewPager_child;
    TabLayout tabLayout_child;

    Fragment fr = null;
    View rootview;

    private Adapter adapter;
    DatabaseReference CatRef;
    ArrayList<String> subcat_id = new ArrayList<String>();
    ArrayList<String> subcat_name = new ArrayList<String>();
    int store_id;
    Bundle bundle;
    SharedPreferences preferences;
private String getReferance;

    /**
     * The position is stored under "pos" and read back in onCreate as store_id. It is compared as a
     * string with each floor's StoreID, so 2 matches a StoreID of "2".
     */
    public static Fragment getInstance(int position) {

        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        Fragment fragment = new OrderFloors();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        store_id = getArguments().getInt("pos");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.view_pager_child, container, false);
        bundle = getArguments();
        viewPager_child = rootview.findViewById(R.id.viewpager_child);
        // Keeps up to ten floor pages on each side of the current one alive, so switching floors
        // does not destroy their table grids or remove and re-add their table listeners.
        viewPager_child.setOffscreenPageLimit(10);
        tabLayout_child = rootview.findViewById(R.id.tabLayout_child);
        tabLayout_child.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
        getReferance = LoginActivity.getDefaults("CafeName", getContext());
        // The path is <cafe name>/Floors, where the cafe name comes from the values saved at
        // login, so a login must have stored it before this view is built.
        CatRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Floors");

        CatRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                // Every floor child needs a StoreID, and matching floors also need a Name. The
                // comparison is on text, so a StoreID held as the number 2 or the string "2" both
                // match store_id 2.
                String FloorStoreID = dataSnapshot.child("StoreID").getValue().toString();
                if(FloorStoreID.equals(String.valueOf(store_id))) {
                    String Name = dataSnapshot.child("Name").getValue().toString();
                    // The floor's key must be a whole number, or Integer.valueOf throws
                    // NumberFormatException. It becomes the page's floor id, which getItem hands
                    // to OrderTables.getInstance.
                    int floor_id = Integer.valueOf(dataSnapshot.getKey());
                    Log.v("GroupName", ":" + Name);
                    // The OrderTables instance passed here only counts toward getCount; getItem
                    // builds a fresh one from the floor id instead.
                    adapter.addFragment(new OrderTables(), Name, floor_id);
                    adapter.notifyDataSetChanged();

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

        setupViewpagerChild(viewPager_child);
        // Posted so the pager is attached after the current layout pass. setupWithViewPager then
        // builds tabs from getCount and getPageTitle and rebuilds them whenever the adapter
        // reports a change.
        tabLayout_child.post(new Runnable() {
            @Override
            public void run() {
                tabLayout_child.setupWithViewPager(viewPager_child);

            }
        });


        // The tab mode is chosen once, while the view is built, from the floors added so far;
        // floors added later by the listener do not revisit it. More than three floors scroll, and
        // three or fewer share the width.
        try {
            if (adapter.getCount() > 3) {
                tabLayout_child.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                tabLayout_child.setTabMode(TabLayout.MODE_FIXED);
            }
        } catch (NullPointerException e) {

        }

        // Selecting a tab moves the pager to the same index, so tab i shows page i.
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

        // The child fragment manager ties the floor pages to this fragment's lifecycle rather than
        // the activity's.
        adapter = new Adapter(getChildFragmentManager());
        viewpager.setAdapter(adapter);
    }

    /**
     * Keeps three parallel lists indexed by page position. addFragment appends to all three
     * together, so index i gives one floor's placeholder, title and id.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final List<String> mGroupID = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The floor id is stored as text and parsed back here, e.g. floor key "7" yields
            // OrderTables.getInstance(7).
            return OrderTables.getInstance(Integer.valueOf(mGroupID.get(position)));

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
