/*
 * Lists a cafe's orders whose Status is "2" and keeps the list live through a Firebase child
 * listener on <cafe>/Orders, where the cafe name comes from LoginActivity.getDefaults("CafeName").
 * arrayListKitchenHeaders and listKeys are parallel lists: entry i of each describes the same
 * order, so adds and removes touch both at the same index, while a replace keeps the key and swaps
 * only the header. The listener is attached in onViewCreated and detached in onDestroyView through
 * the same myRef, and tapping a row opens OrderDetailsDelivery with that order's fields as extras.
 */
package com.melvorio.cafeteria;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterDeliveryHeader;
import com.melvorio.cafeteria.ArrayLists.ArrayListKitchenHeader;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;

import java.util.ArrayList;

public class Delivery  extends Fragment {
    private static final String TAG = "Delivery" ;
    private String UserMobile;
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    /**
     * Points at the database root until onViewCreated repoints it at <cafe>/Orders; onDestroyView
     * detaches the listener from whatever myRef holds then, so it must not be reassigned after the
     * listener is added.
     */
    DatabaseReference myRef;
    ChildEventListener OrdersListener;
    /**
     * Wraps arrayListKitchenHeaders, so every change to that list is followed by
     * notifyDataSetChanged to redraw the rows.
     */
    ArrayAdapterDeliveryHeader arrayAdapterKitchenHeader;
    String getReferance;
    String mOrderNumber,mOrderItemsCount,mOrdertotal,mOrderDate,mOrderStatus;
    ArrayList<ArrayListKitchenHeader> arrayListKitchenHeaders;
    /**
     * Order keys at the same indexes as arrayListKitchenHeaders; indexOf on a key gives the row to
     * replace or remove.
     */
    ArrayList<String> listKeys;
    /**
     * Holds the key of the order most recently seen by onChildChanged.
     */
    private String key;
    /**
     * Placeholder shown when no ready order is listed.
     */
    private TextView NoItemsOnDeleviry;


    public Delivery(){myRef = database.getReference();}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The placeholder is looked up here, not in onViewCreated, because onViewCreated sets its
        // visibility before any listener callback runs.
        View rootView = inflater.inflate(R.layout.activity_delivery, container, false);
        NoItemsOnDeleviry = rootView.findViewById(R.id.NoItemsINDelivery);
        return rootView;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Orders are read under the cafe chosen at login; a stored CafeName of "X" gives the path
        // X/Orders.
        getReferance =LoginActivity.getDefaults("CafeName",getContext());
        myRef = database.getReference().child(getReferance).child("Orders");


        arrayListKitchenHeaders =  new ArrayList<>();

        listKeys = new ArrayList<String>();

        arrayAdapterKitchenHeader = new ArrayAdapterDeliveryHeader(getContext(), arrayListKitchenHeaders);
        ListView listview_db = getView().findViewById(R.id.KitchenListView);
        // The list was created just above, so at this point it is always empty and the placeholder
        // starts visible; onChildAdded hides it once the first ready order arrives.
        if (arrayListKitchenHeaders.isEmpty()) {
            NoItemsOnDeleviry.setVisibility(View.VISIBLE);
        } else {
            NoItemsOnDeleviry.setVisibility(View.GONE);
        }
        listview_db.setAdapter(arrayAdapterKitchenHeader);

        //Add Child Listener

        OrdersListener = myRef.addChildEventListener(new ChildEventListener() {
            // Firebase calls this once for each order already stored and then for each new one, so
            // the first load and later arrivals go through the same filter.
            @Override
            //Add new Items to the array
            public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {
                String mStatus = snapshot.child("Status").getValue().toString();

                // Only status "2" orders are listed; all others are ignored on add.
                if (mStatus.equals("2")) {

                    String mOrderStatus=  snapshot.child("Status").getValue().toString();
                    String mOrderDate = snapshot.child("Date").getValue().toString();
                    String mOrderID=  snapshot.getKey();
                    String mOrdersItemCount = String.valueOf(snapshot.child("Items").getChildrenCount());
                    String mOrdertotal= snapshot.child("OrderTotal").getValue().toString();
                    String mOrderworkerName=  snapshot.child("CurrentUser").getValue().toString();
                    String mOrderDeliveryAddress= snapshot.child("DeliveryLocation").getValue().toString();
                    String mUserID =snapshot.child("UserID").getValue().toString();
                    String mOrderComment =snapshot.child("OrderComments").getValue().toString();
                    // An empty comment string is shown as "No Comments" rather than as a blank.
                    if(mOrderComment.equals("")){
                        mOrderComment = "No Comments";

                    }

                    Log.v("data snap","datatype Status: " +mOrderID+ mOrderDate + mOrdersItemCount );

                    // The header and its key are appended together so both lists keep the same
                    // index for this order.
                    arrayListKitchenHeaders.add(new ArrayListKitchenHeader( mOrderID,mOrderStatus, mOrderDate,mOrdersItemCount,mOrdertotal,mOrderworkerName,mOrderDeliveryAddress,mUserID,mOrderComment));
                    listKeys.add(snapshot.getKey());
                    arrayAdapterKitchenHeader.notifyDataSetChanged();
                    NoItemsOnDeleviry.setVisibility(View.GONE);

                }

            }

            //Item Changed
            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildKey) {

                // A change can bring an order into status "2", update one already shown, or move
                // it to "3", which takes it off the list; any other status leaves the list
                // untouched.
                String mStatus = snapshot.child("Status").getValue().toString();

                if (mStatus.equals("2")) {

                    String mOrderStatus=  snapshot.child("Status").getValue().toString();
                    String mOrderDate = snapshot.child("Date").getValue().toString();
                    String mOrderID=  snapshot.getKey();
                    String mOrdersItemCount = String.valueOf(snapshot.child("Items").getChildrenCount());
                    String mOrdertotal= snapshot.child("OrderTotal").getValue().toString();
                    String mOrderworkerName=  snapshot.child("CurrentUser").getValue().toString();
                    String mOrderDeliveryAddress= snapshot.child("DeliveryLocation").getValue().toString();
                    String mUserID =snapshot.child("UserID").getValue().toString();
                    String mOrderComment =snapshot.child("OrderComments").getValue().toString();
                    if(mOrderComment.equals("")){
                        mOrderComment = "No Comments";

                    }

                    // The key is the lookup into listKeys below, so the replaced row is the one
                    // with the same order key.
                    key = snapshot.getKey();

                    // An order already in the list is replaced in place. An index of -1 means it
                    // just became ready, and it is added as onChildAdded adds a ready order.
                    int index = listKeys.indexOf(key);
                    if (index != -1) {
                        arrayListKitchenHeaders.set(index, new ArrayListKitchenHeader(mOrderID,mOrderStatus, mOrderDate,mOrdersItemCount,mOrdertotal,mOrderworkerName,mOrderDeliveryAddress,mUserID,mOrderComment));
                        arrayAdapterKitchenHeader.notifyDataSetChanged();
                        NoItemsOnDeleviry.setVisibility(View.GONE);
                    } else {
                        onChildAdded(snapshot, previousChildKey);
                    }

                }

                else if (mStatus.equals("3")) {

                    // Status "3" takes the order off this list; the fields read here are not used
                    // for the removal.
                    String mOrderStatus=  snapshot.child("Status").getValue().toString();
                    String mOrderDate = snapshot.child("Date").getValue().toString();
                    String mOrderID=  snapshot.getKey();
                    String mOrdersItemCount = String.valueOf(snapshot.child("Items").getChildrenCount());
                    String mOrdertotal= snapshot.child("OrderTotal").getValue().toString();
                    String mOrderworkerName=  snapshot.child("CurrentUser").getValue().toString();
                    String mUserID =snapshot.child("UserID").getValue().toString();
                    key = snapshot.getKey();


                    // Only the key matters: the order is removed from both lists at the same
                    // index, and a key not in listKeys, such as an order never shown here, is
                    // ignored.
                    int index = listKeys.indexOf(key);
                    if (index != -1) {
                        arrayListKitchenHeaders.remove(index);
                        listKeys.remove(index);
                        arrayAdapterKitchenHeader.notifyDataSetChanged();
                        NoItemsOnDeleviry.setVisibility(View.GONE);
                    }

                }

            }

            // Deleting an order node triggers nothing, so its row stays until the view is created
            // again.
            @Override
            public void onChildRemoved(DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildKey) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        //Add Click Listneres

        listview_db.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The adapter item at the tapped position is the header built from the snapshot,
                // so the extras carry the values from the last add or replace.
                String mOrderID = String.valueOf(arrayAdapterKitchenHeader.getItem(position).getmOrderNumber());
                String mOrderDate= String.valueOf(arrayAdapterKitchenHeader.getItem(position).getmOrderDate());
                String mOrderStatus= String.valueOf(arrayAdapterKitchenHeader.getItem(position).getmOrderStatus());
                String mOrderTotal= String.valueOf(arrayAdapterKitchenHeader.getItem(position).getmOrderTotal());
                String mOrderUserID= String.valueOf(arrayAdapterKitchenHeader.getItem(position).getmUserID());
                Log.v("data snap","Category id" +mOrderID );
                Intent i = new Intent(getContext(), OrderDetailsDelivery.class);
                // Tells the opened screen which fragment it came from, as this class's full name.
                i.putExtra("ParentClassSource", "com.melvorio.cafeteria.Delivery");
                i.putExtra("OrderID",mOrderID);
                i.putExtra("OrderDate",mOrderDate);
                i.putExtra("OrderStatus",mOrderStatus);
                i.putExtra("OrderTotal",mOrderTotal);
                i.putExtra("OrderUserID",mOrderUserID);

                startActivity(i);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the listener so callbacks stop writing into the lists and views of a destroyed
        // view.
        myRef.removeEventListener(OrdersListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host's options menu callbacks.
        setHasOptionsMenu(true);
    }
}
