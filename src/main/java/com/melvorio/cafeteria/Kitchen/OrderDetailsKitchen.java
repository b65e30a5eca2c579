/*
 * Shows the kitchen items of one order and lets kitchen staff move the order from Pending through
 * Received and Ready to Delivered in Firebase Realtime Database. Every path sits under a per-cafe
 * root whose name is read from stored defaults. onCreate reads the order from intent extras and
 * attaches four listeners: pickup staff tokens, the currency symbol, the customer's token, and the
 * order's items, filtered into the list adapter. Each status handler writes the next status and
 * its timestamps, sends push notifications for Received and Ready, and leaves the screen once the
 * write succeeds. onDestroy detaches the same listeners from the references they were attached to.
 */
package com.melvorio.cafeteria.Kitchen;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterOrderDetailsKitchen;
import com.melvorio.cafeteria.ArrayLists.ArrayListOrderDetailsKitchen;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;
import com.melvorio.cafeteria.SendPushNotification;
import com.melvorio.cafeteria.Tools.ExpandedListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * Fields hold the order passed in by intent, Firebase references paired with the listener handles
 * attached to them, and per-item scratch values that each item callback overwrites.
 */
public class OrderDetailsKitchen extends AppCompatActivity {
    ExpandedListView dataListView;
    private String OrderID;
    private String OrderDate;
    private String OrderStatus;
    private String OrderTotal;
    private String OrderUserID;
    /**
     * Backs the list view; rows are added through the adapter, which wraps this same list.
     */
    private ArrayList<ArrayListOrderDetailsKitchen> arrayListOrderDetailsKitchens;
    private ArrayAdapterOrderDetailsKitchen arrayAdapterOrderDetailsKitchen;

    /**
     * Scratch values for the item callback: each one holds only the most recently read item and is
     * not read again after the row is built.
     */
    private String ItemName;
    private String ItemPrice;
    private String ItemID;
    private String ItemQuantity;
    private String ItemTotal;
    private String ItemStatus;
    private String ImageUrl;
    private String CurrentItemImage;

    private FirebaseDatabase database;
    private FirebaseAuth mAuth;
    private DatabaseReference myRef;
    private DatabaseReference UserRef;
    private DatabaseReference ExtraChargesRef;
    private DatabaseReference RatingCheckRef;
    private DatabaseReference StatusRef;
    private DatabaseReference UsersRef;
    private DatabaseReference PaymentRef;
    private DatabaseReference PaymentCounter;
    /**
     * Listener handles are kept so onDestroy can remove each one from the exact reference or query
     * it was added to.
     */
    private ChildEventListener Ratingchecker;
    private ValueEventListener ExtraCharges;
    private ChildEventListener DeliveryUsersListener;
    private ValueEventListener ReceiverTokenListener;
    private ChildEventListener ItemsListener;
    private ChildEventListener ItemsStatusListener;

    private String Current_OrderID;
    private String Counter;
    /**
     * Filled in asynchronously by ReceiverTokenListener and read when a status change notifies the
     * customer.
     */
    public String Reciver_user_Token;
    public String XCurrencySymbol=" ";
    private Query x;
    private String getReferance;

    private ArrayList<Integer> ratinglist;
    private Button OrderRecived;
    private Button OrderReady;
    private Button OrderDelivered;
    private TextView OrderDate_text;
    private TextView OrderStatus_text;
    private TextView OrderTotal_text;
    private String ItemKitchenNeed;
    /**
     * Push tokens of users whose Pickup right is "T", gathered while the screen is open and
     * notified when the order becomes Ready.
     */
    ArrayList <String> DeliveryUsersList;

    /**
     * Runs before onCreate. It only takes the Firebase singletons and root references; onCreate
     * replaces those references with cafe-specific paths once the cafe name is known.
     */
    public OrderDetailsKitchen() throws JSONException {
        database = FirebaseDatabase.getInstance();
        mAuth = FirebaseAuth.getInstance();
        myRef = database.getReference();
        UserRef = database.getReference();
        ExtraChargesRef = database.getReference();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details_kitchen);
        // Cafe name saved at login. Every path below starts with it, for example
        // <cafe>/Orders/<OrderID>/Items.
        getReferance = LoginActivity.getDefaults("CafeName", OrderDetailsKitchen.this);

        // OrderID and OrderUserID are used to build database paths; the others are only displayed
        // or mapped.
        OrderID = getIntent().getStringExtra("OrderID");
        OrderDate = getIntent().getStringExtra("OrderDate");
        OrderStatus = getIntent().getStringExtra("OrderStatus");
        OrderTotal = getIntent().getStringExtra("OrderTotal");
        OrderUserID = getIntent().getStringExtra("OrderUserID");

        this.setTitle("Order No.#" + OrderID);
        OrderDate_text = findViewById(R.id.OrderDetials_OrderDate);
        OrderDate_text.setText(OrderDate);

        OrderStatus_text = findViewById(R.id.OrderDetials_OrderStatus);
        ratinglist = new ArrayList<>();
        // Maps the raw status code to a localized label. The button block further down compares
        // against these same labels, so codes and labels have to stay in step. A code outside
        // "0"–"3" stays as the raw text and is displayed as is.
        if (OrderStatus.equals("0")) {
            OrderStatus = getString(R.string.Pending);
        } else if (OrderStatus.equals("1")) {
            OrderStatus = getString(R.string.Received);
        } else if (OrderStatus.equals("2")) {
            OrderStatus = getString(R.string.Ready);
        } else if (OrderStatus.equals("3")) {
            OrderStatus = getString(R.string.Delivered);
        }

        DeliveryUsersList = new ArrayList<>();
        UsersRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Users");
        // onChildAdded fires once for each existing user and again for each user added later. A
        // user missing Rights/Pickup or NewToken throws NullPointerException, which is caught, so
        // that user is skipped. The other callbacks are empty, so tokens that change or users who
        // are removed stay in the list.
        DeliveryUsersListener = UsersRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                try {
                    if(dataSnapshot.child("Rights").child("Pickup").getValue().equals("T"))
                    {
                        DeliveryUsersList.add(dataSnapshot.child("NewToken").getValue().toString());
                        Log.v("DeliveryUsersList", DeliveryUsersList.toString());


                    }

                }
                catch (NullPointerException nr)
                {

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


        OrderStatus_text.setText(OrderStatus);
        ExtraChargesRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        // Keeps XCurrencySymbol at the latest stored value for as long as the listener is
        // attached.
        ExtraCharges = ExtraChargesRef.child("CurrencySymbol").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    XCurrencySymbol = (String) dataSnapshot.getValue();
                }
                catch (NullPointerException e)
                {

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        OrderTotal_text = findViewById(R.id.OrderDetials_OrderTota);
        OrderTotal_text.setText(OrderTotal);

        OrderRecived = findViewById(R.id.Order_Detials_Kitchen_Received);
        OrderRecived.setVisibility(View.VISIBLE);
        OrderReady = findViewById(R.id.Order_Detials_Kitchen_Ready);
        OrderDelivered = findViewById(R.id.Order_Detials_Kitchen_Delivered);


        arrayListOrderDetailsKitchens = new ArrayList<>();
        dataListView = findViewById(R.id.OrderDetials_ListView);
        // Uses the application context and the shared list, so adapter.add calls land in
        // arrayListOrderDetailsKitchens.
        arrayAdapterOrderDetailsKitchen = new ArrayAdapterOrderDetailsKitchen(getApplicationContext(), arrayListOrderDetailsKitchens);
        dataListView.setAdapter(arrayAdapterOrderDetailsKitchen);
        dataListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


        // A Delivered order has no next status here, so no button is shown. For an unknown status
        // no branch matches: the Received button keeps the VISIBLE set above, and the other two
        // keep their layout defaults.
        if (OrderStatus.equals(getString(R.string.Pending))) {
            OrderRecived.setVisibility(View.VISIBLE);
            OrderReady.setVisibility(View.GONE);
            OrderDelivered.setVisibility(View.GONE);
        } else if (OrderStatus.equals(getString(R.string.Received))) {
            OrderRecived.setVisibility(View.GONE);
            OrderReady.setVisibility(View.VISIBLE);
            OrderDelivered.setVisibility(View.GONE);

        } else if (OrderStatus.equals(getString(R.string.Ready))) {
            OrderRecived.setVisibility(View.GONE);
            OrderReady.setVisibility(View.GONE);
            OrderDelivered.setVisibility(View.VISIBLE);
        } else if (OrderStatus.equals(getString(R.string.Delivered))) {
            OrderRecived.setVisibility(View.GONE);
            OrderReady.setVisibility(View.GONE);
            OrderDelivered.setVisibility(View.GONE);
        }

        // myRef and UserRef are reassigned here before their listeners are attached, so onDestroy
        // removes the listeners from these order-specific and user-specific paths.
        myRef = database.getReference().child(getReferance).child("Orders").child(OrderID).child("Items");
        UserRef = database.getReference().child(getReferance).child("Users").child(OrderUserID);
        // Keeps the customer's NewToken current, so a notification sent later uses the token as
        // last loaded.
        ReceiverTokenListener = UserRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Reciver_user_Token = (String) dataSnapshot.child("NewToken").getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        RatingCheckRef = database.getReference().child(getReferance).child("Items");
        ItemsListener = myRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Current_OrderID = OrderID;
                try {
                    // Only items that need the kitchen are listed here
                    if (dataSnapshot.child("KitchenNeed").getValue().equals("1"))
                    {
                        // Each field is read with toString. If any field is missing, the
                        // NullPointerException is caught and the item is not listed at all; for
                        // example, a kitchen item with no ImageUrl never appears.
                        ItemID = dataSnapshot.getKey();
                        ItemPrice = dataSnapshot.child("Price").getValue().toString();
                        ItemName = dataSnapshot.child("Name").getValue().toString();
                        ItemQuantity = dataSnapshot.child("Quantity").getValue().toString();
                        ItemTotal = dataSnapshot.child("ItemTotal").getValue().toString();
                        ItemStatus = dataSnapshot.child("Status").getValue().toString();
                        ImageUrl = dataSnapshot.child("ImageUrl").getValue().toString();

                        Log.v("thexvalue", "x-" + x);

                        // Builds one row per kitchen item, with null as the last argument, and
                        // redraws the list after each add.
                        arrayAdapterOrderDetailsKitchen.add(new ArrayListOrderDetailsKitchen(OrderID, ItemID, ItemName, ItemPrice, ItemQuantity, ItemTotal, ItemStatus, ImageUrl, null));
                        arrayAdapterOrderDetailsKitchen.notifyDataSetChanged();

                    }

                }
                catch (NullPointerException l)
                {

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
    }

    private Integer totalrates() {
        Integer TR = 0;
        for (int i = 0; i < ratinglist.size(); i++) {
            TR = TR + ratinglist.get(i);
        }
        return TR / ratinglist.size();
    }

    /**
     * Takes the clicked View, the signature Android uses for layout onClick handlers. Date and
     * time are captured at click time and passed into the completion callback.
     */
    public void ChangeStatusToReceived(View view) {
        // ***************************** Date & Time ***********
        SimpleDateFormat mdformat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        SimpleDateFormat sdformat = new SimpleDateFormat("hh:mm:ss", Locale.US);
        String curDate = mdformat.format(new Date());
        String curTime = sdformat.format(new Date());

        // With no active network the method does nothing and shows no message; the same holds in
        // the other two handlers.
        if (isNetworkAvailable()) {
            StatusRef = database.getReference().child(getReferance).child("Orders");
            // These are three separate writes. A reader may briefly see Status "1" before the
            // received date and time exist. The rest waits for the status write to succeed.
            StatusRef.child(OrderID).child("Status").setValue("1", new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError != null) {
                        Toast.makeText(OrderDetailsKitchen.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
            StatusRef.child(OrderID).child("ReceivedDate").setValue(curDate);
            StatusRef.child(OrderID).child("ReceivedTime").setValue(curTime);
            // Notifies the customer with the token last loaded, then returns to the previous
            // screen.
            new SendPushNotification(OrderDetailsKitchen.this, Reciver_user_Token, getString(R.string.OrderRecived)).execute();
            onBackPressed();
                }
            });
        }
    }

    /**
     * Same flow as the Received handler with status "2", plus notifications to pickup staff and a
     * reset of each item's status.
     */
    public void ChangeStatusToReady(View view) {
        if (isNetworkAvailable()) {
            // ***************************** Date & Time ***********
            SimpleDateFormat mdformat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            SimpleDateFormat sdformat = new SimpleDateFormat("hh:mm:ss", Locale.US);
            String curDate = mdformat.format(new Date());
            String curTime = sdformat.format(new Date());

            StatusRef = database.getReference().child(getReferance).child("Orders");
            StatusRef.child(OrderID).child("Status").setValue("2", new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError != null) {
                        Toast.makeText(OrderDetailsKitchen.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
            StatusRef.child(OrderID).child("ReadyDate").setValue(curDate);
            StatusRef.child(OrderID).child("ReadyTime").setValue(curTime);
            new SendPushNotification(OrderDetailsKitchen.this, Reciver_user_Token, getString(R.string.OrderReady)).execute();

            // Sends one notification for each collected pickup token; an empty list sends none.
            if(!(DeliveryUsersList.isEmpty())){
                for(int c=0;c<DeliveryUsersList.size();c++)
                {
                    new SendPushNotification(OrderDetailsKitchen.this,DeliveryUsersList.get(c), getString(R.string.DeliveryNewOrder)).execute();
                }


            }

            // orderByKey() fires onChildAdded once for each existing item, so every item of the
            // order gets its own Status set to "1" in a separate write. The listener is removed when
            // this screen is destroyed.
            ItemsStatusListener = StatusRef.child(OrderID).child("Items").orderByKey()
                    .addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                            // The key is relative to the item's own reference, so updateChildren
                            // changes only that item's Status and keeps its other fields.
                            Map<String, Object> childUpdates = new HashMap<String, Object>();
                            childUpdates.put("/Status", "1");
                            dataSnapshot.getRef().updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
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


            // Leaves right after attaching the item listener, without waiting for the per-item
            // writes to finish.
            onBackPressed();
                }
            });
        }
    }

    public void ChangeStatusToDelivered(View view) {
        // ***************************** Date & Time ***********
        SimpleDateFormat mdformat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        SimpleDateFormat sdformat = new SimpleDateFormat("hh:mm:ss", Locale.US);
        String curDate = mdformat.format(new Date());
        String curTime = sdformat.format(new Date());
        if (isNetworkAvailable()) {
            StatusRef = database.getReference().child(getReferance).child("Orders");
            // Keys are relative to the order node, so Status, DeliveryDate and DeliveryTime change
            // together while the other fields of the order stay as they are.
            Map<String, Object> childUpdates = new HashMap<String, Object>();
            childUpdates.put("Status", "3");
            childUpdates.put("DeliveryDate", curDate);
            childUpdates.put("DeliveryTime", curTime);

            // Status and delivery timestamps go in one updateChildren write. The screen is left
            // only after the write succeeds, as on the Received and Ready paths.
            StatusRef.child(OrderID).updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError != null) {
                        Toast.makeText(OrderDetailsKitchen.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    onBackPressed();
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches each listener from the reference it was added to. All four were attached in
        // onCreate, so these four calls match them.
        UsersRef.removeEventListener(DeliveryUsersListener);
        ExtraChargesRef.child("CurrencySymbol").removeEventListener(ExtraCharges);
        UserRef.removeEventListener(ReceiverTokenListener);
        myRef.removeEventListener(ItemsListener);
        if (ItemsStatusListener != null) {
            // A new query with the same path and key ordering matches the one the listener was
            // added to, which is how Firebase finds the listener to remove. The null check covers
            // screens where the Ready handler never ran.
            StatusRef.child(OrderID).child("Items").orderByKey().removeEventListener(ItemsStatusListener);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Returns true whenever the system reports an active network. The status handlers use it
        // as their only gate before writing.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    @Override
    public Intent getParentActivityIntent()
    {
        // The opening screen passes its own class name, so Up navigation returns there. If that
        // class cannot be loaded, the stack trace is printed and null is returned.
        String ParentClassSource=getIntent().getStringExtra("ParentClassSource");
        Intent intent=null;


        try {
            intent = new Intent(this, Class.forName(ParentClassSource));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return intent;
    }


}
