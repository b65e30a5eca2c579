/*
 * Fragment that lists the cafe's orders whose Status is "0" or "1", read live from the cafe's
 * Orders node in Firebase. It keeps two parallel lists: the headers that back the adapter, and the
 * order keys, so that index i in both refers to the same order. A child listener adds rows as
 * orders arrive, replaces a listed row when it changes, and drops it when its status becomes "2".
 * Tapping a row opens OrderDetailsKitchen with that order's fields. The listener is attached in
 * onViewCreated and detached in onDestroyView.
 */
package com.melvorio.cafeteria.Kitchen;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterKitchenHeader;
import com.melvorio.cafeteria.ArrayLists.ArrayListKitchenHeader;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Kitchen extends Fragment {
    private static final String TAG = "Kitchen";

    private ProgressBar contentLoadingProgressBar;
    String mOrderNumber;
    String mOrderDate;
    String mOrderStatus;
    String mOrdertotal;
    String mOrderItemsCount;

    /**
     * Backs the adapter. Entries must stay index-aligned with listKeys, so every add, set or
     * remove here is mirrored there.
     */
    ArrayList<ArrayListKitchenHeader> arrayListKitchenHeaders;
    ArrayAdapterKitchenHeader arrayAdapterKitchenHeader;

    Locale current;
    SimpleDateFormat sdf;
    SimpleDateFormat sdftime;

    /**
     * Initialised when the fragment object is built. myRef is repointed to the Orders child in
     * onViewCreated.
     */
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    DatabaseReference myRef = database.getReference();
    ChildEventListener OrdersListener;

    private TextView NoItemsOnKitchen;
    /**
     * Holds the Firebase key of each listed order at the same index as its header. onChildChanged
     * finds rows through indexOf on this list.
     */
    ArrayList<String> listKeys;

    private String key;
    String getReferance;

    private String UserMobile;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_kitchen, container, false);
        current = this.getResources().getConfiguration().locale;
        sdf = new SimpleDateFormat("dd-MMM-yyyy", current);
        sdftime = new SimpleDateFormat("hh:mm:ss", current);
        // Looked up here because onViewCreated and the listener toggle the empty-kitchen message.
        NoItemsOnKitchen=view.findViewById(R.id.NoItemsINKitchen);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The stored cafe name selects which cafe's Orders node is read.
        getReferance=LoginActivity.getDefaults("CafeName",getContext());

        myRef = database.getReference().child(getReferance).child("Orders");
        arrayListKitchenHeaders = new ArrayList<>();

        listKeys = new ArrayList<>();

        arrayAdapterKitchenHeader = new ArrayAdapterKitchenHeader(getContext(), arrayListKitchenHeaders);

        // The list was just created, so this always shows the empty message until the first
        // matching order arrives.
        if(arrayListKitchenHeaders.isEmpty()){NoItemsOnKitchen.setVisibility(View.VISIBLE);}
        else {NoItemsOnKitchen.setVisibility(View.GONE);}

        // getView() returns the view built in onCreateView, which is already set by the time
        // onViewCreated runs.
        ListView listViewOrders = getView().findViewById(R.id.KitchenListView);
        listViewOrders.setAdapter(arrayAdapterKitchenHeader);

        // Firebase calls onChildAdded once for each existing order, then again for each new one,
        // so this also builds the initial list.
        OrdersListener = myRef.addChildEventListener(new ChildEventListener() {

            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Only statuses "0" and "1" are listed. Each order must hold every child read
                // below, since a missing one returns null and toString throws.
                String mStatus=dataSnapshot.child("Status").getValue().toString();
                if (mStatus.equals("0") || mStatus.equals("1")){
                    String mOStatus = dataSnapshot.child("Status").getValue().toString();
                    String mOrderDate = dataSnapshot.child("Date").getValue().toString();
                    String mOrderNumber = dataSnapshot.getKey();
                    String mItems = String.valueOf(dataSnapshot.child("Items").getChildrenCount());
                    String mOrderTotal = dataSnapshot.child("OrderTotal").getValue().toString();
                    String mCurrentUser = dataSnapshot.child("CurrentUser").getValue().toString();

                    String mDeliveryLocation = dataSnapshot.child("DeliveryLocation").getValue().toString();
                    String mUseID = dataSnapshot.child("UserID").getValue().toString();
                    String mOrderComments = dataSnapshot.child("OrderComments").getValue().toString();

                    // An empty comment is shown as "No Comments" so the row never shows a blank.
                    if (mOrderComments.equals("")){mOrderComments="No Comments";}



                    Log.v("data snap", "datatype Status: " +mOrderNumber +mOrderDate+mItems);
                    // The header and its key are appended together to keep the two lists aligned.
                    arrayListKitchenHeaders.add(new ArrayListKitchenHeader(mOrderNumber, mOStatus,mOrderDate,mItems,mOrderTotal,mCurrentUser,mDeliveryLocation,mUseID,mOrderComments));
                    listKeys.add(dataSnapshot.getKey());
                    arrayAdapterKitchenHeader.notifyDataSetChanged();
                        NoItemsOnKitchen.setVisibility(View.GONE);
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Handles three cases: a listed order with status "0" or "1" is replaced in place,
                // a listed order with status "2" is removed, and any other status leaves the list
                // unchanged.
                String mStatus=dataSnapshot.child("Status").getValue().toString();
                if (mStatus.equals("0") || mStatus.equals("1")){
                        String mOStatus = dataSnapshot.child("Status").getValue().toString();
                        String mOrderDate = dataSnapshot.child("Date").getValue().toString();
                        String mOrderNumber = dataSnapshot.getKey();
                        String mItems = String.valueOf(dataSnapshot.child("Items").getChildrenCount());
                        String mOrderTotal = dataSnapshot.child("OrderTotal").getValue().toString();
                        String mCurrentUser = dataSnapshot.child("CurrentUser").getValue().toString();
                        String mDeliveryLocation = dataSnapshot.child("DeliveryLocation").getValue().toString();
                        String mUseID = dataSnapshot.child("UserID").getValue().toString();
                        String mOrderComments = dataSnapshot.child("OrderComments").getValue().toString();

                        if (mOrderComments.equals("")){mOrderComments="No Comments";}


                        key = dataSnapshot.getKey();
                        // indexOf returns -1 for an order not in the list, such as one added with
                        // another status. Such an order is not inserted here, because only rows
                        // already listed are updated.
                        int Getindex = listKeys.indexOf(key);
                        if (Getindex != -1) {
                            arrayListKitchenHeaders.set(Getindex, new ArrayListKitchenHeader(mOrderNumber, mOStatus,mOrderDate,mItems,mOrderTotal,mCurrentUser,mDeliveryLocation,mUseID,mOrderComments));
                            arrayAdapterKitchenHeader.notifyDataSetChanged();
                                NoItemsOnKitchen.setVisibility(View.GONE);
                        }

                } else if (mStatus.equals("2"))  {
                        String mOStatus = dataSnapshot.child("Status").getValue().toString();
                        String mOrderDate = dataSnapshot.child("Date").getValue().toString();
                        String mOrderNumber = dataSnapshot.getKey();
                        String mItems = String.valueOf(dataSnapshot.child("Items").getChildrenCount());
                        String mOrderTotal = dataSnapshot.child("OrderTotal").getValue().toString();
                        String mCurrentUser = dataSnapshot.child("CurrentUser").getValue().toString();
                        String mUseID = dataSnapshot.child("UserID").getValue().toString();

                        String mOrderComments = dataSnapshot.child("OrderComments").getValue().toString();

                        if (mOrderComments.equals("")){mOrderComments="No Comments";}



                        key = dataSnapshot.getKey();

                        int Getindex = listKeys.indexOf(key);
                        if (Getindex != -1) {
                            //listkey/value is existing
                            arrayListKitchenHeaders.remove(Getindex);
                            // Removing by the same index from both lists keeps them aligned. After
                            // removal, later rows shift down by one in both.
                            listKeys.remove(Getindex);
                            arrayAdapterKitchenHeader.notifyDataSetChanged();
                                NoItemsOnKitchen.setVisibility(View.GONE);

                        }
                }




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


            // position indexes the adapter, whose items are the entries of
            // arrayListKitchenHeaders.
            listViewOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String mOrderID =String.valueOf(arrayAdapterKitchenHeader.getItem(position).getmOrderNumber());
                    String mOrderDate =String.valueOf(arrayAdapterKitchenHeader.getItem(position).getmOrderDate());
                    String mOrderStatus =String.valueOf(arrayAdapterKitchenHeader.getItem(position).getmOrderStatus());
                    String mOrderTotal =String.valueOf(arrayAdapterKitchenHeader.getItem(position).getmOrderTotal());
                    String mOrderUserID =String.valueOf(arrayAdapterKitchenHeader.getItem(position).getmUserID());

                    Log.v("data snap", "Category id" +mOrderID);

                    Intent activityOrderDetailsKitchen = new Intent(getContext(), OrderDetailsKitchen.class);

                    // Tells OrderDetailsKitchen which screen opened it, as a fully qualified class
                    // name.
                    activityOrderDetailsKitchen.putExtra("ParentClassSource","com.melvorio.cafeteria.Kitchen.Kitchen");
                    activityOrderDetailsKitchen.putExtra("OrderID",mOrderID);
                    activityOrderDetailsKitchen.putExtra("OrderDate",mOrderDate);
                    activityOrderDetailsKitchen.putExtra("OrderStatus",mOrderStatus);
                    activityOrderDetailsKitchen.putExtra("OrderTotal",mOrderTotal);
                    activityOrderDetailsKitchen.putExtra("OrderUserID",mOrderUserID);


                    startActivity(activityOrderDetailsKitchen);


                }
            });


        }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the listener added in onViewCreated. Each new view gets a fresh listener and
        // fresh lists, so without this the old listener would keep filling discarded lists.
        myRef.removeEventListener(OrdersListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment takes part in the options menu.
        setHasOptionsMenu(true);

    }





}
