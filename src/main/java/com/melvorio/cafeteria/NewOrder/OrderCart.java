/*
 * Shows the cart of one table from the Firebase Realtime Database and turns it into a numbered
 * order when the user presses the order button. onViewCreated attaches listeners for kitchen
 * users, extra-charge settings, the order sequence and the cart items. The cart listener keeps
 * three parallel lists in step and re-attaches one stock listener per item through
 * updateItemCurrentStock. On order, a transaction reserves the next sequence number. moveRecord
 * then copies the cart under that order and deletes the cart, while the order's header fields are
 * merged in beside it. Kitchen users are sent a push notification unless the kitchen is switched
 * off.
 */
package com.melvorio.cafeteria.NewOrder;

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
import com.melvorio.cafeteria.ArrayAdapters.AdapterFiveCart;
import com.melvorio.cafeteria.ArrayLists.ArrayListFive;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;
import com.melvorio.cafeteria.SendPushNotification;
import com.melvorio.cafeteria.Tools.ExpandedListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Every database listener is attached in onViewCreated and detached in onDestroyView.
 * onDestroyView also reads the adapter and each reference, so it relies on onViewCreated having
 * run.
 */
public class OrderCart extends Fragment {
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference ExtraChargesRef = database.getReference();
    /**
     * Flags from the ExtraCharges node, as "T"/"F" strings, and the currency suffix shown after
     * the total. These defaults hold until the first ExtraCharges callback. A child missing from
     * that node sets its field to null, because casting null to String doesn't throw.
     */
    public String XRemoveKitchen = "F", XRemoveDelivery = "F", XRemoveKitchenStatus = "F", XCurrencySymbol = "USD";
    /**
     * Kept in a field so onDestroyView can detach the same instance.
     */
    public ValueEventListener ExtraCharges;
    /**
     * Push tokens of users whose Kitchen right is "T", collected as users arrive.
     */
    ArrayList<String> KitchenUsersList;
    private String TableName, TableID, ItemKey_Cart, ItemQuantity_cart, ItemName_cart, key,
            ItemImage_Cart, Comments, FloorID, ItemNeedKitchen, getReferance;
    /**
     * Profile values start with placeholders, which the single read of the current user
     * overwrites. Until that read returns, an order would carry the placeholders.
     */
    private String PhoneNumber = "Not Available";
    private DatabaseReference CartRef, OrderRef;
    private ProgressBar contentLoadingProgressBar;
    private ValueEventListener CartCount;
    /**
     * Child count from the latest completed getCartCount read.
     */
    private long CartNumber;
    private int Total_cart;
    private TextView Cart_total_feild;
    ExpandedListView dataListView;
    private Button mNewOrderBtn;
    //layout variables
    private EditText ordercomments;
    AdapterFiveCart adapter;
    /**
     * listItems backs the adapter, while listKeys and listPrice hold the same items' database keys
     * and totals. All three are addressed by one shared index, so every add, set and remove has to
     * touch all three at the same position.
     */
    ArrayList<ArrayListFive> listItems;
    ArrayList<String> listKeys;
    ArrayList<Double> listPrice;
    private DatabaseReference OrderCounter, stock, UsersRef;
    /**
     * Last known order sequence, starting at 100. The OrderSequence listener overwrites it, and
     * the transaction uses it only when the stored value reads as null.
     */
    private int Counter = 100;
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    private String CartItemQuanity, CartItemName;
    private ChildEventListener childListener;
    private String UserLocation = "Not Defined", UserName = "Not Defined";
    private double ItemPrice_Cart, ItemTotal_cart;
    private int selectedPosition = 0;
    int NewQty;
    private TextView NOItems;
    private AlertDialog alertD;
    private long CurrentStock = 0;
    private ChildEventListener UsersListener;
    private ValueEventListener CounterListener;
    /**
     * Parallel lists: stockListeners.get(i) is the listener attached to stockRefs.get(i), so each
     * can be detached from its own reference.
     */
    private ArrayList<DatabaseReference> stockRefs = new ArrayList<>();
    private ArrayList<ValueEventListener> stockListeners = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.activity_ordercart, container, false);

        // Requires an arguments bundle carrying TableID and TableName; TableID picks the cart node
        // under Cart.
        TableID = getArguments().getString("TableID");
        TableName = getArguments().getString("TableName");
        Log.v("TableName", TableName + "Tableid" + TableID);
        return v;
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
        // Every listener attached on the view's behalf is detached here, so that callbacks stop
        // touching views that are gone.
        adapter.boundRows.release();
        UsersRef.removeEventListener(UsersListener);
        ExtraChargesRef.removeEventListener(ExtraCharges);
        OrderCounter.child("OrderSequence").removeEventListener(CounterListener);
        CartRef.removeEventListener(childListener);
        // Detaches the per-item stock listeners with their own references, pairing the two lists
        // by index.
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

    @SuppressLint("ShowToast")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /**
         * This code gets a reference for the cart for the list view
         */
        getReferance = LoginActivity.getDefaults("CafeName", getView().getContext());
        // All paths sit under the cafe name saved at login, so every cafe's data is kept apart.
        CartRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Cart").child(TableID);
        ExtraChargesRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        stock = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Items");
        KitchenUsersList = new ArrayList<>();

        UsersRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Users");
        // Only onChildAdded does work, so a user whose Kitchen right changes after the view opens
        // is not picked up until the view is rebuilt.
        UsersRef.addChildEventListener(UsersListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                try {
                    // A user with no Rights/Kitchen or no NewToken child yields null from
                    // getValue(), and the NullPointerException that follows is caught, so that
                    // user is skipped.
                    if (dataSnapshot.child("Rights").child("Kitchen").getValue().equals("T")) {
                        KitchenUsersList.add(dataSnapshot.child("NewToken").getValue().toString());
                        Log.v("KitchenUsersList", KitchenUsersList.toString());
                    }
                } catch (NullPointerException exp) {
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


        // A value listener, so a change to the settings reaches the fields while the cart is open
        // and affects the next order.
        ExtraChargesRef.addValueEventListener(ExtraCharges = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    Log.d("Data", "DataIamhere");
                    XRemoveKitchen = (String) dataSnapshot.child("RemoveKitchen").getValue();
                } catch (NullPointerException exp) {

                }
                try {
                    XRemoveDelivery = (String) dataSnapshot.child("RemoveDelivery").getValue();
                } catch (NullPointerException exp) {
                }
                try {
                    XRemoveKitchenStatus = (String) dataSnapshot.child("RemoveKitchenStatus").getValue();
                } catch (NullPointerException exp) {
                }
                try {
                    XCurrencySymbol = (String) dataSnapshot.child("CurrencySymbol").getValue();
                } catch (NullPointerException exp) {
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Callbacks arrive asynchronously, so on first entry this still logs the field's value
        // from before the listener ran.
        Log.d("Data", "Data" + XRemoveKitchen);

        // Starts an asynchronous read whose callback shows the empty label when the cart has no
        // children.
        getCartCount(); //See ho many items in the cart

        /**
         * Layoiut vairables
         */
        contentLoadingProgressBar = view.findViewById(R.id.Processing);
        NOItems = view.findViewById(R.id.NoItems);
        ordercomments = view.findViewById(R.id.OrderComments);
        // A fallback only; the button handler replaces it with the comment field's text or "No
        // Comments".
        Comments = TableName;

        // A non-cancelable loading dialog with a transparent background. It is shown while an
        // order is being placed and cancelled when the copy finishes or any step fails.
        View loadFile = LayoutInflater.from(getView().getContext()).inflate(R.layout.prompt_loading, null);
        alertD = new AlertDialog.Builder(getView().getContext()).create();
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertD.setCancelable(false);
        alertD.setView(loadFile);


        // A one-time read of the signed-in user's profile. It needs a current user, since getUid()
        // is called on mAuth.getCurrentUser().
        DatabaseReference UserDef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Users").child(mAuth.getCurrentUser().getUid());
        UserDef.addListenerForSingleValueEvent(new ValueEventListener() {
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


        // Issues the same cart read a second time.
        getCartCount(); //Checking if items on the cart OR no

        //Order Counter. For presenting a uniqie Id to every order received!
        OrderCounter = FirebaseDatabase.getInstance().getReference().child(getReferance).child("DocNumbers");

        try {
            // Keeps Counter in step with the stored sequence, which is held as a string, so that
            // the transaction has a number to fall back on.
            OrderCounter.child("OrderSequence").addValueEventListener(CounterListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        String Seq = dataSnapshot.getValue().toString();
                        Counter = Integer.valueOf(Seq);
                    }


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (NullPointerException exp) {

        }


        //getting the list values

        dataListView = view.findViewById(R.id.Cart_listView);
        Cart_total_feild = view.findViewById(R.id.Total_of_Cart);
        mNewOrderBtn = view.findViewById(R.id.NewOrderPlacement);


        listItems = new ArrayList<ArrayListFive>();
        listKeys = new ArrayList<String>();
        listPrice = new ArrayList<Double>();

        adapter = new AdapterFiveCart(getView().getContext(), listItems, TableID);

        // The spinner appears only while online with no rows yet. The first onChildAdded hides it,
        // and so does getCartCount when the cart is empty.
        if (isNetworkAvailable() && adapter.isEmpty()) {
            contentLoadingProgressBar.setVisibility(View.VISIBLE);
        }
        dataListView.setAdapter(adapter);

        // Single-choice mode lets one row be checked at a time.
        dataListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


        mNewOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The empty label is the emptiness test here. getCartCount shows it for a count of
                // zero, and onChildAdded hides it.
                if (NOItems.getVisibility() == View.VISIBLE) {
                    Toast.makeText(getView().getContext(), "No Items On The Cart!", Toast.LENGTH_SHORT).show();
                } else {
                    // Both stamps are taken at click time. They fill Date and OrderTime, plus
                    // ReadyDate and ReadyTime when the kitchen is off. The time uses a 12-hour
                    // clock with no AM/PM marker, so 14:05 is stored as 02:05:00.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss", Locale.US);
                    String currentDateTimeString = dateFormat.format(new Date());
                    String OrderTime = timeFormat.format(new Date());

                    // The check only asks whether an active network exists. Without one, a
                    // Snackbar is shown and nothing is written.
                    if (isNetworkAvailable()) {
                        alertD.show();
                        // The order's number is taken in a transaction, so two devices sending at
                        // once get different numbers. The stored value is a string, as this
                        // button writes it.
                        OrderCounter.child("OrderSequence").runTransaction(new Transaction.Handler() {
                            @NonNull
                            @Override
                            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                                // Firebase may run doTransaction more than once, and the first run
                                // can see null before the server value is known. In that case
                                // Counter stands in. Example: stored "105" becomes "106", and the
                                // order takes 105. With null and Counter 100, "101" is written and
                                // the order takes 100.
                                Object Seq = mutableData.getValue();
                                mutableData.setValue(String.valueOf((Seq == null ? Counter : Integer.valueOf(Seq.toString())) + 1));
                                return Transaction.success(mutableData);
                            }

                            @Override
                            public void onComplete(@Nullable DatabaseError databaseError, boolean committed, @Nullable DataSnapshot dataSnapshot) {
                                if (databaseError != null) {
                                    alertD.cancel();
                                    Toast.makeText(alertD.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // This order takes the number before the one now stored.
                                Counter = Integer.valueOf(dataSnapshot.getValue().toString()) - 1;
                        // The cart's items go to Orders/<number>/Items. moveRecord copies them
                        // asynchronously and deletes the cart only after the copy succeeds.
                        OrderRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Orders").child(String.valueOf(Counter)).child("Items");
                        moveRecord(CartRef, OrderRef);

                        Comments = ordercomments.getText().toString();
                        if (Comments.isEmpty()) {
                            Comments = "No Comments";
                        }
                        /**
                         * Setting Team for UPdating the record
                         */
                        OrderRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Orders").child(String.valueOf(Counter));
                        // updateChildren writes only the keys put here, so these header fields and
                        // the Items child written by moveRecord don't overwrite each other,
                        // whichever lands first.
                        Map newPost = new HashMap();

                        newPost.put("OrderTotal", sum());
                        newPost.put("CurrentUser", UserName);
                        newPost.put("UserID", mAuth.getCurrentUser().getUid());
                        newPost.put("TableID", TableID);
                        newPost.put("Mobile", PhoneNumber);
                        newPost.put("DeliveryLocation", TableName);
                        newPost.put("Date", currentDateTimeString);
                        newPost.put("OrderTime", OrderTime);
                        // Status starts as "0" (pending). The blocks below can raise it: kitchen
                        // on with kitchen status off gives "1", and kitchen off gives "2". A null
                        // flag makes its equals() throw, and the catch leaves the earlier value in
                        // place. Example: both flags "F" gives "0", RemoveKitchenStatus "T" with
                        // RemoveKitchen "F" gives "1".
                        newPost.put("Status", "0");
                        //Setting the Order status to pending OR to ready for collecting directly from the counter!
                        try {
                            if (XRemoveKitchen.equals("F") && XRemoveKitchenStatus.equals("F")) {
                                newPost.put("Status", "0");
                            }
                        } catch (NullPointerException exp) {
                        }

                        try {
                            if (XRemoveKitchenStatus.equals("T") && XRemoveKitchen.equals("F")) {
                                newPost.put("Status", "1");
                            }
                        } catch (NullPointerException exp) {

                        }

                        //Kitchen removed: the order is ready at once and its items are marked done
                        try {
                            if (XRemoveKitchen.equals("T")) {
                                newPost.put("Status", "2");
                                newPost.put("ReadyDate", currentDateTimeString);
                                newPost.put("ReadyTime", OrderTime);
                                // onChildAdded fires for each item already under Items and for
                                // each added later, so items copied by moveRecord after this point
                                // are still set to Status "1".
                                OrderRef.child("Items").orderByKey().addChildEventListener(new ChildEventListener() {
                                    @Override
                                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                                        Map nameUpdate = new HashMap();

                                        nameUpdate.put("/Status", "1");
                                        dataSnapshot.getRef().updateChildren(nameUpdate, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                                            }
                                        });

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
                            }
                        } catch (NullPointerException exp) {

                        }

                        newPost.put("OrderComments", Comments);
                        // Success is silent, since the dialog is closed by moveRecord. A failure
                        // here cancels the dialog and shows the error text.
                        OrderRef.updateChildren(newPost, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                if (databaseError != null) {
                                    alertD.cancel();
                                    Toast.makeText(alertD.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // Clears the typed comment after it has been read into the order.
                        ordercomments.setText(null);

                        //sending the Notification for the Users having rights to the kitchen
                        if (!KitchenUsersList.isEmpty()) {
                            if (!"T".equals(XRemoveKitchen)) {
                                for (int i = 0; i < KitchenUsersList.size(); i++) {
                                    SendPushNotification sendPushNotification = new SendPushNotification(v.getContext(), KitchenUsersList.get(i), v.getContext().getString(R.string.KitchenNewOrder));
                                    sendPushNotification.execute();

                                }
                            }
                        }
                            }
                        });

                    } else {
                        // Offline: nothing is written and the cart stays as it is.
                        Snackbar snackbar = Snackbar.make(v, "No Internet Connection!", Snackbar.LENGTH_LONG).setAction("Action", null);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                        snackbar.show();
                    }
                }
            }
        });

        /**
         * Adding the child listener!
         */
        addChildEventListener();

    }

    /**
     * Adding the child listener for Cart so that teh list get updated evertime
     */
    private void addChildEventListener() {

        // Handles all changes to the contents of the cart reference
        childListener = new ChildEventListener() {

            // Parses one cart item into the adapter and the parallel lists, then rebuilds the
            // stock listeners and refreshes the total. Price and ItemTotal are parsed from their
            // string form, and a missing Quantity, Name, Price, ItemTotal or ImageUrl makes
            // toString() throw. An item without KitchenNeed keeps whatever ItemNeedKitchen held
            // from the item before it.
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                if (dataSnapshot.getKey() != null || dataSnapshot.child("ItemTotal").getValue() != null || dataSnapshot.child("Name").getValue() != null || dataSnapshot.child("Price").getValue() != null
                        || dataSnapshot.child("Quantity").getValue() != null) {
                    ItemKey_Cart = dataSnapshot.getKey();
                    ItemTotal_cart = Double.valueOf(dataSnapshot.child("ItemTotal").getValue().toString());
                    ItemQuantity_cart = dataSnapshot.child("Quantity").getValue().toString();
                    ItemName_cart = dataSnapshot.child("Name").getValue().toString();
                    ItemPrice_Cart = Double.valueOf(dataSnapshot.child("Price").getValue().toString());
                    ItemImage_Cart = dataSnapshot.child("ImageUrl").getValue().toString();
                    try {
                        ItemNeedKitchen = dataSnapshot.child("KitchenNeed").getValue().toString(); //Check if need kitchen
                    } catch (NullPointerException exp) {
                    }

                    Log.v("list price", "items" + dataSnapshot.toString());

                    // Rows are added with stock 0; the listener set up by updateItemCurrentStock
                    // fills in the real value.
                    CurrentStock = 0;

                    adapter.add(new ArrayListFive(ItemKey_Cart, ItemQuantity_cart, ItemName_cart, ItemTotal_cart, ItemPrice_Cart, R.mipmap.delete_icon, ItemNeedKitchen, CurrentStock));
                    adapter.notifyDataSetChanged();
                    // Appended at the same index the adapter row takes, which keeps the three
                    // lists aligned.
                    listKeys.add(dataSnapshot.getKey());
                    listPrice.add(ItemTotal_cart);

                    updateItemCurrentStock();
                    // Example: totals 2.5 and 4.0 with symbol "USD" show "6.5 USD".
                    Cart_total_feild.setText((String.valueOf(sum())) + " " + XCurrencySymbol);
                    Log.v("list price", "listPrice" + sum());
                    Log.v("listitems", "list" + listItems.get(0));
                    contentLoadingProgressBar.setVisibility(View.GONE);
                    NOItems.setVisibility(View.GONE);

                }
            }

            // Replaces the row at the key's index with the new values and refreshes the total.
            // ImageUrl is not read here, and a key not in listKeys is ignored.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

                Iterator data = dataSnapshot.getChildren().iterator();

                ItemKey_Cart = dataSnapshot.getKey();
                ItemTotal_cart = Double.valueOf(dataSnapshot.child("ItemTotal").getValue().toString());
                ItemQuantity_cart = dataSnapshot.child("Quantity").getValue().toString();
                ItemName_cart = dataSnapshot.child("Name").getValue().toString();
                ItemPrice_Cart = Double.valueOf(dataSnapshot.child("Price").getValue().toString());
                try {
                    ItemNeedKitchen = dataSnapshot.child("KitchenNeed").getValue().toString();
                } catch (NullPointerException exp) {
                }
                CurrentStock = 0; //resetting the value for the items current stock


                key = dataSnapshot.getKey();
                // indexOf gives -1 for a key this fragment never added, so those changes are
                // skipped.
                int index = listKeys.indexOf(key);
                if (index != -1) {
                    listItems.set(index, new ArrayListFive(ItemKey_Cart, ItemQuantity_cart, ItemName_cart, ItemTotal_cart, ItemPrice_Cart, R.mipmap.delete_icon, ItemNeedKitchen, CurrentStock)); // change the Item in the UI collection
                    listPrice.set(index, ItemTotal_cart);
                    adapter.notifyDataSetChanged();
                    sum();
                    // Rebuilding the stock listeners is needed because the replaced row was
                    // created with stock 0.
                    updateItemCurrentStock();
                    Cart_total_feild.setText((String.valueOf(sum())) + " " + XCurrencySymbol);
                }
            }

            // Removes the key's position from all three lists, then rebuilds the stock listeners
            // so every index again points at the right item.
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                key = dataSnapshot.getKey();
                int index = listKeys.indexOf(key);
                Log.v("Index for list key", "index" + index);

                if (index != -1) {
                    listItems.remove(index);
                    listKeys.remove(index);
                    listPrice.remove(index);

                    updateItemCurrentStock();
                    Log.v("Index for list key", "price" + listPrice);
                    sum();

                    Cart_total_feild.setText((String.valueOf(sum())) + " " + XCurrencySymbol);
                    adapter.notifyDataSetChanged();
                    // A fresh count shows the empty label once the last item is gone, which also
                    // blocks the order button.
                    getCartCount();
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }

        };
        // On attach, Firebase calls onChildAdded once for each item already in the cart, and that
        // is what fills the list.
        CartRef.addChildEventListener(childListener);
    }

    /**
     * this function gets the total of the cart!
     */
    public double sum() {
        // Adds up the ItemTotal values in listPrice, so the result is already quantity times price
        // per item. An empty cart sums to 0.0.
        double sum = 0;
        for (int i = 0; i < listPrice.size(); i++) {
            sum += listPrice.get(i);
        }
        return sum;
    }

    /**
     * Detaches every stock listener, then attaches one ValueEventListener per item at Items/<item
     * key>. When a stock value arrives, the row at that index is replaced by a copy carrying the
     * new CurrentStock.
     */
    public void updateItemCurrentStock() {

        /**
         * Fetching the current stock of every item in the cart
         */
        // The listeners of the last call go, so each item has one, at its current index.
        for (int i = 0; i < stockRefs.size(); i++) {
            stockRefs.get(i).removeEventListener(stockListeners.get(i));
        }
        stockRefs.clear();
        stockListeners.clear();
        for (int i = 0; i < listItems.size(); i++) {
            Log.v("iamhereinlistitems", "here");
            final int finalI = i;
            // Each listener reports into the index captured here. If the list has shrunk since
            // then, the IndexOutOfBoundsException is caught and that update is dropped.
            stockRefs.add(stock.child(listItems.get(i).getmItemKey()));
            // addValueEventListener returns the listener it was given, which is why its result can
            // be stored for later removal.
            stockListeners.add(stockRefs.get(i).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    try {
                        // The cast expects the Long that Firebase returns for whole numbers. A
                        // missing CurrentStock gives null, so unboxing throws the caught
                        // NullPointerException and the row keeps stock 0.
                        CurrentStock = (long) dataSnapshot.child("CurrentStock").getValue(); //Getting teh current stock for the perticular item!

                        Log.v("ListitemName:" + listItems.get(finalI).getmName(), "Current Stock:" + CurrentStock);

                        listItems.set(finalI, new ArrayListFive(listItems.get(finalI).getmItemKey(), listItems.get(finalI).getmQuantity(), listItems.get(finalI).getmName(), listItems.get(finalI).getmTotal(), listItems.get(finalI).getmItemPrice(), listItems.get(finalI).getmImageid(), listItems.get(finalI).getmItemNeedKitchen(), CurrentStock));
                        adapter.notifyDataSetChanged();
                    } catch (NullPointerException exp) {

                    } catch (IndexOutOfBoundsException exp) {

                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            }));
        }
    }

    /**
     * Function used In order to send the record to the order!
     *
     * @param fromPath // Order Cart
     * @param toPath   // New Order location!
     */
    private void moveRecord(DatabaseReference fromPath, final DatabaseReference toPath) {
        // Reads the source once, writes the whole value at the destination, and removes the source
        // only after that write succeeds. If the write fails, the cart is left as it was and the
        // error message is shown.
        fromPath.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                toPath.setValue(dataSnapshot.getValue()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The cart is cleared only once the copy is stored. Clearing the cart fires
                        // onChildRemoved for each item, which empties the list and brings back the
                        // empty label.
                        if (task.isSuccessful()) {
                            CartRef.removeValue();
                            contentLoadingProgressBar.setVisibility(View.GONE);
                            alertD.cancel();
                        } else {
                            alertD.cancel();
                            Toast.makeText(alertD.getContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
            }
        });
    }

    /**
     * checking if there are something on cart!
     */
    private boolean validateCartItems() {
        // getCartCount only starts an asynchronous read, so CartNumber here still holds the count
        // from the last read that completed.
        getCartCount();
        if (CartNumber > 0) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getView().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True whenever an active network is present, whether or not it is actually connected.
        return activeNetworkInfo != null;
    }

    /**
     * Getting the cart total number of items for the specific table
     */
    private void getCartCount() {
        // A single read, so the count and the empty label change only when this is called again,
        // as it is after each item is removed.
        CartRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                CartNumber = snapshot.getChildrenCount();
                Log.v("CartNumber", "Cart" + CartNumber);
                if (CartNumber == 0) {
                    contentLoadingProgressBar.setVisibility(View.GONE);
                    NOItems.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }


}
