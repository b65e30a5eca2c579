/*
 * Shows the signed-in user's cart for the cafe named in stored defaults, keeps it live from the
 * database, and turns it into an order when the order button is pressed. onViewCreated builds
 * every reference under that cafe node. It registers listeners for kitchen users' tokens, the
 * extra-charge flags, the order sequence and the cart itself. The cart listener fills three lists
 * (items, keys, item totals) that must stay aligned by index. Placing an order reserves a number
 * in a transaction, copies the cart to that order's Items via moveRecord, writes the order header
 * and notifies kitchen users; onDestroyView removes the listeners, so onViewCreated must have run
 * first.
 */
package com.melvorio.cafeteria.Cart;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.ArrayAdapters.AdapterFive;
import com.melvorio.cafeteria.ArrayLists.ArrayListFive;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.Order.Orders;
import com.melvorio.cafeteria.R;
import com.melvorio.cafeteria.SendPushNotification;
import com.melvorio.cafeteria.Tools.ExpandedListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressLint("RestrictedApi")
public class  Cart extends Fragment {
    /**
     * Built over listItems in onViewCreated; code below edits listItems directly and then calls
     * notifyDataSetChanged so the rows follow.
     */
    AdapterFive adapter;

    private AlertDialog alertD;

    private Button mNewOrderBtn;
    private TextView NOItems;
    /**
     * listItems, listKeys and listPrice are parallel: index i in each refers to the same cart
     * entry, so every add, set and remove touches all three at the same index.
     */
    ArrayList<ArrayListFive> listItems;
    ArrayList<Double> listPrice;
    ArrayList<String> listKeys;
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Points at the database root only until onViewCreated moves it to the cafe's ExtraCharges
     * node.
     */
    private DatabaseReference ExtraChargesRef = database.getReference();
    private  String key;
    private ChildEventListener childListener;
    private ValueEventListener valueEventListener;
    private ValueEventListener CartCount;
    private ChildEventListener UsersListener;
    private ValueEventListener CounterListener;
    /**
     * stockRefs and stockListeners are paired by index, so listener i is always removed from
     * reference i.
     */
    private ArrayList<DatabaseReference> stockRefs = new ArrayList<>();
    private ArrayList<ValueEventListener> stockListeners = new ArrayList<>();
    /**
     * Push tokens of users whose Kitchen right is "T"; each one gets a notification when an order
     * is placed and the kitchen is not skipped.
     */
    ArrayList<String> KitchenUsersList;
    private EditText ordercomments;
    /**
     * These defaults go into an order if the user's record has not been read yet.
     */
    private String getReferance,
    PhoneNumber = "Not Available",
    UserLocation = "Not Defined",
    UserName = "Not Defined",
    Comments ;

    /**
     * "T"/"F" flags and the currency text from the ExtraCharges node; the defaults apply until the
     * first snapshot arrives.
     */
    public String
            XRemoveKitchen = "F",
            XRemoveDelivery = "F",
            XRemoveKitchenStatus = "F",
            XCurrencySymbol = "USD";
    public ValueEventListener ExtraCharges;

    private DatabaseReference CartRef, stock;
    private DatabaseReference OrderRef, OrderCounter;
    private DatabaseReference UsersRef;
    Query queryRef;
    private FirebaseAuth mAuth;
    int NewQty;
    private String ItemQuantity_cart, CartItemQuanity;
    private String ItemName_cart, CartItemName;
    /**
     * CartNumber is the child count from the last finished getCartCount read. CurrentStock is
     * scratch shared by the cart and stock callbacks.
     */
    private long CartNumber, CurrentStock = 0;
    private String ItemImage_Cart,ItemNeedKitchen;
    private String ItemKey_Cart;
    private TextView Cart_total_feild;
    ExpandedListView dataListView;
    /**
     * Last known OrderSequence value, kept current by CounterListener. The transaction uses it
     * only when the sequence node is empty.
     */
    private int Counter = 100;
    private ProgressBar contentLoadingProgressBar;
    private double ItemPrice_Cart,ItemTotal_cart;
    private int Total_cart,selectedPosition = 0;


    /**
     * Later code calls mAuth.getCurrentUser().getUid() directly, so the fragment expects a
     * signed-in user.
     */
    public Cart(){
        mAuth = FirebaseAuth.getInstance();
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_cart, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every listener registered in onViewCreated is removed here, so no callback touches views
        // after they are gone; this needs onViewCreated to have set each field.
        adapter.boundRows.release();
        UsersRef.removeEventListener(UsersListener);
        ExtraChargesRef.removeEventListener(ExtraCharges);
        OrderCounter.child("OrderSequence").removeEventListener(CounterListener);
        CartRef.removeEventListener(childListener);
        // Stock listeners are removed pairwise by index, matching how updateItemCurrentStock
        // registered them.
        for (int i = 0; i < stockRefs.size(); i++) {
            stockRefs.get(i).removeEventListener(stockListeners.get(i));
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Database

        getReferance = LoginActivity.getDefaults("CafeName",getView().getContext());

        // Cart entries are stored per user under the cafe's Cart node, keyed by the user's uid.
        CartRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Cart").child(mAuth.getCurrentUser().getUid());
        ExtraChargesRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        // Per-item nodes whose CurrentStock is watched for each item in the cart.
        stock = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Items");






        KitchenUsersList = new ArrayList<String>();
        UsersRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Users");
        // onChildAdded fires once for each existing user and then for each new one. A user without
        // a Rights/Kitchen value or a NewToken throws inside the try and is skipped. Changed or
        // removed users are not tracked, so the token list only grows while the view lives.
        UsersRef.addChildEventListener(UsersListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                try{
                    if (dataSnapshot.child("Rights").child("Kitchen").getValue().equals("T")){
                        KitchenUsersList.add(dataSnapshot.child("NewToken").getValue().toString());
                        Log.v("KitchenUsersList", KitchenUsersList.toString());


                    }
                }catch (NullPointerException e){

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




        // Each flag is read in its own try. RemoveKitchen uses toString, so a missing child throws
        // and the previous value stays. The other three are casts, so a missing child sets the
        // field to null; the status checks at order time catch the resulting NullPointerException.
        ExtraChargesRef.addValueEventListener(ExtraCharges = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                try {
                    Log.d("Data","DataIamhere");

                    XRemoveKitchen = dataSnapshot.child("RemoveKitchen").getValue().toString();

                }catch (NullPointerException e){

                }
                try {
                    XRemoveDelivery = (String) dataSnapshot.child("RemoveDelivery").getValue();

                }catch (NullPointerException e){
                }
                try {
                    XRemoveKitchenStatus = (String) dataSnapshot.child("RemoveKitchenStatus").getValue();

                }catch (NullPointerException e){
                }
                try {
                    XCurrencySymbol = (String) dataSnapshot.child("CurrencySymbol").getValue();

                }catch (NullPointerException e){
                }

            }



            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // The value listener runs asynchronously, so this usually logs the default before the
        // first snapshot arrives.
        Log.d("Data","Data"+XRemoveKitchen);
        // A one-shot count; if the cart is empty it hides the progress bar and shows the empty
        // label.
        getCartCount();




        contentLoadingProgressBar = view.findViewById(R.id.Processing);
        NOItems = view.findViewById(R.id.NoItems);
        ordercomments = view.findViewById(R.id.OrderComments);
        // Read again when the order is placed; this first read only picks up whatever the box held
        // at setup.
        Comments =  ordercomments.getText().toString();

        //Dialog loading
        LayoutInflater li = LayoutInflater.from(getView().getContext());
        // The loading dialog is built once and cannot be dismissed by the user; it is shown while
        // an order is written and cancelled on success or on any error.
        View promptsView = li.inflate(R.layout.prompt_loading, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getView().getContext());
        alertD = alertDialogBuilder.create();
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertD.setCancelable(false);
        alertD.setView(promptsView);



        // One read of the user's Mobile, Location and Name for the order header; until it
        // completes, the field defaults are used.
        FirebaseDatabase.getInstance().getReference().child(getReferance).child("Users").child(mAuth.getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        PhoneNumber = dataSnapshot.child("Mobile").getValue().toString();
                        UserLocation = dataSnapshot.child("Location").getValue().toString();
                        UserName = dataSnapshot.child("Name").getValue().toString();



                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

        getCartCount();

        OrderCounter = FirebaseDatabase.getInstance().getReference().child(getReferance).child("DocNumbers");
        try {
            // Keeps Counter equal to the stored OrderSequence, parsed from its string form.
            OrderCounter.child("OrderSequence").addValueEventListener(CounterListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Object value = dataSnapshot.getValue();
                    if (value != null) {

                        Counter = Integer.valueOf(value.toString());
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }


            });
        }catch (NullPointerException e){

        }

        dataListView = view.findViewById(R.id.Cart_listView);
        Cart_total_feild = view.findViewById(R.id.Total_of_Cart);
        mNewOrderBtn = view.findViewById(R.id.NewOrderPlacement);

        listItems = new ArrayList<ArrayListFive>();
        listKeys = new ArrayList<String>();
        listPrice = new ArrayList<Double>();
        adapter = new AdapterFive(getView().getContext(), listItems);
        //Show progressBar
        if (isNetworkAvailable()) {
            // The progress bar appears only when online and nothing is listed yet; the first added
            // item or a zero count hides it.
            if (adapter.isEmpty()) {
                contentLoadingProgressBar.setVisibility(View.VISIBLE);
            }
        }
        dataListView.setAdapter(adapter);
        //Single-choice row selection in the list
        dataListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Setting the new order
        mNewOrderBtn.setOnClickListener(new View.OnClickListener()

        {


                @Override
                public void onClick(final View view) {



                    // The empty label is visible only after getCartCount counted zero entries and
                    // no item has been added since.
                    if (NOItems.getVisibility()== View.VISIBLE) {
                        Toast.makeText(getView().getContext(), "No Items On The Cart!", Toast.LENGTH_SHORT).show();
                    } else {
                        //Date&Time
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                        // Locale.US keeps the month abbreviation and digits the same on every
                        // device.
                        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss", Locale.US);
                        final String Date = dateFormat.format(new Date());
                        final String Time =  timeFormat.format(new Date());

                        if (isNetworkAvailable()) {
                            // Show Loading Dialog
                            alertD.show();

                            // The order number is taken and the sequence raised in one transaction,
                            // so no other order gets the same number.
                            OrderCounter.child("OrderSequence").runTransaction(new Transaction.Handler() {
                                @NonNull
                                @Override
                                public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                                    // The number is read and raised inside one transaction. For
                                    // example, a stored "57" gives taken = 57 and writes "58".
                                    // With no stored value, Counter is used instead. The database
                                    // may rerun this with fresher data if another client wrote
                                    // first.
                                    int taken = mutableData.getValue() != null ? Integer.valueOf(mutableData.getValue().toString()) : Counter;
                                    mutableData.setValue(String.valueOf(taken + 1));
                                    return Transaction.success(mutableData);
                                }

                                @Override
                                public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                                    // Not committed or failed: the loading dialog closes and the
                                    // error message, or a generic retry text, is shown. No order
                                    // data has been written yet.
                                    if (!committed || databaseError != null) {
                                        alertD.cancel();
                                        Toast.makeText(alertD.getContext(), databaseError != null ? databaseError.getMessage() : "Please Try Again Later!", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // The committed value is the next free number, so subtracting
                                    // one gives the number this order took; with "58" committed,
                                    // Counter becomes 57.
                                    Counter = Integer.valueOf(dataSnapshot.getValue().toString()) - 1;

                            // moveRecord receives this Items reference as an argument, so
                            // reassigning OrderRef just below does not change where the cart is
                            // copied.
                            OrderRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Orders").child(String.valueOf(Counter)).child("Items");

                            //Move from cart to the orderList function call...
                            moveRecord(CartRef, OrderRef);

                            Comments = ordercomments.getText().toString();
                            if (Comments.equals(null)){
                                Comments = "No Comments";
                            }

                            OrderRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Orders").child(String.valueOf(Counter));

                            // updateChildren only writes the keys in this map, so it leaves the
                            // Items child written by moveRecord in place whichever write finishes
                            // first.
                            Map<String, Object> values = new HashMap<>();

                            // The total is summed from listPrice now, before the cart removal in
                            // moveRecord empties the lists.
                            values.put("OrderTotal", sum());
                            values.put("CurrentUser", UserName);
                            values.put("UserID",mAuth.getCurrentUser().getUid());
                            values.put("Mobile", PhoneNumber);
                            values.put("DeliveryLocation", UserLocation);
                            values.put("Date", String.valueOf(Date));
                            values.put("OrderTime", String.valueOf(Time));
                            values.put("Status", "0");



                            // Later puts overwrite earlier ones. RemoveKitchen "T" gives "2" with
                            // ready date and time. Otherwise RemoveKitchenStatus "T" gives "1",
                            // and both "F" gives "0". For example, RemoveKitchen "F" with
                            // RemoveKitchenStatus "T" stores Status "1".
                            try {

                                if (XRemoveKitchen.equals("F") && XRemoveKitchenStatus.equals("F")){
                                    values.put("Status", "0");
                                }
                            }catch (NullPointerException e){

                            }


                            //Store Kitchen skip state
                            try {

                                        if (XRemoveKitchenStatus.equals("T")&& XRemoveKitchen.equals("F")){
                                            values.put("Status", "1");
                                        }
                            }catch (NullPointerException e){

                            }

                            try {
                                if (XRemoveKitchen.equals("T")) {
                                    values.put("Status", "2");
                                    values.put("ReadyDate", Date);
                                    values.put("ReadyTime", Time);
                                }
                            }catch (NullPointerException e){

                            }


                            values.put("OrderComments", Comments);



                            // Only a failure is handled here; the success dialog comes from
                            // moveRecord once the items have been copied.
                            OrderRef.updateChildren(values,

                                    new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                            if (databaseError != null) {
                                                alertD.cancel();
                                                Toast.makeText(alertD.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        }



                                    }

                            );

                            // The comment box is cleared right away, without waiting for either
                            // write to finish.
                            ordercomments.setText(null);

                            // One notification per stored kitchen token; none are sent when the
                            // kitchen is skipped.
                            if (!KitchenUsersList.isEmpty() && XRemoveKitchen.equals("F")) {
                                for (int i = 0; i < KitchenUsersList.size(); i++) {
                                    new SendPushNotification(view.getContext(), KitchenUsersList.get(i), view.getContext().getString(R.string.KitchenNewOrder)).execute();
                                }
                            }

                                }
                            });


                        } else {

                            // When offline, no number is reserved and nothing is written; only
                            // this message appears.
                            final Snackbar snackbar = Snackbar.make(view, "No Internet Connection!", Snackbar.LENGTH_LONG).setAction("Action", null);

                            View sbView = snackbar.getView();

                            sbView.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorPrimary));
                            snackbar.show();
                        }

                    }


                }




        });


        // Registered last, so the adapter and the three lists exist before the first cart entry
        // arrives.
        addChildEventListener();



    }

 //Check new items and add it to the list

    private  void addChildEventListener() {
        // Cart entries update the lists incrementally: each addition is appended, a change
        // replaces the entry at its key's index, and a removal deletes that index from all three
        // lists.
        childListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {


                // An entry missing ItemTotal, Name, Price or Quantity is not listed and adds
                // nothing to the total.
                if (dataSnapshot.getKey() != null && dataSnapshot.child("ItemTotal").getValue() != null && dataSnapshot.child("Name").getValue() != null
                        && dataSnapshot.child("Price").getValue() != null && dataSnapshot.child("Quantity").getValue() != null) {
                    ItemKey_Cart = dataSnapshot.getKey();
                    ItemTotal_cart = Double.valueOf(dataSnapshot.child("ItemTotal").getValue().toString());
                    ItemQuantity_cart = dataSnapshot.child("Quantity").getValue().toString();
                    ItemName_cart = dataSnapshot.child("Name").getValue().toString();
                    ItemPrice_Cart = Double.valueOf(dataSnapshot.child("Price").getValue().toString());
                    ItemImage_Cart = dataSnapshot.child("ImageUrl").getValue().toString();

                    // If KitchenNeed is absent, ItemNeedKitchen keeps whatever the last processed
                    // entry set, since the field is shared.
                    try {
                        ItemNeedKitchen = dataSnapshot.child("KitchenNeed").getValue().toString();
                    }catch (NullPointerException e){

                    }
                    // The row starts with stock 0; the stock listener added below replaces it with
                    // the value stored for the item.
                    CurrentStock = 0;


                    Log.v("list price", "items" + dataSnapshot);

                    adapter.add(new ArrayListFive(ItemKey_Cart, ItemQuantity_cart, ItemName_cart, ItemTotal_cart, ItemPrice_Cart, R.mipmap.delete_icon, ItemNeedKitchen, CurrentStock));
                    adapter.notifyDataSetChanged();

                    // Key and total are appended right after the row, keeping index i aligned
                    // across listItems, listKeys and listPrice.
                    listKeys.add(dataSnapshot.getKey());
                    listPrice.add(ItemTotal_cart);


                    // All stock listeners are rebuilt so the new row gets one at its index.
                    updateItemCurrentStock();

                    // The label shows the sum and the currency text, for example totals 3.5 and
                    // 2.0 give "5.5 USD".
                    Cart_total_feild.setText(String.valueOf(sum()) + " " + XCurrencySymbol);
                    Log.v("list price", "listPrice" + sum());

                    Log.v("listitems", "list" + String.valueOf(listItems.get(0)));


                    // At least one entry is now listed, so both the loading and the empty
                    // indicators go away.
                    contentLoadingProgressBar.setVisibility(View.GONE);
                    NOItems.setVisibility(View.GONE);

                }

            }


            // Unlike onChildAdded, the fields here are read without null checks, and ImageUrl is
            // not read again; the row keeps the delete icon resource.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                dataSnapshot.getChildren().iterator();
                ItemKey_Cart = dataSnapshot.getKey();
                ItemTotal_cart = Double.valueOf(dataSnapshot.child("ItemTotal").getValue().toString());
                ItemQuantity_cart = dataSnapshot.child("Quantity").getValue().toString();
                ItemName_cart = dataSnapshot.child("Name").getValue().toString();
                ItemPrice_Cart = Double.valueOf(dataSnapshot.child("Price").getValue().toString());
                try {
                ItemNeedKitchen = dataSnapshot.child("KitchenNeed").getValue().toString();
                }catch (NullPointerException e){
                }
                CurrentStock = 0;



                    key = dataSnapshot.getKey();
                    // Updating in place keeps list order. A key that was never listed (index -1)
                    // is ignored, for example an entry that lacked a required field when it was
                    // added.
                    int index = listKeys.indexOf(key);
                if (index != -1) {

                    listItems.set(index, new ArrayListFive(ItemKey_Cart, ItemQuantity_cart, ItemName_cart, ItemTotal_cart, ItemPrice_Cart, R.mipmap.delete_icon, ItemNeedKitchen, CurrentStock));

                    listPrice.set(index, ItemTotal_cart);

                    adapter.notifyDataSetChanged();
                    sum();

                    updateItemCurrentStock();
                    Cart_total_feild.setText(String.valueOf(sum()) + " " + XCurrencySymbol);

                }



            }



            // The entry is removed at the same index from all three lists. For keys [a, b, c],
            // removing b drops index 1 and c moves to index 1.
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                key = dataSnapshot.getKey();
                int index = listKeys.indexOf(key);
                Log.v("Index for list key", "index" + index);
                if (index != -1) {
                    listItems.remove(index);
                    listKeys.remove(index);
                    listPrice.remove(index);
                    // Indexes shifted, so stock listeners bound to the old positions are replaced;
                    // otherwise c's listener would still write to index 2.
                    updateItemCurrentStock();
                    Log.v("Index for list key", "price" + listPrice);
                    sum();
                    Cart_total_feild.setText(String.valueOf(sum()) + " " + XCurrencySymbol);
                    adapter.notifyDataSetChanged();
                    // Re-counts the cart so the empty label appears once the last entry is gone,
                    // for example after moveRecord removes the whole cart.
                    getCartCount();

                }


            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        CartRef.addChildEventListener(childListener);
    }




    //Total price of the cart
    public double sum() {
        // Adds the item totals in listPrice, so it follows the same rows shown in the list; an
        // empty cart gives 0.0.
        int i;
        double sum=0;


        for (i = 0; i < listPrice.size(); i++) {
            sum = sum+ listPrice.get(i);
        }
        return sum;
    }

    // Refreshes the current stock of every cart item
    public void updateItemCurrentStock() {

        // The listeners of the last call go, so each item has one, at its current index.
        for (int i = 0; i < stockRefs.size(); i++) {
            // The previous set of stock listeners is dropped first, so each cart row ends up with
            // exactly one listener at its current index.
            stockRefs.get(i).removeEventListener(stockListeners.get(i));
        }
        stockRefs.clear();
        stockListeners.clear();

        // For each row, the item's node under Items is watched. Each callback rebuilds the row at
        // its captured index with the latest CurrentStock and copies every other field from the
        // existing row.
        for (int i = 0; i<listItems.size(); i++) {
            final int finalI = i;
            Log.v("iamhereinlistitems", "here");

             // stockRefs.get(i) is the reference just added, because the list was cleared above
             // and grows by one per row.
             stockRefs.add(stock.child(listItems.get(i).getmItemKey()));
             stockListeners.add(stockRefs.get(i).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        // A missing CurrentStock makes the cast yield null, and unboxing it into
                        // the long field throws NullPointerException. A row index that no longer
                        // exists throws IndexOutOfBoundsException. Both are caught, leaving the
                        // row unchanged.
                        CurrentStock = (Long) dataSnapshot.child("CurrentStock").getValue();
                            Log.v("ListitemName:" + listItems.get(finalI).getmName(), "Current Stock:" + CurrentStock);
                        listItems.set(finalI, new ArrayListFive(listItems.get(finalI).getmItemKey(), listItems.get(finalI).getmQuantity(), listItems.get(finalI).getmName(), listItems.get(finalI).getmTotal(), listItems.get(finalI).getmItemPrice(), listItems.get(finalI).getmImageid(), listItems.get(finalI).getmItemNeedKitchen(), CurrentStock));


                        adapter.notifyDataSetChanged();


                    }catch (NullPointerException | IndexOutOfBoundsException e){


                    }



                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            }));


        }


    }


    // Moving the data to Order
    private void moveRecord(final DatabaseReference fromPath, final DatabaseReference toPath) {



        // The cart is read once and its whole value is written to the target with setValue,
        // replacing anything stored there. Only after that write succeeds is the cart node
        // removed, so a failed copy leaves the cart intact.
        fromPath.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                toPath.setValue(dataSnapshot.getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Removing the cart node is not awaited. Its child removals reach
                            // onChildRemoved, which empties the lists and shows the empty label.
                            CartRef.removeValue();

                                // The loading dialog closes before the confirmation is built; a
                                // view that is already gone ends the method here.
                                alertD.cancel();
                                // The screen was left while the order was written: nothing to show.
                                if (getView() == null) return;

                                LayoutInflater li = LayoutInflater.from(getView().getContext());
                                View promptsView = li.inflate(R.layout.prompt_ok, null);

                                 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getView().getContext());
                                 final AlertDialog alertDialogOK = alertDialogBuilder.create();
                                alertDialogOK.setCancelable(false);
                                alertDialogOK.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                                alertDialogOK.setView(promptsView);

                                Button alertOKStock = promptsView.findViewById(R.id.btnAdd1);


                                alertOKStock.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialogOK.cancel();


                                        // Confirming switches the main container to the Orders
                                        // screen and marks the matching navigation entry as
                                        // checked.
                                        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                                        navigationView.setCheckedItem(R.id.nav_Orders);
                                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                                                new Orders()).commit();

                                    }
                                });

                                alertDialogOK.setView(promptsView);

                                alertDialogOK.show();

                        } else {
                            alertD.cancel();
                            // On failure the cart stays, the loading dialog closes, and the
                            // exception message is shown.
                            Toast.makeText(alertD.getContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }



    //Validating the item list before confirming the order
    private boolean validateCartItems() {
        // Returns true only when the last finished cart count is above zero.
        getCartCount();

        if (CartNumber > 0) {
            return true;
        } else {
            return false;
        }
    }

    //Validate the network state
    private boolean isNetworkAvailable() {
        // True when the system reports any active network. It needs the fragment's view, so it is
        // only called while the view exists.
        ConnectivityManager cm =
                (ConnectivityManager) getView().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null;
        return isConnected;
    }

    /**
     * Counts the cart's children in one read. The result is stored in CartNumber and used only to
     * show the empty state.
     */
    private void getCartCount() {
        CartRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                CartNumber = dataSnapshot.getChildrenCount();
                Log.v("CartNumber","Cart"+CartNumber);
                // A non-zero count leaves the views alone; the cart listener hides the indicators
                // when entries are added.
                if(CartNumber==0){
                    contentLoadingProgressBar.setVisibility(View.GONE);
                    NOItems.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    private void getKitchenUsers(){

    }

}
