/*
 * Lists the available items of one subcategory for one table. getInstance stores the subcategory
 * id and the table id. onViewCreated reads the cafe name from the login defaults, builds an
 * OrderItemsAdapter for the table, and starts a listener on the cafe's Items node, which
 * onDestroyView removes. Each added item that matches the subcategory and is marked available
 * becomes an Items row with its average rating, while a change to a listed item updates only its
 * stock. listKeys and itemsArrayList grow together, so an item's key index is its row index.
 */
package com.melvorio.cafeteria.NewOrder;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.firebase.storage.StorageReference;
import com.melvorio.cafeteria.ArrayAdapters.OrderItemsAdapter;
import com.melvorio.cafeteria.ArrayLists.Items;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

public class OrderMenuData extends Fragment {
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference ItemRef = database.getReference();
    private DatabaseReference FavoriteRef = database.getReference();
    private ArrayList<Items> itemsArrayList;
    private ListView listView;
    private TextView textView;
    private  String   getReferance;
    private DatabaseReference cartRef;
    private OrderItemsAdapter adapter;
    private String SubCategory_id;
    private ChildEventListener childListener;
    private ChildEventListener FavoriteListener;
    private StorageReference mStorage;
    private Integer Rate;
    private Integer Count;
    ArrayList<String> listKeys;
    /**
     * Kitchen flag for the item currently being parsed in the listener, written per item before
     * its row is built.
     */
    public String NeedKitchen ="1";

    /**
     * Subcategory id from the arguments. onViewCreated turns it into text for comparison with each
     * item's SubCatID.
     */
    int positionx;
    /**
     * This instance's table, from its own arguments.
     */
    private String TableID;

    public static Fragment getInstance(int position,String TableID) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        bundle.putString("TableID",TableID);

        Fragment fragment = new OrderMenuData();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        positionx = getArguments().getInt("pos");
        TableID = getArguments().getString("TableID");
        Log.v("TableID OrderMenu",TableID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.menulevel1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Compared as text, so subcategory 3 matches a SubCatID stored either as "3" or as the
        // number 3.
        SubCategory_id = String.valueOf(positionx);
        getReferance = LoginActivity.getDefaults("CafeName", getView().getContext());

        ItemRef = database.getReference().child(getReferance).child("Items");

        FavoriteRef = database.getReference().child(getReferance).child("Items");
        itemsArrayList = new ArrayList<>();
        listKeys = new ArrayList<>();
        // The adapter is given itemsArrayList itself, so rows the listener adds to that list show
        // up after notifyDataSetChanged.
        adapter = new OrderItemsAdapter(getView().getContext(), itemsArrayList,TableID);

        // Points at <cafe>/Cart/<TableID>, a cart keyed by the table rather than by the signed-in
        // user.
        cartRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Cart").child(TableID);


        listView = getView().findViewById(R.id.ItemsListViewMenu);
        listView.setAdapter(adapter);

        // Added only after the list, keys and adapter exist, because its callbacks write into all
        // three.
        addChildEventListener();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.boundRows.release();
        // Removing the listener stops callbacks from writing into a list whose view is gone; a new
        // view adds a fresh listener in onViewCreated.
        ItemRef.removeEventListener(childListener);
    }

    private void addChildEventListener() {

        childListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                // A child passes if it has a Name or if its key is not "Counter", so only a
                // "Counter" child without a Name is skipped. Every child that passes is read for
                // SubCatID and Available.
                if (dataSnapshot.child("Name").getValue() != null || !dataSnapshot.getKey().equals("Counter")) {
                    String sub_ID = dataSnapshot.child("SubCatID").getValue().toString();
                    String available = dataSnapshot.child("Available").getValue().toString();

                    // Both checks are on text, and Available must read exactly "1" for the item to
                    // be listed.
                    if (sub_ID.equals(SubCategory_id) && available.equals("1")) {
                        String name = dataSnapshot.child("Name").getValue().toString();
                        double price = Double.valueOf(dataSnapshot.child("Price").getValue().toString());
                        String des = dataSnapshot.child("Description").getValue().toString();
                        String id = dataSnapshot.getKey();
                        String image = dataSnapshot.child("ImageUrl").getValue().toString();
                        // A missing CurrentStock leaves stock at 0, because getValue() returns
                        // null and the toString call throws the NullPointerException caught below.
                        int CurrentStock = 0;
                        try {
                            CurrentStock = Integer.valueOf(dataSnapshot.child("CurrentStock").getValue().toString());
                        } catch (NullPointerException e) {

                        }
                        // When KitchenNeed is missing, the item needs the kitchen ("1"); nothing is
                        // kept from an earlier item.
                        NeedKitchen = "1";
                        try {
                            NeedKitchen = dataSnapshot.child("KitchenNeed").getValue().toString();
                        } catch (NullPointerException e) {

                        }
                        // Sums the integer Rate of each child under Rate, e.g. ratings 4 and 5
                        // give Rate 9 and Count 2. A child missing its value stops the loop there
                        // and keeps the partial sums.
                        try {
                            Rate = 0;
                            Count = 0;
                            for (DataSnapshot dataSnapshot1 : dataSnapshot.child("Rate").getChildren()) {
                                Rate = Rate + Integer.valueOf(dataSnapshot1.child("Rate").getValue().toString());
                                Count = Count + 1;
                            }
                        } catch (NullPointerException e) {

                        }
                        // With no ratings, Count becomes 1 so that the division below yields 0
                        // rather than dividing by zero.
                        if (Count == 0) {
                            Count = 1;
                        }
                        Log.v("datasnap", "data b" + name + " " + String.valueOf(Rate) + "-" + String.valueOf(Count) + "total" + (Rate / Count));
                        // Rate / Count is integer division done before the float conversion, so 9
                        // / 2 gives 4, which is stored as 4.0.
                        itemsArrayList.add(new Items(name, price, des, id, image, Float.valueOf(Rate / Count), false,NeedKitchen,CurrentStock));
                        // The key goes in at the same index as its row, which onChildChanged
                        // relies on through indexOf.
                        listKeys.add(id);
                        adapter.notifyDataSetChanged();
                    }
                }




            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Same filter and parsing as onChildAdded; an item that now fails the filter
                // leaves any existing row unchanged.
                if (dataSnapshot.child("Name").getValue() != null || !dataSnapshot.getKey().equals("Counter")) {
                    String sub_ID = dataSnapshot.child("SubCatID").getValue().toString();
                    String available = dataSnapshot.child("Available").getValue().toString();

                    if (sub_ID.equals(SubCategory_id) && available.equals("1")) {
                        String name = dataSnapshot.child("Name").getValue().toString();
                        double price = Double.valueOf(dataSnapshot.child("Price").getValue().toString());
                        String des = dataSnapshot.child("Description").getValue().toString();
                        String id = dataSnapshot.getKey();
                        String image = dataSnapshot.child("ImageUrl").getValue().toString();
                        int CurrentStock = 0;
                        try {
                            CurrentStock = Integer.valueOf(dataSnapshot.child("CurrentStock").getValue().toString());
                        } catch (NullPointerException e) {

                        }
                        try {
                            NeedKitchen = dataSnapshot.child("KitchenNeed").getValue().toString();
                        } catch (NullPointerException e) {

                        }
                        try {
                            Rate = 0;
                            Count = 0;
                            for (DataSnapshot dataSnapshot1 : dataSnapshot.child("Rate").getChildren()) {
                                Rate = Rate + Integer.valueOf(dataSnapshot1.child("Rate").getValue().toString());
                                Count = Count + 1;
                            }
                        } catch (NullPointerException e) {

                        }
                        if (Count == 0) {
                            Count = 1;
                        }
                        Log.v("datasnap", "data b" + name + " " + String.valueOf(Rate) + "-" + String.valueOf(Count) + "total" + (Rate / Count));
                        // Only rows already listed are touched, and only their stock is written.
                        // An item that passes the filter but has no row, e.g. one just made
                        // available, is not added here.
                        int Position = listKeys.indexOf(id);
                        if (Position != -1) {
                            itemsArrayList.get(Position).setmCurrentStock(CurrentStock);
                            adapter.notifyDataSetChanged();
                        }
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
        };


        // The whole Items node is watched, so every item fires onChildAdded once at start, and the
        // subcategory filter runs on the device.
        ItemRef.addChildEventListener(childListener);


    }
}
