/*
 * Shows one menu category as a strip of tabs over a pager, with one page per subcategory.
 * getInstance stores the category index under "pos", and onCreate reads it back into cat_id.
 * onCreateView builds the pager and its Adapter, then listens to the cafe's SubCategories node in
 * Firebase. For each child whose CatID matches cat_id it appends a page, so tabs appear as the
 * data arrives. Each page is a MenuData fragment built from the subcategory's numeric key, and the
 * tab mode switches between fixed and scrollable as the page count grows.
 */
package com.melvorio.cafeteria.NewMenu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class ViewPagerChild extends Fragment {

    TabLayout tabLayout_child;
    ViewPager viewPager_child;
    Bundle bundle;
    ArrayList<String> subcat_id=new ArrayList<>();
    ArrayList<String> subcat_name=new ArrayList<>();
    Fragment fr=null;
    SharedPreferences preferences;
    private String getReferance;

    DatabaseReference CatRef;
    View rootview;
    int cat_id;

    /**
     * Passing the position through the arguments Bundle lets it survive the system recreating the
     * fragment.
     */
    public static Fragment getInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position );
        ViewPagerChild frag = new ViewPagerChild();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // Arguments are null unless the fragment came from getInstance, and getInt would then
        // throw a NullPointerException.
        cat_id = bundle.getInt("pos");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview =inflater.inflate(R.layout.view_pager_child, container, false);

        bundle = getArguments();

        viewPager_child = rootview.findViewById(R.id.viewpager_child);
        //By default, viewpager only loads one page to the side of the current page.
        // You can change this limit with the setOffscreenPageLimit() method.
        viewPager_child.setOffscreenPageLimit(10);
        tabLayout_child = rootview.findViewById(R.id.tabLayout_child);

        tabLayout_child.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
        getReferance= LoginActivity.getDefaults("CafeName", getContext());
        CatRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("SubCategories");
        CatRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // Matching is by text: a CatID stored as 3 or "3" gives "3", which equals
                // String.valueOf(cat_id) when cat_id is 3. A child with no CatID makes getValue()
                // null, so toString throws here.
                if(dataSnapshot.child("CatID").getValue().toString().equals(String.valueOf(cat_id))){
                    String GroupName=dataSnapshot.child("Name").getValue().toString();
                    // Keys must be integer strings such as "12"; any other key throws
                    // NumberFormatException.
                    int groupId=Integer.valueOf(dataSnapshot.getKey());
                    Log.v("GroupName",":"+GroupName);
                    // adapter is assigned by setupViewpagerChild below; Firebase delivers this
                    // callback on the main thread after onCreateView has returned.
                    adapter.addFragment(new MenuData(), GroupName,groupId);
                    adapter.notifyDataSetChanged();
                    // Up to three tabs share the width; the fourth matching subcategory switches
                    // the strip to scrolling.
                    if(adapter.getCount()>3){
                        tabLayout_child.setTabMode(TabLayout.MODE_SCROLLABLE);

                    }else{
                        tabLayout_child.setTabMode(TabLayout.MODE_FIXED);

                    }
                }

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        setupViewpagerChild(viewPager_child);
        // Posted so the link is made after this method returns; setupWithViewPager names the tabs
        // from getPageTitle and refreshes them when the adapter reports changes.
        tabLayout_child.post(new Runnable() {
            @Override
            public void run() {
                //Setup TabLayout with ViewPager
                tabLayout_child.setupWithViewPager(viewPager_child);
            }
        });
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
    }//oncreateview close
    private Adapter adapter;

    public void setupViewpagerChild(ViewPager vp) {
        adapter = new Adapter(getChildFragmentManager());
        vp.setAdapter(adapter);
    }

    /**
     * Holds three parallel lists that addFragment appends together, so index i names the same
     * subcategory in each; getCount follows the fragment list.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final List<String> mGroupID = new ArrayList<>();

        public Adapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {

            // A new MenuData page is built from the stored group id, so the fragment kept in
            // mFragmentList is only counted and never shown; FragmentPagerAdapter calls this only
            // for positions it has not created yet.
            return MenuData.getInstance(Integer.valueOf(mGroupID.get(position)));
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title,int groupid) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            mGroupID.add(String.valueOf(groupid));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
