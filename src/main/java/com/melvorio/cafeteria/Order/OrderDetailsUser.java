/*
 * Shows one order's details from the extras of the launching Intent, then fills its item list live
 * from the database. onCreate reads the order ID, date, status code and total, turns the status
 * code into a label and draws the header. It then attaches two listeners under the cafe node named
 * by getDefaults("CafeName"). One listens on ExtraCharges/CurrencySymbol and redraws the total
 * with that symbol; the other listens on Orders/<id>/Items and appends one row per item. onDestroy
 * detaches both listeners, and Up navigation targets the class named in the ParentClassSource
 * extra.
 */
package com.melvorio.cafeteria.Order;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterOrderDetails;
import com.melvorio.cafeteria.ArrayLists.ArrayListOrderDetails;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;
import com.melvorio.cafeteria.Tools.ExpandedListView;

import java.util.ArrayList;

public class OrderDetailsUser extends AppCompatActivity {
    /**
     * These hold the Intent extras; OrderStatus is later replaced by a readable label, while
     * OrderTotal stays the raw text and is parsed again on every redraw.
     */
    private String OrderID;
    private String OrderDate;
    private String OrderStatus;
    private String OrderTotal;


    private TextView OrderDate_text;
    private TextView OrderStatus_text;
    private TextView OrderTotal_text;
    /**
     * Cafe name that roots every database path in this screen; it is read once in onCreate.
     */
    private String getReferance;





    private FirebaseDatabase database = FirebaseDatabase.getInstance();


    ExpandedListView dataListView;

    private  ArrayAdapterOrderDetails arrayAdapterOrderDetails;
    private ArrayList<ArrayListOrderDetails> arrayListOrderDetails;

    /**
     * Scratch fields that each onChildAdded call overwrites; only their values at the moment the
     * row object is built matter.
     */
    String Current_OrderID;
    String ItemID;
    String ItemPrice;
    String ItemName;
    String ItemQuantity;
    String ItemTotal;
    String ItemStatus;
    String CurrentItemImage;

    String ImageUrl;

    private float rate;

    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    private DatabaseReference myRef = database.getReference();
    private DatabaseReference RateRef;
    private DatabaseReference ExtraChargesRef = database.getReference();
    private DatabaseReference ItemRef;
    private ValueEventListener ExtraCharges;
    /**
     * Blank until the currency listener fires, so the first total drawn ends in two spaces, e.g.
     * "12.5  ".
     */
    public String XCurrencySymbol=" ";
    /**
     * Both listeners are kept in fields so onDestroy can remove exactly these instances.
     */
    private ValueEventListener CurrencyListener;
    private ChildEventListener ItemsListener;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details_user);


        getReferance =  LoginActivity.getDefaults("CafeName", OrderDetailsUser.this);
        OrderID = getIntent().getStringExtra("OrderID");
        OrderDate = getIntent().getStringExtra("OrderDate");
        OrderStatus = getIntent().getStringExtra("OrderStatus");
        OrderTotal = getIntent().getStringExtra("OrderTotal");







        setTitle("Order No.#" + OrderID);


        OrderDate_text = findViewById(R.id.OrderDetials_OrderDate);
        OrderDate_text.setText(OrderDate);
        OrderStatus_text = findViewById(R.id.OrderDetials_OrderStatus);
        // Codes "0" to "4" map to labels; any other code is shown as received, e.g. "7" stays "7".
        if (OrderStatus.equals("0")){
            OrderStatus = getString(R.string.Pending);
        }else if (OrderStatus.equals("1")){
            OrderStatus = getString(R.string.Received);
        }else if (OrderStatus.equals("2")){
            OrderStatus = getString(R.string.Ready);
        }else if (OrderStatus.equals("3")){
            OrderStatus = getString(R.string.Delivered);
        }else if (OrderStatus.equals("4")){
            OrderStatus = getString(R.string.Paid);
        }

        OrderStatus_text.setText(OrderStatus);
        OrderTotal_text =findViewById(R.id.OrderDetials_OrderTota);
        // Double.valueOf normalises the text, e.g. "12" shows as "12.0"; a total that is not
        // numeric throws NumberFormatException here.
        OrderTotal_text.setText(Double.valueOf(OrderTotal) + " "+XCurrencySymbol);
        arrayListOrderDetails = new ArrayList<ArrayListOrderDetails>();
        dataListView = findViewById(R.id.OrderDetials_ListView);
        // The adapter wraps this same list, so each adapter.add in the item listener also grows
        // arrayListOrderDetails.
        arrayAdapterOrderDetails = new ArrayAdapterOrderDetails(this.getApplicationContext(),arrayListOrderDetails);
        dataListView.setAdapter(arrayAdapterOrderDetails);

        dataListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);




        // myRef is reassigned from the root to this order's Items node, which is where onDestroy
        // later removes ItemsListener.
        myRef = database.getReference().child(getReferance).child("Orders").child(OrderID).child("Items") ;
        ExtraChargesRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        // This keeps XCurrencySymbol updated with each change of
        // <cafe>/ExtraCharges/CurrencySymbol and redraws the total with it; while the symbol is
        // missing, the blank default stays.
        ExtraChargesRef.child("CurrencySymbol").addValueEventListener(CurrencyListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    // getValue() is null while the symbol node is absent; the caught
                    // NullPointerException leaves the previous symbol and total on screen.
                    XCurrencySymbol = dataSnapshot.getValue().toString();
                    OrderTotal_text.setText(Double.valueOf(OrderTotal) + " "+XCurrencySymbol);
                } catch (NullPointerException e) {
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        myRef.addChildEventListener(ItemsListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Fires once for each existing item when attached, then once for each item added
                // later; Price, Name, Quantity, ItemTotal, Status and ImageUrl must all be
                // present, or toString() throws.
                Current_OrderID = OrderID;
                ItemID = dataSnapshot.getKey();
                ItemPrice = dataSnapshot.child("Price").getValue().toString();
                ItemName = dataSnapshot.child("Name").getValue().toString();
                ItemQuantity = dataSnapshot.child("Quantity").getValue().toString();
                ItemTotal = dataSnapshot.child("ItemTotal").getValue().toString();
                ItemStatus = dataSnapshot.child("Status").getValue().toString();
                ImageUrl = dataSnapshot.child("ImageUrl").getValue().toString();

                arrayAdapterOrderDetails.add(new ArrayListOrderDetails(Current_OrderID,ItemID,ItemName,ItemPrice,ItemQuantity,ItemTotal,ItemStatus,ImageUrl));
                arrayAdapterOrderDetails.notifyDataSetChanged();
            }

            // Item changes, removals and moves are ignored, so each row keeps the values it had
            // when first added.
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




    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        arrayAdapterOrderDetails.boundRows.release();
        // Removal must use the same child path and listener objects used when attaching; otherwise
        // the callbacks would keep firing after the activity is gone.
        ExtraChargesRef.child("CurrencySymbol").removeEventListener(CurrencyListener);
        myRef.removeEventListener(ItemsListener);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only delegates, so titles behave exactly as the inherited setTitle.
        super.setTitle(title);
    }

    @Override
    public Intent getParentActivityIntent() {
        // Loads the class named by the ParentClassSource extra; if that name cannot be loaded, the
        // stack trace is printed and null is returned.
        Intent intent = null;
        String parentClassSource = getIntent().getStringExtra("ParentClassSource");
        try {
            intent = new Intent(this, Class.forName(parentClassSource));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return  intent;

    }


}
