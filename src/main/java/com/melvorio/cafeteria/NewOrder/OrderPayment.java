/*
 * Shows the running bill for one table and settles it. A child listener on the café's Orders node
 * collects the items of every order for this table whose Status is 0 to 3. It merges them by item
 * key into parallel lists: displayed rows, prices, item keys, order keys and invoice lines. Value
 * listeners on ExtraCharges supply the tax and service-charge percentages and the currency symbol,
 * and the totals are recomputed from the price list whenever one of these changes. On payment, a
 * transaction on DocNumbers/PaymentSequence takes a number, one Payments record is written, the
 * listed orders move to status 4, and the invoice screen opens. onCreate must build the references
 * before onCreateView registers the listeners, and onDestroyView removes them again.
 */
package com.melvorio.cafeteria.NewOrder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterPaymentDetailsOrder;
import com.melvorio.cafeteria.ArrayLists.ArrayListPaymentDetailsOrder;
import com.melvorio.cafeteria.ArrayLists.ArrayListTwoOrderItems;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;
import com.melvorio.cafeteria.Tools.ExpandedListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class OrderPayment extends Fragment {


    private Intent intent;
    /**
     * Assigned in onCreateView to the "TransferList" preferences. Because it is static, every
     * instance of this fragment shares whichever value was assigned last. packagesharedPreferences
     * writes the order keys here under "ListKeys".
     */
    public static SharedPreferences shared;

    /**
     * Tax percentage as a whole number, read from ExtraCharges/Tax. tax() multiplies each price by
     * it and divides by 100, and a value of 0 hides the tax row.
     */
    private int Tax;
    /**
     * Service-charge percentage as a whole number, read from ExtraCharges/ServiceCharge and
     * applied by charges() in the same way as Tax.
     */
    private int Charges;

    /**
     * Orders are listed only when their TableID equals this value. When no arguments were given it
     * stays null, equals(null) is false, and no order is listed.
     */
    private String TableID;
    /**
     * Used only for the invoice extras built after a payment.
     */
    private String TableName;

    /**
     * Shares its name with the method NewOrderPlacement(). Java keeps fields and methods apart, so
     * the click listener's call resolves to the method.
     */
    Button NewOrderPlacement;
    private TextView ChargesPercent;
    private TextView TaxTotal;
    private TextView TaxPercent;
    private LinearLayout ContainerTax;
    private LinearLayout ContainerServiceCharge;

    private TextView ServiceChargeTotal;
    /**
     * Starts hidden in onCreateView and is shown only for a user whose Cashier right is "T".
     */
    private BottomNavigationView orderpaymentbottom;

    private ExpandedListView expandedListView;
    private TextView Cashierperuserdetails_Total;
    private TextView Cashierperuserdetails_username;

    /**
     * Rows shown in the list. New rows go in through the adapter built on this list, while the
     * merge branches read and replace rows here by the index found in listItemKeys. Those
     * positions therefore have to stay in step with listPrice, listItemKeys and
     * arrayListTwoOrderItems.
     */
    private ArrayList<ArrayListPaymentDetailsOrder> arrayListPaymentDetails;

    private ArrayAdapterPaymentDetailsOrder arrayAdapterPaymentDetails;


    /**
     * One total per row, at the same index as the row. sum(), tax() and charges() read only this
     * list, so it decides every amount shown and stored.
     */
    private ArrayList<Double> listPrice;

    /**
     * Order key of each processed item, so an order with three items adds its key three times, and
     * merged items add theirs as well. Payment marks each entry paid, and packagesharedPreferences
     * stores it as a set without the repeats.
     */
    private ArrayList<String> listKeys;
    /**
     * Item key of each row, at the row's index. indexOf on this list decides whether an incoming
     * item becomes a new row or is merged into an existing one.
     */
    private ArrayList<String> listItemKeys;
    /**
     * Order keys already seen, repeated once per item. onChildChanged only calls contains on it:
     * an unseen order is added in full, while a seen one only has its item statuses refreshed.
     */
    private ArrayList<String> listparentKeys;
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Starts at the database root and is pointed at the café's Payments node in onCreateView,
     * before any payment can run.
     */
    private DatabaseReference PaymentRef = database.getReference();
    /**
     * The café's DocNumbers node. The payment transaction runs on its PaymentSequence child.
     */
    private DatabaseReference PaymentCounter;
    private DatabaseReference OrdersRef;
    private String UserName;
    private String UserRight;
    /**
     * Kept in fields so that onDestroyView can remove exactly the listeners that onCreateView
     * added.
     */
    private ValueEventListener ExtraCharges, CashierUserListener, TaxListener, CurrencyListener, CounterListener;
    private ChildEventListener OrdersListener;
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    /**
     * Non-cancelable loading dialog. It is shown while a payment runs and cancelled on each error
     * path and once the invoice intent is ready.
     */
    private AlertDialog alertD;
    private String UserEmail;
    private String UserMobile;
    /**
     * The same signed-in uid as CashierAgentId. The payment record stores it as CustomerID.
     */
    private String Userkey;
    private String Counter;

    /**
     * Re-pointed in onCreate to the signed-in user's record under the café's Users node.
     */
    private DatabaseReference CashierUserRef = database.getReference();
    private String CashierAgentName;
    private DatabaseReference ExtraRef;
    /**
     * Café name used as the top-level child of every database path in this fragment, so every
     * reference depends on it being set in onCreate.
     */
    private String getReferance;
    private String CashierAgentId;
    private DatabaseReference ExtraChargesRef = database.getReference();
    private TextView NoOrders;
    private String userLocation;
    /**
     * Invoice lines, kept at the same indexes as the rows. After a payment this list is replaced
     * with a new one rather than cleared, because the intent holds the old list until
     * startActivity sends it.
     */
    private ArrayList<ArrayListTwoOrderItems> arrayListTwoOrderItems;
    /**
     * Starts as a single space and is replaced by ExtraCharges/CurrencySymbol when that node
     * exists. The orders listener appends it to the totals it shows.
     */
    public String XCurrencySymbol =" ";

    public OrderPayment() {
        // Required empty public constructor
    }






    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TableID and TableName stay null without arguments, and then no order matches.
        if (getArguments() != null) {
            TableID = getArguments().getString("TableID");
            TableName = getArguments().getString("TableName");
        }
        android.view.LayoutInflater inflater = android.view.LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.prompt_loading, null);
        // Loading dialog with a transparent window and no cancel, so it cannot be dismissed while
        // a payment is running. NewOrderPlacement shows it, and it is cancelled only by the
        // payment callbacks.
        alertD = new AlertDialog.Builder(getActivity()).create();
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertD.setCancelable(false);
        alertD.setView(dialogView);
        getReferance = LoginActivity.getDefaults("CafeName", getActivity());


        // Requires a signed-in user: getCurrentUser() returns null otherwise, and getUid() then
        // throws.
        CashierAgentId = mAuth.getCurrentUser().getUid();

        // Path is café name, then Users, then the uid. It holds Name and Rights/Cashier, which the
        // listener in onCreateView reads.
        CashierUserRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Users").child(CashierAgentId);

        // ExtraCharges holds Tax, ServiceCharge and CurrencySymbol. Separate listeners below watch
        // the first two children, and another watches the whole node.
        ExtraRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");

        Userkey = mAuth.getCurrentUser().getUid();




    }


    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_order_payment, container, false);

        ServiceChargeTotal = view.findViewById(R.id.OrderCashierperuserdetails_ServiceCharge);
        TaxTotal = view.findViewById(R.id.OrderCashierperuserdetails_Tax);
        TaxPercent = view.findViewById(R.id.OrderCashierperuserdetails_TaxPercent);
        ChargesPercent = view.findViewById(R.id.OrderCashierperuserdetails_ServiceChargePercent);
        NoOrders = view.findViewById(R.id.OrderCashierperuserdetails_NoOrders);
        ContainerTax = view.findViewById(R.id.OrderCashierperuserdetails_TaxContainer);
        ContainerServiceCharge = view.findViewById(R.id.OrderCashierperuserdetails_ServiceChargeContainer);
        NewOrderPlacement = view.findViewById(R.id.NewOrderPlacement);


        orderpaymentbottom = view.findViewById(R.id.bottomnav);
        // Hidden here so that it appears only once the user's Cashier right has been read as "T".
        orderpaymentbottom.setVisibility(View.GONE);



        // A tap settles the whole bill through NewOrderPlacement(), which checks for rows and a
        // network first.
        NewOrderPlacement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewOrderPlacement();
            }
        });

        // The bottom navigation, hidden above, is shown only when Rights/Cashier is "T". Name and
        // Rights/Cashier must both exist, or toString() throws.
        CashierUserRef.addValueEventListener(CashierUserListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The same Name is kept twice. CashierAgentName goes into the payment record and
                // the invoice, and UserName is used for the name label.
                CashierAgentName = dataSnapshot.child("Name").getValue().toString();
                UserName = dataSnapshot.child("Name").getValue().toString();
                // Any value other than "T" leaves the visibility as it is, so once shown, the
                // navigation stays visible while this view lives.
                UserRight = dataSnapshot.child("Rights").child("Cashier").getValue().toString();
               // check who is allowed to use cashier
                if (UserRight.equals("T"))
                    orderpaymentbottom.setVisibility(View.VISIBLE);


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        // tax
        ExtraRef.child("Tax").addValueEventListener(TaxListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The node must hold a whole number. A decimal such as "7.5" makes Integer.valueOf
                // throw, and a missing node makes toString() throw, and neither is caught here.
                Tax = Integer.valueOf(dataSnapshot.getValue().toString());
                if (Tax == 0){
                    ContainerTax.setVisibility(View.GONE);

                }else {
                    tax();
                    TaxTotal.setText(String.valueOf(tax()));

                    // These texts carry no currency symbol, unlike the ones the orders listener
                    // writes. The total here depends on Cashierperuserdetails_Total, which is
                    // assigned further down in onCreateView, being set by the time this callback
                    // runs.
                    TaxPercent.setText(Tax + "%");

                    // Math.abs changes the total only when it is negative. Non-negative prices
                    // give the plain sum.
                    Cashierperuserdetails_Total.setText(String.valueOf(Math.abs(sum() + tax() + charges())));

                    Log.v("tax","tax" + Tax);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        ExtraRef.child("CurrencySymbol").addValueEventListener(CurrencyListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                // A missing CurrencySymbol node makes getValue() null. The NullPointerException is
                // caught, and the previous symbol, initially a space, is kept.
                try {

                    XCurrencySymbol = dataSnapshot.getValue().toString();

                }catch (NullPointerException e)
                {

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Listens to the whole ExtraCharges node, so a change to Tax or CurrencySymbol also reruns
        // this. ServiceCharge must exist and hold a whole number, or the callback throws.
        ExtraRef.addValueEventListener(ExtraCharges = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Charges = Integer.valueOf(dataSnapshot.child("ServiceCharge").getValue().toString());
                if (Charges == 0){
                    ContainerServiceCharge.setVisibility(View.GONE);
                }else {

                    // Example: one row of 20.0 with Charges 10 shows 2.0 here and 22.0 as the
                    // total when Tax is 0.
                    ServiceChargeTotal.setText(String.valueOf(charges()));


                    ChargesPercent.setText(Charges + "%");
                    Cashierperuserdetails_Total.setText(String.valueOf(sum() + tax() + charges()));

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });


        Cashierperuserdetails_username = view.findViewById(R.id.Cashierperuserdetails_username);
        Cashierperuserdetails_Total = view.findViewById(R.id.Cashierperuserdetails_Total);

        // The list view expands to show every row instead of scrolling them separately.
        expandedListView = view.findViewById(R.id.OrderCashierperuserdetails_listView);// getting listview ref id from xml
        arrayListPaymentDetails = new ArrayList<ArrayListPaymentDetailsOrder>();
        arrayListTwoOrderItems = new ArrayList<>();
        // The adapter is built on arrayListPaymentDetails. The merge branches rely on that list
        // receiving whatever is added through the adapter.
        arrayAdapterPaymentDetails = new ArrayAdapterPaymentDetailsOrder(view.getContext(), arrayListPaymentDetails);// binding the value to the adapter
        expandedListView.setAdapter(arrayAdapterPaymentDetails);

// check arrayAdapter if list empty then show nooders if no then show list view
        if (arrayAdapterPaymentDetails.isEmpty()) {
            expandedListView.setVisibility(View.GONE);
            NoOrders.setVisibility(view.VISIBLE);
        } else {
            expandedListView.setVisibility(View.VISIBLE);
            NoOrders.setVisibility(View.GONE);
        }


        // These lists are created after the listeners above are registered, yet those listeners
        // call sum(), tax() and charges(). This relies on the callbacks running only after
        // onCreateView has finished.
        listPrice = new ArrayList<Double>();

        listKeys = new ArrayList<String>();
        listItemKeys = new ArrayList<String>();
        listparentKeys = new ArrayList<String>();
        // Private preferences file "TransferList". packagesharedPreferences writes the current
        // order keys into it after each order event.
        shared = getActivity().getSharedPreferences("TransferList", Context.MODE_PRIVATE);


        try {

            Cashierperuserdetails_username.setText(UserName);

        } catch (NullPointerException e) {

        }


        // Counter holds the current PaymentSequence as a string. A payment takes its own number,
        // the invoice number and the key of its record, in a transaction (NewOrderPlacement).
        PaymentCounter = database.getReference().child(getReferance).child("DocNumbers");


        PaymentCounter.addValueEventListener(CounterListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // PaymentSequence must exist under DocNumbers, or toString() throws in this
                // callback.
                Counter = dataSnapshot.child("PaymentSequence").getValue().toString();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Both nodes sit under the café name: orders are read and marked paid under Orders, and
        // payment records are written under Payments.
        OrdersRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Orders");
        PaymentRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Payments");


        // A child listener first reports every existing order through onChildAdded, in key order,
        // then each new one. onChildChanged covers later edits, and removals are ignored.
        OrdersRef.orderByKey().addChildEventListener(OrdersListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull final DataSnapshot dataSnapshot, String s) {
                // Status is read before the try, so an order without Status is not caught by the
                // handler below.
                final String Status = dataSnapshot.child("Status").getValue().toString();
                // Order key, kept in listparentKeys so that onChildChanged can tell orders already
                // listed from new ones.
                final String ParentKeys = String.valueOf(dataSnapshot.getKey());
                try {

                    final String OrderTableID = dataSnapshot.child("TableID").getValue().toString();

                    if (OrderTableID.equals(TableID)) {


                        // Only statuses 0 to 3 count as unpaid. Payment moves an order to 4, so
                        // paid orders are not listed again when this listener replays the existing
                        // orders.
                        if (Status.equals("0") || Status.equals("1") || Status.equals("2") || Status.equals("3")) {
                            for (final DataSnapshot itemSnapshot : dataSnapshot.child("Items").getChildren()) {

                                // Added once per item before the item's fields are read. The add
                                // branches below add it again, so listparentKeys holds repeats,
                                // which contains() ignores.
                                listparentKeys.add(ParentKeys);
                                // Quantity, Name, ItemTotal and Status must exist on every item. A
                                // missing one throws a NullPointerException, caught at the end,
                                // which drops the rest of this order's items while keeping those
                                // already added.
                                int quantity = Integer.valueOf(itemSnapshot.child("Quantity").getValue().toString());
                                final String name = itemSnapshot.child("Name").getValue().toString();
                                final Double itemtotal = Double.valueOf(itemSnapshot.child("ItemTotal").getValue().toString());
                                final String OrderStatus = itemSnapshot.child("Status").getValue().toString();
                                final String ItemKey = itemSnapshot.getKey();
                                Log.e("!_@@_Key::>", OrderStatus);
                                // With nothing listed yet, the item always becomes the first row.
                                if (listItemKeys.size() == 0) {
                                    String key = dataSnapshot.getKey();

                                    listItemKeys.add(ItemKey);
                                    Log.v("Item_Details", "ID:" + key + " qty" + quantity + itemtotal + name);
                                    // Each add branch appends at the same position in the rows,
                                    // listPrice, listKeys, listItemKeys and
                                    // arrayListTwoOrderItems, which keeps their indexes aligned
                                    // for the merge branch.
                                    arrayAdapterPaymentDetails.add(new ArrayListPaymentDetailsOrder(OrderStatus, itemtotal, name, quantity));

                                    listPrice.add(itemtotal);

                                    // Billing store data
                                    listKeys.add(key);
                                    arrayListTwoOrderItems.add(new ArrayListTwoOrderItems(String.valueOf(quantity), name, String.valueOf(itemtotal)));
                                    // Example: prices 10.0 and 5.0, Tax 10 and Charges 5 give 15.0
                                    // + 1.5 + 0.75 = 17.25 followed by the currency symbol.
                                    Cashierperuserdetails_Total.setText(String.valueOf(sum() + tax() + charges()) +" "+XCurrencySymbol);
                                    arrayAdapterPaymentDetails.notifyDataSetChanged();

                                    TaxTotal.setText(String.valueOf(tax()) +" "+XCurrencySymbol);
                                    TaxTotal.setText(String.valueOf(tax())+" "+XCurrencySymbol);
                                    ServiceChargeTotal.setText(String.valueOf(charges())+" "+XCurrencySymbol);
                                    NoOrders.setVisibility(View.GONE);
                                    expandedListView.setVisibility(View.VISIBLE);

                                } else {
                                    // -1 means the item key is not listed yet. Any other index is
                                    // the row with that key.
                                    int index = listItemKeys.indexOf(ItemKey);

                                    String key = dataSnapshot.getKey();
                                    if (index == -1) {


                                        listItemKeys.add(ItemKey);
                                        Log.v("Item_Details", "ID:" + key + " qty" + quantity + itemtotal + name);
                                        arrayAdapterPaymentDetails.add(new ArrayListPaymentDetailsOrder(OrderStatus, itemtotal, name, quantity));

                                        listPrice.add(itemtotal);


                                        listKeys.add(key);
                                        listparentKeys.add(ParentKeys);
                                        arrayListTwoOrderItems.add(new ArrayListTwoOrderItems(String.valueOf(quantity), name, String.valueOf(itemtotal)));
                                        Cashierperuserdetails_Total.setText(String.valueOf(sum() + tax() + charges())+" "+XCurrencySymbol);

                                        arrayAdapterPaymentDetails.notifyDataSetChanged();

                                        TaxTotal.setText(String.valueOf(tax())+" "+XCurrencySymbol);
                                        TaxTotal.setText(String.valueOf(tax())+" "+XCurrencySymbol);
                                        ServiceChargeTotal.setText(String.valueOf(charges())+" "+XCurrencySymbol);
                                        NoOrders.setVisibility(View.GONE);
                                        expandedListView.setVisibility(View.VISIBLE);


                                    } else if (listItemKeys.get(index).contains(ItemKey)) {
                                        // The same item key is already listed for this table, so
                                        // its row is merged. Example: a row with quantity 2 and
                                        // total 8.0 plus an item with quantity 1 and total 4.0
                                        // becomes quantity 3 and total 12.0, and listPrice at that
                                        // index becomes 12.0. The order key is still recorded so
                                        // this order is marked paid too.
                                        listKeys.add(key);

                                        quantity = quantity + (arrayListPaymentDetails.get(index)).getmItemQuantity();
                                        Double itemtotals = itemtotal + (arrayListPaymentDetails.get(index)).getmItemTotal();
                                        Log.v("ItemQuanity", "index" + quantity);
                                        // The row is replaced in the backing list directly, not
                                        // through the adapter, so notifyDataSetChanged below is
                                        // what redraws it.
                                        arrayListPaymentDetails.set(index, new ArrayListPaymentDetailsOrder(OrderStatus, itemtotals, name, quantity));


                                        listPrice.set(index, itemtotals);
                                        arrayListTwoOrderItems.set(index, new ArrayListTwoOrderItems(String.valueOf(quantity), name, String.valueOf(itemtotals)));

                                        Cashierperuserdetails_Total.setText(String.valueOf(sum() + tax() + charges())+" "+XCurrencySymbol);
                                        TaxTotal.setText(String.valueOf(tax())+" "+XCurrencySymbol);
                                        TaxTotal.setText(String.valueOf(tax())+" "+XCurrencySymbol);
                                        arrayAdapterPaymentDetails.notifyDataSetChanged();


                                    } else {


                                        listItemKeys.add(ItemKey);
                                        Log.v("Item_Details", "ID:" + key + " qty" + quantity + itemtotal + name);
                                        arrayAdapterPaymentDetails.add(new ArrayListPaymentDetailsOrder(OrderStatus, itemtotal, name, quantity));

                                        listPrice.add(itemtotal);


                                        listKeys.add(key);
                                        listparentKeys.add(ParentKeys);
                                        arrayListTwoOrderItems.add(new ArrayListTwoOrderItems(String.valueOf(quantity), name, String.valueOf(itemtotal)));
                                        Cashierperuserdetails_Total.setText(String.valueOf(sum() + tax() + charges())+" "+XCurrencySymbol);
                                        arrayAdapterPaymentDetails.notifyDataSetChanged();

                                        TaxTotal.setText(String.valueOf(tax())+" "+XCurrencySymbol);
                                        TaxTotal.setText(String.valueOf(tax())+" "+XCurrencySymbol);
                                        ServiceChargeTotal.setText(String.valueOf(charges())+" "+XCurrencySymbol);
                                        NoOrders.setVisibility(View.GONE);
                                        expandedListView.setVisibility(View.VISIBLE);


                                    }

                                }
                            }


                            Log.v("Addingnew", "i am in adding new");
                        }

                    }
                } catch (NullPointerException e) {

                }
                try {

                    // Runs after every added order, matching or not, so the stored key set follows
                    // listKeys.
                    packagesharedPreferences();
                } catch (NullPointerException e) {

                }


            }


            // Two paths. An order key not seen before, for example an order moved into the range 0
            // to 3, has its items added as in onChildAdded. A seen order only has its item
            // statuses refreshed, so changed quantities or totals of a listed order do not reach
            // the rows or the amounts.
            @Override
            public void onChildChanged(@NonNull final DataSnapshot dataSnapshot, String s) {
                final String Status = dataSnapshot.child("Status").getValue().toString();
                final String ParentKeys = String.valueOf(dataSnapshot.getKey());

         try {
             final String OrderTableID = dataSnapshot.child("TableID").getValue().toString();
             if (OrderTableID.equals(TableID)) {
                 // The status 4 that a payment writes arrives here and fails this check, so
                 // settled orders are not re-added.
                 if (Status.equals("0") || Status.equals("1") || Status.equals("2") || Status.equals("3")) {
                     // listparentKeys is cleared after a payment, so an unpaid order of this table
                     // that changes afterwards is added again as new.
                     if (!listparentKeys.contains(ParentKeys)) {
                         for (final DataSnapshot itemSnapshot : dataSnapshot.child("Items").getChildren()) {

                             listparentKeys.add(ParentKeys);
                             int quantity = Integer.valueOf(itemSnapshot.child("Quantity").getValue().toString());
                             final String name = itemSnapshot.child("Name").getValue().toString();
                             final Double itemtotal = Double.valueOf(itemSnapshot.child("ItemTotal").getValue().toString());
                             final String OrderStatus = itemSnapshot.child("Status").getValue().toString();
                             final String ItemKey = itemSnapshot.getKey();
                             Log.e("!_@@_Key::>", OrderStatus);
                             if (listItemKeys.size() == 0) {
                                 String key = dataSnapshot.getKey();


                                 listItemKeys.add(ItemKey);
                                 Log.v("Item_Details", "ID:" + key + " qty" + quantity + itemtotal + name);
                                 arrayAdapterPaymentDetails.add(new ArrayListPaymentDetailsOrder(OrderStatus, itemtotal, name, quantity));

                                 listPrice.add(itemtotal);

                                 listKeys.add(key);

                                 arrayListTwoOrderItems.add(new ArrayListTwoOrderItems(String.valueOf(quantity), name, String.valueOf(itemtotal)));
                                 Cashierperuserdetails_Total.setText(String.valueOf(sum() + tax() + charges())+" "+XCurrencySymbol);
                                 arrayAdapterPaymentDetails.notifyDataSetChanged();

                                 TaxTotal.setText(String.valueOf(tax())+" "+XCurrencySymbol);
                                 TaxTotal.setText(String.valueOf(tax())+" "+XCurrencySymbol);
                                 ServiceChargeTotal.setText(String.valueOf(charges())+" "+XCurrencySymbol);
                                 NoOrders.setVisibility(View.GONE);
                                 expandedListView.setVisibility(View.VISIBLE);


                             } else {
                                 int index = listItemKeys.indexOf(ItemKey);

                                 String key = dataSnapshot.getKey();
                                 if (index == -1) {


                                     listItemKeys.add(ItemKey);
                                     Log.v("Item_Details", "ID:" + key + " qty" + quantity + itemtotal + name);
                                     arrayAdapterPaymentDetails.add(new ArrayListPaymentDetailsOrder(OrderStatus, itemtotal, name, quantity));

                                     listPrice.add(itemtotal);


                                     listKeys.add(key);
                                     listparentKeys.add(ParentKeys);
                                     arrayListTwoOrderItems.add(new ArrayListTwoOrderItems(String.valueOf(quantity), name, String.valueOf(itemtotal)));

                                     Cashierperuserdetails_Total.setText(String.valueOf(sum() + tax() + charges())+" "+XCurrencySymbol);
                                     arrayAdapterPaymentDetails.notifyDataSetChanged();

                                     TaxTotal.setText(String.valueOf(tax())+" "+XCurrencySymbol);
                                     TaxTotal.setText(String.valueOf(tax())+" "+XCurrencySymbol);
                                     ServiceChargeTotal.setText(String.valueOf(charges())+" "+XCurrencySymbol);
                                     NoOrders.setVisibility(View.GONE);
                                     expandedListView.setVisibility(View.VISIBLE);

                                 } else if (listItemKeys.get(index).contains(ItemKey)) {

                        // An index beyond the rows list throws IndexOutOfBoundsException, which is
                        // caught and leaves that item unmerged.
                        try {

                            listKeys.add(key);

                            quantity = quantity + (arrayListPaymentDetails.get(index)).getmItemQuantity();
                            Double itemtotals = itemtotal + (arrayListPaymentDetails.get(index)).getmItemTotal();
                            Log.v("ItemQuanity", "index" + quantity);
                            arrayListPaymentDetails.set(index, new ArrayListPaymentDetailsOrder(OrderStatus, itemtotals, name, quantity));


                            listPrice.set(index, itemtotals);
                            arrayListTwoOrderItems.set(index, new ArrayListTwoOrderItems(String.valueOf(quantity), name, String.valueOf(itemtotals)));

                            Cashierperuserdetails_Total.setText(String.valueOf(sum() + tax() + charges())+" "+XCurrencySymbol);
                            TaxTotal.setText(String.valueOf(tax())+" "+XCurrencySymbol);
                            TaxTotal.setText(String.valueOf(tax())+" "+XCurrencySymbol);
                            arrayAdapterPaymentDetails.notifyDataSetChanged();

                        }catch (IndexOutOfBoundsException e)
                        {

                        }

                                 } else {


                                     listItemKeys.add(ItemKey);
                                     Log.v("Item_Details", "ID:" + key + " qty" + quantity + itemtotal + name);
                                     arrayAdapterPaymentDetails.add(new ArrayListPaymentDetailsOrder(OrderStatus, itemtotal, name, quantity));

                                     listPrice.add(itemtotal);


                                     listKeys.add(key);
                                     listparentKeys.add(ParentKeys);
                                     arrayListTwoOrderItems.add(new ArrayListTwoOrderItems(String.valueOf(quantity), name, String.valueOf(itemtotal)));
                                     Cashierperuserdetails_Total.setText(String.valueOf(sum() + tax() + charges())+" "+XCurrencySymbol);
                                     arrayAdapterPaymentDetails.notifyDataSetChanged();

                                     TaxTotal.setText(String.valueOf(tax())+" "+XCurrencySymbol);
                                     TaxTotal.setText(String.valueOf(tax())+" "+XCurrencySymbol);
                                     ServiceChargeTotal.setText(String.valueOf(charges())+" "+XCurrencySymbol);
                                     NoOrders.setVisibility(View.GONE);
                                     expandedListView.setVisibility(View.VISIBLE);


                                 }

                             }
                         }


                         Log.v("Addingnew", "i am in Changing while list key not exist" + listparentKeys + " key " + ParentKeys + " " + !listparentKeys.contains(ParentKeys));
                     } else {
                         // Each item of the known order is matched by its item key. An item whose
                         // key is not listed yet is not added on this path.
                         for (final DataSnapshot itemSnapshot : dataSnapshot.child("Items").getChildren()) {//loop through the items of the order
                             listparentKeys.add(ParentKeys);
                             int quantity = Integer.valueOf(itemSnapshot.child("Quantity").getValue().toString());
                             final String name = itemSnapshot.child("Name").getValue().toString();
                             final Double itemtotal = Double.valueOf(itemSnapshot.child("ItemTotal").getValue().toString());
                             final String OrderStatus = itemSnapshot.child("Status").getValue().toString();
                             final String ItemKey = itemSnapshot.getKey();
                             Log.e("!_@@_Key::>", OrderStatus);
                             // With no rows listed, the item is added as a new row.
                             if (listItemKeys.size() == 0) {
                                 String key = dataSnapshot.getKey();

                                 listItemKeys.add(ItemKey);
                                 Log.v("Item_Details", "ID:" + key + " qty" + quantity + itemtotal + name);
                                 arrayAdapterPaymentDetails.add(new ArrayListPaymentDetailsOrder(OrderStatus, itemtotal, name, quantity));

                                 listPrice.add(itemtotal);

                                 // Billing store data
                                 listKeys.add(key);
                                 arrayListTwoOrderItems.add(new ArrayListTwoOrderItems(String.valueOf(quantity), name, String.valueOf(itemtotal)));
                                 Cashierperuserdetails_Total.setText(String.valueOf(sum() + tax() + charges())+" "+XCurrencySymbol);
                                 arrayAdapterPaymentDetails.notifyDataSetChanged();

                                 TaxTotal.setText(String.valueOf(tax())+" "+XCurrencySymbol);
                                 TaxTotal.setText(String.valueOf(tax())+" "+XCurrencySymbol);
                                 ServiceChargeTotal.setText(String.valueOf(charges())+" "+XCurrencySymbol);
                                 NoOrders.setVisibility(View.GONE);
                                 expandedListView.setVisibility(View.VISIBLE);


                             } else {
                                 int index = listItemKeys.indexOf(ItemKey);

                                 String key = dataSnapshot.getKey();
                                 // the order is already listed, only update the item status
                                 if (index != -1 && listItemKeys.get(index).contains(ItemKey)) {
                                     Log.v("ItemQuanity", "index" + quantity);
                                     // The row keeps its total and quantity and takes only the
                                     // item's new Status.
                                     arrayAdapterPaymentDetails.getItem(index).setmItemStatus(index, OrderStatus);

                                     arrayAdapterPaymentDetails.notifyDataSetChanged();

                                 }

                             }
                         }
                         Log.v("Addingnew", "i am in Changing while list key exist");
                     }
                 }
             }
         }catch (NullPointerException e)
         {

         }

            try {
                // The preferences are refreshed after every change event, as after every added
                // order.
                packagesharedPreferences();
        }catch (NullPointerException e)
            {

            }

        }

            // Removed orders stay listed and stay counted in the totals.
            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });





        return view;
    }

    /**
     * The listeners added in onCreateView are removed with the view they fill.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        arrayAdapterPaymentDetails.boundRows.release();
        // Each listener is removed from the reference it was added to, with the field that holds
        // it, so none of them keeps updating views that no longer exist.
        CashierUserRef.removeEventListener(CashierUserListener);
        ExtraRef.child("Tax").removeEventListener(TaxListener);
        ExtraRef.child("CurrencySymbol").removeEventListener(CurrencyListener);
        ExtraRef.removeEventListener(ExtraCharges);
        PaymentCounter.removeEventListener(CounterListener);
        OrdersRef.orderByKey().removeEventListener(OrdersListener);
    }


    /**
     * Service charge on the listed prices: the sum of price times Charges, divided by 100.
     * Example: prices 10.0 and 5.0 with Charges 5 give (50 + 25) / 100 = 0.75. An empty list gives
     * 0.
     */
    private double charges() {
        double TheSum = 0;
        for (int i = 0; i < listPrice.size(); i++)// implementing the loop of total cart value
        {
            Double price = listPrice.get(i);
            TheSum += price * Charges;
        }


            return TheSum / 100.00;

    }

    /**
     * Net total of the listed items, read from listPrice. The displayed rows are not used, so this
     * still holds the paid amounts after NewOrderPlacement clears those rows, until the invoice is
     * filled. An empty list gives 0.
     */
    public double sum() {
        double TheSum = 0;
        for (int i = 0; i < listPrice.size(); i++)// implementing the loop of total cart value
        {
            Double price = listPrice.get(i);
            TheSum += price;
        }
        return TheSum;
    }

    /**
     * Tax on the listed prices: the sum of price times Tax, divided by 100. Example: prices 10.0
     * and 5.0 with Tax 10 give (100 + 50) / 100 = 1.5. An empty list gives 0.
     */
    public double tax() {
        double TheSum = 0;
        for (int i = 0; i < listPrice.size(); i++)// implementing the loop of total cart value
        {
            Double price = listPrice.get(i);
            TheSum += price * Tax;
        }


        return TheSum / 100.00;
    }


    /**
     * Settles every listed order for this table. It stops with a message when there are no rows or
     * no active network. Otherwise it takes a payment number, stores one payment record, then marks
     * the orders paid and opens the invoice.
     */
    public void NewOrderPlacement()
    {


        // Checks the displayed rows, not listPrice.
        boolean valid = validateCashierData();


        if (!valid) {

            Snackbar snackbar = Snackbar.make(getView(), "No Due Payment!", Snackbar.LENGTH_LONG)
                    .setAction("Action", null);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.colorPrimary));
            snackbar.show();

        } else {
            // Checks only that some network is active, as isNetworkAvailable reports.
            if(!isNetworkAvailable())
            {
                Snackbar snackbar = Snackbar.make(getView(), "No Internet Connection!", Snackbar.LENGTH_LONG)
                        .setAction("Action", null);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.colorPrimary));
                snackbar.show();

            }else {
                // Shown before the asynchronous work starts. Every path that ends the payment
                // cancels it.
                alertD.show();
                // The payment's number is taken in a transaction, so two cashiers paying at once
                // get different numbers.
                PaymentCounter.child("PaymentSequence").runTransaction(new Transaction.Handler() {
                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                        // doTransaction may run more than once, the first time possibly with a
                        // null or cached value, so it computes only from its argument. Example: a
                        // stored 41 becomes 42, and this payment uses 41. With nothing stored, 2
                        // is written and the payment uses 1.
                        Object Seq = mutableData.getValue();
                        mutableData.setValue((Seq == null ? 1 : Long.valueOf(Seq.toString())) + 1);
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, boolean committed, @Nullable DataSnapshot dataSnapshot) {
                        // On an error no record is written and no order is changed.
                        if (databaseError != null) {
                            alertD.cancel();
                            Toast.makeText(alertD.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // This payment takes the number before the one now stored. Orders listed
                        // later are not part of it.
                        final String Number = String.valueOf(Long.valueOf(dataSnapshot.getValue().toString()) - 1);
                        // Fixed now: the loop below marks exactly this many entries of listKeys.
                        final int paid = listKeys.size();
                StringBuilder builder = new StringBuilder();
                // Every entry is followed by ", ", including the last and any repeats. Example:
                // keys A, A, B give "A, A, B, ".
                for (String details : listKeys) {
                    builder.append(details + ", ");
                }
                String KeyS = builder.toString();


                // Locale.US keeps the month abbreviation in English whatever the device language
                // is.
                final String date = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date());
                final Map<String, Object> taskMap1 = new HashMap<String, Object>();

                taskMap1.put("Date", date);
                // Amounts are computed from listPrice at this moment. Gross is the same three
                // calls added together again.
                taskMap1.put("Net", sum());
                taskMap1.put("Tax", tax());
                taskMap1.put("ServiceCharge", charges());
                taskMap1.put("Gross", sum() + charges() + tax());
                taskMap1.put("OrderNumbers", KeyS);
                taskMap1.put("CashierName", CashierAgentName);
                taskMap1.put("CasherID", CashierAgentId);
                // Receives the same signed-in uid as CasherID.
                taskMap1.put("CustomerID", Userkey);


                // The payment record is stored under the number taken above.
                PaymentRef.child(Number).updateChildren(taskMap1, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                        // The sequence has already advanced when this fails, so the number taken
                        // is not used by any record.
                        if (databaseError != null) {
                            alertD.cancel();
                            Toast.makeText(alertD.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                // Once the payment is stored, each order listed when its number was taken is moved
                // to status 4, which is outside the unpaid range 0 to 3. Each is stamped with the
                // ready date, the ready time and the invoice number. An order key that repeats in
                // listKeys is simply updated again with the same values.
                for (int i = 0; i < paid; i++) {
                    // The formats are rebuilt for each order. "hh" is a 12-hour clock, and the
                    // pattern has no AM/PM field.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                    SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm:ss", Locale.US);
                    String readyDate = simpleDateFormat.format(new Date());
                    String readyTime = simpleTimeFormat.format(new Date());
                    Map<String, Object> taskMap3 = new HashMap<String, Object>();
                    taskMap3.put("Status", "4");
                    taskMap3.put("ReadyDate", readyDate);
                    taskMap3.put("ReadyTime", readyTime);
                    taskMap3.put("InvoiceNo", Number);

                    // updateChildren changes only these four fields of the order. No completion
                    // listener is given, so the steps below do not wait for these writes.
                    OrdersRef.child(listKeys.get(i)).updateChildren(taskMap3);
                    // This clears only the displayed rows. listPrice and listKeys are kept until the
                    // invoice below is filled. The empty rows also make the next tap report "No Due
                    // Payment!".
                    arrayListPaymentDetails.clear();
                    arrayAdapterPaymentDetails.notifyDataSetChanged();

                }
                        // Shown once the payment record is stored, without waiting for the order
                        // writes.
                        Toast.makeText(getView().getContext(), "Payment Done!", Toast.LENGTH_SHORT).show();

                        // The invoice screen receives the same amounts that were just stored, even
                        // when an order came in meanwhile. The table name is sent both as
                        // InvoiceFor and as mUserLocation.
                        intent = new Intent(getView().getContext(), CustomerInvoiceOrder.class);
                        // The café name goes along with the invoice number, the invoice lines and
                        // the stored amounts.
                        intent.putExtra("CafeName", getReferance);

                        intent.putExtra("InvoiceNumber", Number);
                        intent.putParcelableArrayListExtra("OrderNumbers", arrayListTwoOrderItems);
                        intent.putExtra("Net", String.valueOf(taskMap1.get("Net")));
                        intent.putExtra("Tax", String.valueOf(taskMap1.get("Tax")));
                        intent.putExtra("ServiceCharge", String.valueOf(taskMap1.get("ServiceCharge")));
                        // Only Gross carries the currency symbol. The other amounts are sent as
                        // plain numbers.
                        intent.putExtra("Gross", String.valueOf(taskMap1.get("Gross")) +" "+ XCurrencySymbol);

                        intent.putExtra("CashierName", CashierAgentName);
                        intent.putExtra("InvoiceFor", TableName);
                        intent.putExtra("InvoiceDate", date);
                        intent.putExtra("mUserLocation", TableName);

                        // The paid orders are settled: what describes them is cleared, so the
                        // next guests at this table are charged only their own orders.
                        listPrice.clear();
                        listKeys.clear();
                        listItemKeys.clear();
                        listparentKeys.clear();
                        // A new list, not clear(), so the list already placed in the intent keeps
                        // its lines until startActivity sends it.
                        arrayListTwoOrderItems = new ArrayList<>();
                        // Reset without a currency symbol. The next order event rewrites these
                        // texts with the symbol.
                        Cashierperuserdetails_Total.setText("0.0");


                        ServiceChargeTotal.setText("0.0");

                        TaxTotal.setText("0.0");



                        alertD.cancel();

                        // Launched only after the payment record write has succeeded.
                        startActivity(intent);
                    }
                });
                    }
                });


            }
        }

    }

    /**
     * Replaces the whole "ListKeys" set with the current order keys, and the set drops the
     * repeats. apply() writes in the background. After a payment the cleared listKeys is stored
     * only at the next order event.
     */
    public void packagesharedPreferences() {


        SharedPreferences.Editor editor = shared.edit();
        Set<String> KeysSt = new HashSet<String>();
        KeysSt.addAll(listKeys);
        editor.putStringSet("ListKeys", KeysSt);
        editor.apply();
        Log.d("storesharedPreferences", "" + KeysSt);
    }


    /**
     * Returns true whenever the system reports an active network. It does not test whether the
     * database can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)getView().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * False only when the adapter has no rows, which is also the state right after a payment has
     * cleared the displayed rows.
     */
    private boolean validateCashierData() {
        boolean valid = true;

        if (arrayAdapterPaymentDetails.isEmpty())
        {
            valid = false;

        }

        return valid;
    }

}
