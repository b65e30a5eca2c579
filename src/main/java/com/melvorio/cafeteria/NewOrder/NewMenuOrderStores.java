/*
 * Builds the ordering screen for one table. It reads the cafe's Categories once and adds one
 * OrderViewPagerChild page per category, each given the category key and the table id. It then
 * appends the table's cart and payment pages and binds the pager to the tab strip. The table id
 * and name come from the launching intent.
 */
package com.melvorio.cafeteria.NewOrder;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.Order.Orders;
import com.melvorio.cafeteria.R;


/**
 * The menu of one table, opened from OrderTables with the extras TableID, FloorID and TableName:
 * a tab per category, then the table's cart and its payment.
 */
public class NewMenuOrderStores extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private String TableID;
    private String TableName;
    private String getReferance;
    private DatabaseReference CatRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_menu_order_stores);

        TableID = getIntent().getStringExtra("TableID");
        TableName = getIntent().getStringExtra("TableName");
        setTitle(TableName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = findViewById(R.id.viewpager_table);
        // Keeps up to ten pages on each side of the current one alive, so swiping between
        // categories, cart and payment usually does not rebuild them.
        viewPager.setOffscreenPageLimit(10);
        tabLayout = findViewById(R.id.tabLayout_table);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));

        getReferance = LoginActivity.getDefaults("CafeName", NewMenuOrderStores.this);
        // The path is <CafeName>/Categories, using the cafe stored at login.
        CatRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Categories");
        // The categories are read once, so the cart and payment pages can follow the last of them.
        CatRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // setupViewPager runs once, with the full snapshot. Later category changes show
                // only when the screen opens again.
                setupViewPager(dataSnapshot);
            }

            // A failed read leaves the pager with no adapter and no tabs.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void setupViewPager(DataSnapshot categories) {

        // The activity's fragment manager is used because the pager belongs directly to this
        // activity.
        Orders.Adapter adapter = new Orders.Adapter(getSupportFragmentManager());
        for (DataSnapshot category : categories.getChildren()) {
            // A category without a Name child throws NullPointerException here.
            String Name = category.child("Name").getValue().toString();
            // Category keys must be numeric, or Integer.valueOf throws.
            int cat_id = Integer.valueOf(category.getKey());
            Log.v("CategoryName", ":" + Name);
            // Categories come in key order, and Firebase sorts integer keys numerically, so 2
            // comes before 10. The category pages come first and Cart and Payment are always the
            // last two.
            adapter.addFragment(OrderViewPagerChild.getInstance(cat_id, TableID), Name);
        }

        // OrderCart and OrderPayment read the table from their arguments.
        Bundle bundle = new Bundle();
        bundle.putString("TableID", TableID);
        bundle.putString("TableName", TableName);
        OrderCart orderCart = new OrderCart();
        orderCart.setArguments(bundle);
        OrderPayment orderPayment = new OrderPayment();
        // Payment gets a copy of the bundle, so a change one fragment makes to its arguments does
        // not reach the other.
        orderPayment.setArguments(new Bundle(bundle));
        adapter.addFragment(orderCart, "Cart");
        adapter.addFragment(orderPayment, "Payment");

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // With more than three pages the tabs scroll. For example, two categories plus Cart and
        // Payment make 4 pages, which scroll; one category makes 3 pages, which share the width.
        if (adapter.getCount() > 3) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    /**
     * Up returns to the table screen: OrderStores is a page of NavDrawerMain, the activity below
     * this one.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
