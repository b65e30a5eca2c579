/*
 * Lists the available items of one subcategory, taken from the fragment's position argument, by
 * listening to every child of <cafe>/Items and keeping only those whose SubCatID equals that
 * position and whose Available is "1". itemsArrayList feeds the ItemsAdapter, and listKeys holds
 * the matching item IDs at the same indices, so the two must always change together. Updated items
 * are replaced in place, items that stop matching are dropped, and items that start matching are
 * appended. Tapping a row opens ItemDetails with that row's data as extras.
 */
package com.melvorio.cafeteria.NewMenu;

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
import com.google.firebase.storage.StorageReference;
import com.melvorio.cafeteria.ArrayAdapters.ItemsAdapter;
import com.melvorio.cafeteria.ArrayLists.Items;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

public class MenuData extends Fragment {
    private ListView listView;
    private StorageReference mStorage;
    private TextView textView;
    /**
     * Subcategory number from the "pos" argument; kept as text in SubCategory_id for comparison
     * with each item's SubCatID.
     */
    int positionx;
    private String SubCategory_id;
    private ArrayList<Items> itemsArrayList;
    private ItemsAdapter adapter;
    private ChildEventListener childListener;
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference cartRef;
    private DatabaseReference ItemRef = database.getReference();
    private DatabaseReference FavoriteRef = database.getReference();
    private ChildEventListener FavoriteListener;
    private String getReferance;
    /**
     * Set back to "1" before each item is parsed, so an item without a KitchenNeed field gets "1"
     * and not the previous item's value.
     */
    public String NeedKitchen ="1";

    /**
     * Scratch totals for the rating average, reset to 0 for every item before its Rate children
     * are summed.
     */
    private Integer Rate;
    private Integer Count;
    /**
     * Item IDs parallel to itemsArrayList: the key at index i belongs to the item at index i.
     */
    ArrayList<String> listKeys  ;

    /**
     * onCreate reads the position back from the "pos" argument, so this fragment must be created
     * through this method or be given that argument.
     */
    public static Fragment getInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        MenuData menuData = new MenuData();
        menuData.setArguments(bundle);
        return menuData;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        positionx = getArguments().getInt("pos");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.menulevel1, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // E.g. position 2 shows only items whose SubCatID is "2".
        SubCategory_id = String.valueOf(positionx);

        getReferance = LoginActivity.getDefaults("CafeName", getView().getContext());
        ItemRef = database.getReference().child(getReferance).child("Items");
        FavoriteRef = database.getReference().child(getReferance).child("Items");


        itemsArrayList = new ArrayList();
        listKeys= new ArrayList<>();
        adapter = new ItemsAdapter(getView().getContext(), itemsArrayList);
        cartRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Cart").child(String.valueOf(mAuth.getCurrentUser().getUid()));


        listView = getView().findViewById(R.id.ItemsListViewMenu);
        listView.setAdapter(adapter);

        // Attached once per view creation and removed in onDestroyView, so a recreated view does
        // not add a second listener feeding the same list.
        addChildEventListener();


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Row data comes from the adapter at the clicked position, which follows
                // itemsArrayList order.
                String CartItemName = adapter.getItem(position).getmItemName();
                double CartItemPrice = adapter.getItem(position).getmItemPrice();
                String ItemDescription = adapter.getItem(position).getDiscription();
                String ItemID = adapter.getItem(position).getmItemID();
                String ItemImage = adapter.getItem(position).getmImagePath();
                String mNeedkitchen = adapter.getItem(position).getmNeedKitchen();

                Log.v("Test Items ", "position" + CartItemName + CartItemPrice);
                // ItemDetails loads this name with Class.forName to build its parent intent.
                String mParentClass = "com.melvorio.cafeteria.NewMenu.MenuData";

                Intent intent = new Intent(getView().getContext(), ItemDetails.class);
                intent.putExtra("ParentClassSource", mParentClass);
                intent.putExtra("CartItemName", CartItemName);
                intent.putExtra("CartItemPrice", CartItemPrice);
                intent.putExtra("ItemDetials", ItemDescription);
                intent.putExtra("ItemID", ItemID);
                intent.putExtra("ImagePath", ItemImage);
                intent.putExtra("KitchenNeed", mNeedkitchen);

                startActivity(intent);

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.boundRows.release();
        // Stops further callbacks, so they no longer touch the adapter of a destroyed view.
        ItemRef.removeEventListener(childListener);
    }

    private void addChildEventListener() {

        childListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                // Children without a Name, and the Counter child, are not menu items and are
                // skipped.
                if (dataSnapshot.child("Name").getValue() == null || dataSnapshot.getKey().equals("Counter")) {
                // do nothing
                }else {
                    // SubCatID and Available are read with no null guard, so every child that has
                    // a Name is expected to carry both.
                    String itemSubCatID = dataSnapshot.child("SubCatID").getValue().toString();
                    String mAvailable = dataSnapshot.child("Available").getValue().toString();

                    if (itemSubCatID.equals(SubCategory_id) && mAvailable.equals("1")) {
                        String mItemName = dataSnapshot.child("Name").getValue().toString();
                        Double mPrice = Double.valueOf(dataSnapshot.child("Price").getValue().toString());
                        String mDiscription = dataSnapshot.child("Description").getValue().toString();
                        String mItemID = dataSnapshot.getKey();
                        String mImage = dataSnapshot.child("ImageUrl").getValue().toString();
                        // A missing CurrentStock leaves 0, because the null value throws before
                        // the assignment and the exception is caught.
                        int CurrentStockData =0;
                        try {
                             CurrentStockData = Integer.valueOf(dataSnapshot.child("CurrentStock").getValue().toString());
                        }catch ( NullPointerException e){
                        }
                        NeedKitchen = "1";
                        try {
                            NeedKitchen =dataSnapshot.child("KitchenNeed").getValue().toString();
                        }catch ( NullPointerException e){
                        }
                        try {
                            Rate = 0;
                            Count = 0;
                            // Each child of Rate holds its own Rate field; e.g. children rated 4
                            // and 5 give Rate 9 and Count 2.
                            for (DataSnapshot dataSnapshot1 : dataSnapshot.child("Rate").getChildren()) {
                                Rate += Integer.valueOf(dataSnapshot1.child("Rate").getValue().toString());
                                Count = Count + 1;
                            }
                        }catch ( NullPointerException e){
                            }
                        // An item with no ratings keeps Rate 0, and raising Count to 1 makes its
                        // average 0/1 = 0 without dividing by zero.
                        if (Count == 0){
                            Count =1;
                        }
                        Log.v("datasnap","data b"+mItemName+" "+String.valueOf(Rate)+"-"+String.valueOf(Count)+"total"+ Rate/Count);

                        // The average is computed in float, so 9 over 2 gives 4.5; the new row
                        // starts unchecked, and its ID is appended to listKeys at the same index.
                        itemsArrayList.add(new Items(mItemName, mPrice, mDiscription, mItemID, mImage, Float.valueOf(Rate.floatValue() / Count), false, NeedKitchen, CurrentStockData));
                        listKeys.add(mItemID);
                        adapter.notifyDataSetChanged();

                    }
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Receives the whole updated item, so it repeats the same filtering and parsing as
                // onChildAdded.
                if (dataSnapshot.child("Name").getValue() == null || dataSnapshot.getKey().equals("Counter")) {
                    // do nothing
                }else {

                    String itemSubCatID = dataSnapshot.child("SubCatID").getValue().toString();
                    String mAvailable = dataSnapshot.child("Available").getValue().toString();

                    if (itemSubCatID.equals(SubCategory_id) && mAvailable.equals("1")) {
                        String mItemName = dataSnapshot.child("Name").getValue().toString();
                        Double mPrice = Double.valueOf(dataSnapshot.child("Price").getValue().toString());
                        String mDiscription = dataSnapshot.child("Description").getValue().toString();
                        String mItemID = dataSnapshot.getKey();
                        String mImage = dataSnapshot.child("ImageUrl").getValue().toString();
                        int CurrentStockData =0;
                        try {
                            CurrentStockData = Integer.valueOf(dataSnapshot.child("CurrentStock").getValue().toString());
                        }catch ( NullPointerException e){
                        }
                        NeedKitchen = "1";
                        try {
                            NeedKitchen =dataSnapshot.child("KitchenNeed").getValue().toString();
                        }catch ( NullPointerException e){
                        }

                        try {
                            Rate = 0;
                            Count = 0;
                        for (DataSnapshot dataSnapshot1 : dataSnapshot.child("Rate").getChildren()) {
                                Rate += Integer.valueOf(dataSnapshot1.child("Rate").getValue().toString());
                                Count = Count + 1;
                            }
                        }catch ( NullPointerException e){
                        }
                        if (Count == 0){
                            Count =1;
                        }
                        Log.v("datasnap","data b"+mItemName+" "+String.valueOf(Rate)+"-"+String.valueOf(Count)+"total"+ Rate/Count);

                        int position;
                        // Finds where the item sits now; -1 means it is not listed yet.
                        position = listKeys.indexOf(mItemID);
                        if (position != -1){
                            // Replaces the row at the same index and keeps its checked state from
                            // ismCheck, so an edit to the item does not reset that state.
                            itemsArrayList.set(position, new Items(mItemName, mPrice, mDiscription, mItemID, mImage, Float.valueOf(Rate.floatValue() / Count), itemsArrayList.get(position).ismCheck(position), NeedKitchen, CurrentStockData));
                            adapter.notifyDataSetChanged();

                        } else {
                            // Newly available, or moved into this subcategory.
                            onChildAdded(dataSnapshot, s);
                        }
                    }
                    else if (listKeys.contains(dataSnapshot.getKey())) {
                        // No longer available, or moved to another subcategory.
                        itemsArrayList.remove(listKeys.indexOf(dataSnapshot.getKey()));
                        // The item is removed by index first, while its key is still in listKeys
                        // to give that index, and only then is the key removed, which keeps both
                        // lists aligned.
                        listKeys.remove(dataSnapshot.getKey());
                        adapter.notifyDataSetChanged();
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

        ItemRef.addChildEventListener(childListener);

    }

}
