/*
 * Hosts a three-page ViewPager (menu, favorites, cart) driven by a bottom navigation bar, and
 * keeps a badge on the cart tab showing how many entries the signed-in user has in the cart. Taps
 * on the bar only move the pager, and the pager's page-change callback is what marks the matching
 * bar item as checked, so each page index must equal its menu item index. The cart count comes
 * from a Firebase value listener on <cafe>/Cart/<uid>, where the cafe name is read through
 * LoginActivity.getDefaults with the key CafeName. onCreateView needs a signed-in user, since it
 * reads the current user's uid.
 */
package com.melvorio.cafeteria.NewMenu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.Cart.Cart;
import com.melvorio.cafeteria.Favorites;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

public class CafeNewMenuBottom extends Fragment {
    private static final String MY_FRAGMENT_TAG ="CafeNewMenuBottom" ;
    private DatabaseReference CartRef;
    /**
     * Holds the listener registered on CartRef, so the same instance can be referred to from
     * outside the creating method.
     */
    public ValueEventListener CartEventListner;
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    BottomNavigationView bottomNavigationView;
    MenuItem prevMenuItem;
    private ViewPager viewPager;
    ItemsMenuTabs1 menuHomeFragment;
    Favorites favoritesFragment;
    Cart cartFragment;
    private String getReferance;
    /**
     * Latest number of direct children under the user's cart node, rewritten by the cart listener
     * on every update.
     */
    public Long mCount;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_cafe_menu, container,false);
        setHasOptionsMenu(true);

        getReferance = LoginActivity.getDefaults("CafeName",getActivity());
        // Path is <cafe>/Cart/<uid>, the same node under which ItemDetails writes one child per
        // item ID.
        CartRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Cart").child(mAuth.getCurrentUser().getUid());
        viewPager = view.findViewById(R.id.viewpager);
        // A limit of 3 keeps all three pages alive, so switching tabs does not recreate the menu,
        // favorites or cart fragments.
        viewPager.setOffscreenPageLimit(3);
        bottomNavigationView = view.findViewById(R.id.bottom_navigation);

        // badge on the cart tab showing the number of items in the cart
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        // Index 2 is the third tab, the cart; the badge layout is inflated into that item view and
        // attached to it.
        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(2);
        LayoutInflater.from(getActivity()).inflate(R.layout.notification_badge, itemView, true);
        // Found from the fragment's root view because the badge was just attached inside the
        // bottom bar, which is part of that view.
        final TextView number = view.findViewById(R.id.notifications);

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Item IDs map to pager pages 0 menu, 1 favorites, 2 cart, matching the order
                // setupViewPager adds them.
                switch (item.getItemId()) {
                    case R.id.action_Favorites:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.action_addcart:

                        viewPager.setCurrentItem(2);
                        break;

                    case R.id.action_menu:

                        viewPager.setCurrentItem(0);
                }
                // Returning false leaves the tapped item unselected here; it becomes checked only
                // when the pager reports the new page to onPageSelected.
                return false;
            }

        });
        bottomNavigationView.setBackgroundColor(getResources().getColor(R.color.white));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // On the first page change prevMenuItem is still null, so the first item, which
                // starts checked, is unchecked instead.
                if (prevMenuItem != null) {

                    prevMenuItem.setChecked(false);

                } else {

                    bottomNavigationView.getMenu().getItem(0).setChecked(false);
                }

                Log.d("page", "onPageSelected: " + position);
                // Uses the page position directly as the menu index, e.g. swiping to page 1 checks
                // the Favorites item and remembers it for the next change.
                bottomNavigationView.getMenu().getItem(position).setChecked(true);
                prevMenuItem = bottomNavigationView.getMenu().getItem(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        try {
            CartRef.addValueEventListener(CartEventListner = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Counts one per item ID under the cart node, so two different items show "+2"
                    // whatever their quantities.
                    mCount = dataSnapshot.getChildrenCount();
                    if (mCount != null) {
                        number.setText("+" + mCount);
                    } else {
                          number.setText("0");
                    }
                    Log.v("mcount", ":" + mCount);

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }catch ( NullPointerException e){

        }

        setupViewPager(viewPager);

        return view;
    }



    /**
     * Adds pages in the order 0 menu, 1 favorites, 2 cart, the indices the navigation listener and
     * onPageSelected rely on; reordering here means changing both. The child fragment manager is
     * used because the pages are nested inside this fragment.
     */
    private void setupViewPager (ViewPager viewPager){

        ViewPagerAdapter_Bottom adapter = new ViewPagerAdapter_Bottom(getChildFragmentManager());
        menuHomeFragment = new ItemsMenuTabs1();
        favoritesFragment =new Favorites();
        cartFragment = new Cart();
        adapter.addFragment(menuHomeFragment);
        adapter.addFragment(favoritesFragment);
        adapter.addFragment(cartFragment);


        viewPager.setAdapter(adapter);

    }
    }
