/*
 * Staff screen for one order: it shows the order's date, status and total from the launching
 * intent, lists the order's items from the database, and moves the order through received, ready
 * and delivered. onCreate turns the status code into a label, shows only the button for the next
 * step, and registers three Firebase listeners (currency symbol, customer token, order items) that
 * fill fields and the list asynchronously; onDestroy removes those three. Each ChangeStatus
 * handler writes under Orders/<OrderID> only when a network is present and closes the screen after
 * the status write succeeds; the delivered step also sends a push.
 */
package com.melvorio.cafeteria;

import android.content.Context;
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
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterOrderDetailsKitchen;
import com.melvorio.cafeteria.ArrayLists.ArrayListOrderDetailsKitchen;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.Tools.ExpandedListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OrderDetailsDelivery extends AppCompatActivity {
    /**
     * Backing list of the adapter; rows reach it only through arrayAdapterOrderDetailsKitchen.add
     * in the items listener.
     */
    private ArrayList<ArrayListOrderDetailsKitchen> arrayListOrderDetailsKitchens;
    ExpandedListView dataListView;
    private ArrayList<Integer> ratinglist;
    private DatabaseReference StatusRef;
    private DatabaseReference PaymentCounter;
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    private String OrderID;
    private String OrderDate;
    private String OrderUserID;
    private String OrderStatus;
    private String OrderTotal;
    private String CurrentItemImage;
    private TextView OrderDate_text, OrderStatus_text, OrderTotal_text;
    private Button OrderRecived;
    private Button OrderReady;
    private Button OrderDelivered;
    private Integer x;
    private DatabaseReference PaymentRef;
    private String ItemID;
    private String ItemPrice;
    private String ItemName;
    private String ItemQuantity;
    private String ItemTotal;
    private String ItemStatus;
    private String ItemKitchenNeed;
    private String ImageUrl;
    private String Current_OrderID;
    private String Counter;
    /**
     * Listener handles are kept so onDestroy can detach exactly the objects registered in
     * onCreate.
     */
    private ValueEventListener ExtraCharges;
    private ValueEventListener ReceiverTokenListener;
    private ChildEventListener ItemsListener;
    private DatabaseReference RatingCheckRef;
    private ChildEventListener Ratingchecker;
    /**
     * Push target for the customer, set by the Users listener and null until that listener first
     * fires.
     */
    public String Reciver_user_Token;
    /**
     * Starts as a single space and is overwritten by the currency listener once data arrives.
     */
    public String XCurrencySymbol=" ";
    private String getReferance;
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private ArrayAdapterOrderDetailsKitchen arrayAdapterOrderDetailsKitchen;
    /**
     * These references start at the database root and are re-pointed to cafe paths in onCreate.
     */
    private DatabaseReference myRef = database.getReference();
    private DatabaseReference UserRef = database.getReference();
    private DatabaseReference ExtraChargesRef = database.getReference();
    public OrderDetailsDelivery() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details_kitchen);
        // Every database path built below is rooted at this cafe name.
        getReferance = LoginActivity.getDefaults("CafeName",this);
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
        // Codes "0" to "3" become localized labels. Any other value stays as the raw code, matches
        // none of the button branches below, and leaves the received button visible from the
        // earlier setVisibility.
        if (OrderStatus.equals("0")) {
            OrderStatus = getString(R.string.Pending);
        } else if (OrderStatus.equals("1")) {
            OrderStatus = getString(R.string.Received);
        }else if (OrderStatus.equals("2")) {
            OrderStatus = getString(R.string.Ready);
        }
        else if (OrderStatus.equals("3")) {
            OrderStatus = getString(R.string.Delivered);
        }
        OrderStatus_text.setText(OrderStatus);
        ExtraChargesRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        // Keeps the cafe's currency symbol in XCurrencySymbol on every change; the returned
        // listener is stored so onDestroy can remove it.
        ExtraCharges = ExtraChargesRef.child("CurrencySymbol").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    XCurrencySymbol = (String) dataSnapshot.getValue();
                }catch (NullPointerException e){
                }
            }          @Override
            public void onCancelled (DatabaseError databaseError){
            }
        }
        );
        OrderTotal_text = findViewById(R.id.OrderDetials_OrderTota);
        // Parsing and reprinting normalizes the total, so "12" shows as "12.0"; a non-numeric
        // extra makes Double.valueOf throw NumberFormatException.
        OrderTotal_text.setText(String.valueOf(Double.valueOf(OrderTotal)));
        OrderRecived = findViewById(R.id.Order_Detials_Kitchen_Received);
        OrderRecived.setVisibility(View.VISIBLE);
        OrderReady = findViewById(R.id.Order_Detials_Kitchen_Ready);
        OrderDelivered = findViewById(R.id.Order_Detials_Kitchen_Delivered);
        arrayListOrderDetailsKitchens = new ArrayList<>();
        dataListView = findViewById(R.id.OrderDetials_ListView);
        arrayAdapterOrderDetailsKitchen = new ArrayAdapterOrderDetailsKitchen(getApplicationContext(), arrayListOrderDetailsKitchens);
        dataListView.setAdapter(arrayAdapterOrderDetailsKitchen);
        dataListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Shows only the button for the next step: Pending leads to Received, Received to Ready,
        // Ready to Delivered, and a delivered order shows none.
        if (OrderStatus.equals(getString(R.string.Pending))) {
            OrderRecived.setVisibility(View.VISIBLE);
            OrderReady.setVisibility(View.GONE);
            OrderDelivered.setVisibility(View.GONE);
        } else  if (OrderStatus.equals(getString(R.string.Received))) {
            OrderRecived.setVisibility(View.GONE);
            OrderReady.setVisibility(View.VISIBLE);
            OrderDelivered.setVisibility(View.GONE);
        }else if (OrderStatus.equals(getString(R.string.Ready))) {
            OrderRecived.setVisibility(View.GONE);
            OrderReady.setVisibility(View.GONE);
            OrderDelivered.setVisibility(View.VISIBLE);
            } else if (OrderStatus.equals(getString(R.string.Delivered))) {
            OrderRecived.setVisibility(View.GONE);
            OrderReady.setVisibility(View.GONE);
            OrderDelivered.setVisibility(View.GONE);
            }

        // Items are read from Orders/<OrderID>/Items and the customer from Users/<OrderUserID>,
        // both under the cafe node.
        myRef = database.getReference().child(getReferance).child("Orders").child(OrderID).child("Items");
        RatingCheckRef = database.getReference().child(getReferance).child("Items");
        UserRef = database.getReference().child(getReferance).child("Users").child(OrderUserID);
        // The token is refreshed on every change to the user node, so the delivered push uses the
        // latest NewToken.
        ReceiverTokenListener = UserRef.addValueEventListener(new ValueEventListener() {
                                          @Override
                                          public void onDataChange(DataSnapshot dataSnapshot) {
                                              Reciver_user_Token = (String) dataSnapshot.child("NewToken").getValue();

                                          }          @Override
                                          public void onCancelled (DatabaseError databaseError){
                                          }
                                      }
        );
        // onChildAdded fires once for each existing item and again for each later one, so the list
        // fills row by row. Changed, moved or removed items leave the list as it is, since those
        // handlers are empty.
        ItemsListener = myRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                //Get OrderID
                Current_OrderID = OrderID;
                //Get Item ID
                ItemID = dataSnapshot.getKey();
                //Get Item Price
                ItemPrice = dataSnapshot.child("Price").getValue().toString();
                //Get Item Name
                ItemName = dataSnapshot.child("Name").getValue().toString();

                //Get Item Quantity
                ItemQuantity = dataSnapshot.child("Quantity").getValue().toString();

                //Get Total Item Total
                ItemTotal = dataSnapshot.child("ItemTotal").getValue().toString();
                // Like the reads above, Status and ImageUrl must exist on every item: a missing
                // child gives null from getValue() and toString() throws.
                ItemStatus = dataSnapshot.child("Status").getValue().toString();
                //Get Item image
                ImageUrl = dataSnapshot.child("ImageUrl").getValue().toString();
                Log.v("thexvalue", "x-" + x);
                // The Item fields are shared and overwritten for each child, so each row takes its
                // values as soon as they are read; the last constructor argument is null.
                arrayAdapterOrderDetailsKitchen.add(new ArrayListOrderDetailsKitchen(OrderID,ItemID, ItemName, ItemPrice, ItemQuantity, ItemTotal,ItemStatus,ImageUrl,null));
                arrayAdapterOrderDetailsKitchen.notifyDataSetChanged();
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
    /**
     * Integer average of ratinglist, truncated toward zero: ratings 4 and 5 give 9 / 2 = 4. The
     * list must not be empty, because dividing by a size of zero throws ArithmeticException.
     */
    private Integer totalrates() {
        Integer total = 0;
        for (int i = 0; i < ratinglist.size(); i++) {
            total += ratinglist.get(i);
        }
        total = total / ratinglist.size();
        return total;
    }


    public void ChangeStatusToReceived(View view) {
        // The date uses the US short month name. The time pattern is 12-hour with no AM/PM marker,
        // so 14:05:09 is stored as 02:05:09.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss", Locale.US);
        String todaydate = dateFormat.format(new Date());
        String time = timeFormat.format(new Date());
        // With no network nothing is written and the screen stays open. The three writes are
        // separate; the screen closes once the status write succeeds, and stays when it is refused.
        if (isNetworkAvailable()) {
            StatusRef = database.getReference().child(getReferance).child("Orders");
            StatusRef.child(OrderID).child("Status").setValue("1", new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError != null) {
                        Toast.makeText(OrderDetailsDelivery.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
            // These two writes run only after the status write has succeeded and have no listener,
            // so a failure of either one is not reported.
            StatusRef.child(OrderID).child("ReceivedDate").setValue(todaydate);
            StatusRef.child(OrderID).child("ReceivedTime").setValue(time);
            // onBackPressed closes this screen once the stamps have been sent.
            onBackPressed();
                }
            });
        }
    }
    public void ChangeStatusToReady(View view) {
        // Same flow as ChangeStatusToReceived, but it sets code "2" and writes ReadyDate and
        // ReadyTime; with no network nothing happens.
        if (isNetworkAvailable()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss", Locale.US);
            String todaydate = dateFormat.format(new Date());
            String time = timeFormat.format(new Date());
            StatusRef = database.getReference().child(getReferance).child("Orders");
            StatusRef.child(OrderID).child("Status").setValue("2", new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError != null) {
                        Toast.makeText(OrderDetailsDelivery.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
            // The stamp is the time of the tap, taken before the status write, not the time the
            // write was confirmed.
            StatusRef.child(OrderID).child("ReadyDate").setValue(todaydate);
            StatusRef.child(OrderID).child("ReadyTime").setValue(time);
            onBackPressed();
                }
            });
        }
    }
    /**
     * updateChildren writes status, date and time in one update. The customer is told and the
     * screen closes only once the server reports success; a failure is shown and the screen stays.
     */
    public void ChangeStatusToDelivered(View view) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss", Locale.US);
        String todaydate = dateFormat.format(new Date());
        String time = timeFormat.format(new Date());
        if (isNetworkAvailable()) {
            StatusRef = database.getReference().child(getReferance).child("Orders");
            // The keys are relative to Orders/<OrderID>, so updateChildren sets only these three
            // children and leaves the rest of the order as it is.
            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put("Status", "3");
            childUpdates.put("DeliveryDate", todaydate);
            childUpdates.put("DeliveryTime", time);
            StatusRef.child(OrderID).updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                    if (databaseError != null) {
                        Toast.makeText(OrderDetailsDelivery.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The push goes out once the status write has succeeded.
                    new SendPushNotification(OrderDetailsDelivery.this, Reciver_user_Token,  getString(R.string.OrderDelivered)).execute();
                    // The token passed to the push is whatever the Users listener last stored,
                    // which is null if it has not fired yet.
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each listener is removed from the same path it was registered on, so none of the three
        // keeps calling into this finished screen.
        ExtraChargesRef.child("CurrencySymbol").removeEventListener(ExtraCharges);
        UserRef.removeEventListener(ReceiverTokenListener);
        myRef.removeEventListener(ItemsListener);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    /**
     * Only checks that the system reports an active network; it does not confirm that the network
     * is connected or can reach the database.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    @Override
    public Intent getParentActivityIntent(){
        // The parent comes from the fully qualified class name the launcher passed as
        // ParentClassSource; an unknown name is logged and null is returned.
        String m = this.getIntent().getStringExtra("ParentClassSource");
        Intent intent = null;
        try {
            intent = new Intent(this, Class.forName(m));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return intent;
    }

}
