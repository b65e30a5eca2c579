/*
 * Abstract base for a fragment that builds a tabbed pager from the cafe's database. onCreateView
 * inflates the pager and the tab strip, sets an empty Adapter, and then listens on
 * <CafeName>/<node()> so that each child adds a title and a key to the adapter. The adapter asks
 * the subclass for each page through page(key), and the tab strip is linked to the pager
 * afterwards so that it follows the adapter's count and titles. The cafe name is read from
 * LoginActivity's stored defaults, so it must be saved before this view is built.
 */
package com.melvorio.cafeteria.Tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab per child of <CafeName>/<node()>, titled with its Name; each tab's page is page(key).
 * Children added later add tabs; changes and removals show when the view is rebuilt.
 */
public abstract class ChildTabs extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Adapter adapter;

    /** The cafe's node whose children become tabs, e.g. "Categories". */
    protected abstract String node();

    /** The page of the child with this (numeric) key. */
    protected abstract Fragment page(int key);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.child_tabs, container, false);
        viewPager = (ViewPager) rootview.findViewById(R.id.viewpager_parent);
        // Up to ten pages on each side of the current one stay alive, so switching tabs does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(10);
        tabLayout = (TabLayout) rootview.findViewById(R.id.tabLayout_parent);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
        adapter = new Adapter();
        viewPager.setAdapter(adapter);

        String getReferance = LoginActivity.getDefaults("CafeName", getContext());
        // Child events arrive later on the main thread, after the adapter above is set.
        FirebaseDatabase.getInstance().getReference().child(getReferance).child(node()).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Keys must be numeric, or Integer.valueOf throws.
                adapter.add(dataSnapshot.child("Name").getValue().toString(), Integer.valueOf(dataSnapshot.getKey()));
                // Tabs stretch to fill the strip while there are at most three and scroll from the
                // fourth on: a fourth child gives a count of 4, and 4 > 3 makes the mode
                // scrollable.
                tabLayout.setTabMode(adapter.getCount() > 3 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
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

        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Once linked, the tab strip rebuilds its tabs whenever the adapter reports a
                // change, so tabs added later appear without further calls.
                tabLayout.setupWithViewPager(viewPager);
            }
        });
        return rootview;
    }

    private class Adapter extends FragmentPagerAdapter {
        /**
         * titles and keys are parallel lists: index i of each belongs to the same child, in the
         * order the children arrived.
         */
        private final List<String> titles = new ArrayList<>();
        private final List<Integer> keys = new ArrayList<>();

        Adapter() {
            super(getChildFragmentManager());
        }

        void add(String title, int key) {
            titles.add(title);
            keys.add(key);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // The stored key, not the position, goes to the subclass. FragmentPagerAdapter calls
            // this only when it does not already hold a fragment for the position.
            return page(keys.get(position));
        }

        @Override
        public int getCount() {
            return keys.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
