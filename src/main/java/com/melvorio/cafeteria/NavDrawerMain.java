/*
 * Hosts the app's pages. It shows a navigation drawer whose groups are shown or hidden by the
 * signed-in user's Rights under the stored cafe, and swaps the selected entry's page into a
 * fragment container. onCreate reads the CafeName stored at login, checks the cafe's Active flag
 * once, stores this device's push token under the user, and attaches a live listener to Rights.
 * Each Rights change reruns showEntries, which also opens the first visible page when the
 * container is still empty. Entries without a page start activities or sign out, and onDestroy
 * removes the Rights listener.
 */
package com.melvorio.cafeteria;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melvorio.cafeteria.Cashier.Cashier;
import com.melvorio.cafeteria.Kitchen.Kitchen;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.ManageItems.ManageArticles;
import com.melvorio.cafeteria.ManageItems.ManageCategory;
import com.melvorio.cafeteria.ManageItems.ManageSubCategory;
import com.melvorio.cafeteria.ManageItems.Tab1Fragment;
import com.melvorio.cafeteria.ManageItems.Tab2Fragment;
import com.melvorio.cafeteria.ManageItems.Tab3Fragment;
import com.melvorio.cafeteria.ManageItems.Tab4Fragment;
import com.melvorio.cafeteria.ManageLocation.Floors;
import com.melvorio.cafeteria.ManageLocation.Stores;
import com.melvorio.cafeteria.ManageLocation.Tables;
import com.melvorio.cafeteria.ManageUsers.ManageUsers;
import com.melvorio.cafeteria.NewMenu.CafeNewMenuBottom;
import com.melvorio.cafeteria.NewOrder.OrderStores;
import com.melvorio.cafeteria.Order.Orders;
import com.melvorio.cafeteria.PaymentHistory.UserPaymentHistory;

/**
 * Main screen: a drawer whose entries follow the signed-in user's Rights in the cafe; the pages are
 * fragments put in fragment_container.
 */
public class NavDrawerMain extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawer;
    private NavigationView navigationView;
    /**
     * Kept as fields so that onDestroy can remove the live Rights listener; otherwise it would go
     * on calling showEntries after the screen is gone.
     */
    private DatabaseReference RightsRef;
    private ValueEventListener RightsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_drawer_main);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This only starts NoInternet on top; this activity still goes on to attach its listeners
        // below.
        if (!isNetworkAvailable()) {
            startActivity(new Intent(this, NoInternet.class));
        }

        // Relies on LoginActivity, which signed the user in and stored CafeName before opening
        // this screen.
        final String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        final DatabaseReference CafeRef = FirebaseDatabase.getInstance().getReference()
                .child(LoginActivity.getDefaults("CafeName", getApplicationContext()));

        // The licence gate: a cafe that is not Active goes to the subscription screen.
        CafeRef.child("Active").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Only the string "T" counts as active. A missing node, a boolean true or any
                // other value sends the user to Subscription.
                if (!"T".equals(dataSnapshot.getValue())) {
                    startActivity(new Intent(NavDrawerMain.this, Subscription.class));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                // NewToken is overwritten on each launch, so it holds the token of the device this
                // user last opened the screen on.
                CafeRef.child("Users").child(userId).child("NewToken").setValue(token);
            }
        });

        RightsRef = CafeRef.child("Users").child(userId).child("Rights");
        // addValueEventListener fires once with the current Rights and then on every change, so
        // the drawer groups update while the screen is open.
        RightsListener = RightsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                showEntries(dataSnapshot);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    private void showEntries(DataSnapshot rights) {
        Menu menu = navigationView.getMenu();
        // A right is on only when its value is the string "T", and a missing Rights node hides
        // every group. For example, Rights {Cashier: "T", Kitchen: "F"} shows group_cashier and
        // hides group_kitchen.
        menu.setGroupVisible(R.id.group_customer, "T".equals(rights.child("Customer").getValue()));
        menu.setGroupVisible(R.id.group_cashier, "T".equals(rights.child("Cashier").getValue()));
        menu.setGroupVisible(R.id.group_kitchen, "T".equals(rights.child("Kitchen").getValue()));
        menu.setGroupVisible(R.id.group_pickup, "T".equals(rights.child("Pickup").getValue()));
        menu.setGroupVisible(R.id.group_dineinn, "T".equals(rights.child("DineInn").getValue()));
        menu.setGroupVisible(R.id.group_manageitems, "T".equals(rights.child("ManageItems").getValue()));
        menu.setGroupVisible(R.id.group_manageusers, "T".equals(rights.child("ManageUsers").getValue()));
        menu.setGroupVisible(R.id.group_managestores, "T".equals(rights.child("ManageStores").getValue()));
        menu.setGroupVisible(R.id.group_ownerstatistics, "T".equals(rights.child("OwnerStatistics").getValue()));
        menu.setGroupVisible(R.id.group_settings, "T".equals(rights.child("Settings").getValue()));

        // The first page is the first entry the user may see.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            // Runs only while the container is empty, so later Rights changes, or a page restored
            // after recreation, do not replace the page the user is on. Menu order decides: the
            // first visible item that has a page opens. If none does, the container stays empty.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible() && getPage(item.getItemId()) != null) {
                    onNavigationItemSelected(item);
                    break;
                }
            }
        }
    }

    /**
     * Returns a new fragment on each call, so selecting an entry always starts a fresh page. It
     * returns null for entries that are not pages, which showEntries uses to skip them and
     * onNavigationItemSelected uses to route them to the branches below.
     */
    private Fragment getPage(int id) {
        if (id == R.id.nav_Menu) return new CafeNewMenuBottom();
        if (id == R.id.nav_Orders) return new Orders();
        if (id == R.id.nav_Statistics) return new Statistics();
        if (id == R.id.nav_PaymentHistory) return new UserPaymentHistory();
        if (id == R.id.nav_Cashier) return new Cashier();
        if (id == R.id.nav_Kitchen) return new Kitchen();
        if (id == R.id.nav_Monitor) return new Monitor();
        if (id == R.id.nav_Delivery) return new Delivery();
        if (id == R.id.nav_NewOrder) return new OrderStores();
        if (id == R.id.nav_Categories) return new ManageCategory();
        if (id == R.id.nav_SubCategories) return new ManageSubCategory();
        if (id == R.id.nav_Items) return new ManageArticles();
        if (id == R.id.nav_Tab1) return new Tab1Fragment();
        if (id == R.id.nav_Tab2) return new Tab2Fragment();
        if (id == R.id.nav_Tab3) return new Tab3Fragment();
        if (id == R.id.nav_Tab4) return new Tab4Fragment();
        if (id == R.id.nav_Users) return new ManageUsers();
        if (id == R.id.nav_Stores) return new Stores();
        if (id == R.id.nav_Floors) return new Floors();
        if (id == R.id.nav_Tables) return new Tables();
        if (id == R.id.nav_OwnerStatistics) return new OwnerStatistics();
        return null;
    }

    /**
     * Pages replace the container's fragment without being added to the back stack, so Back leaves
     * the activity instead of returning to the previous page.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        Fragment page = getPage(id);
        if (page != null) {
            navigationView.setCheckedItem(id);
            setTitle(item.getTitle());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, page).commit();
        } else if (id == R.id.nav_Settings) {
            startActivity(new Intent(this, Settings.class));
        } else if (id == R.id.nav_Profile) {
            startActivity(new Intent(this, UserProfile.class));
        } else if (id == R.id.nav_Logout) {
            // Signs out, then starts login in a fresh task, so no screen of the signed-in session
            // stays on the back stack.
            FirebaseAuth.getInstance().signOut();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // The drawer is closed for every entry, including the call from showEntries, when the
        // drawer is already closed.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home button, enabled in onCreate, opens the drawer here instead of navigating up.
        if (item.getItemId() == android.R.id.home) {
            drawer.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addValueEventListener call in onCreate.
        RightsRef.removeEventListener(RightsListener);
    }

    /**
     * getActiveNetworkInfo is null when no network is connected. A connected network without
     * internet access still counts as available.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }
}
