package com.melvorio.cafeteria;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.StorageReference;
import com.melvorio.cafeteria.ArrayAdapters.FavoritesItemsAdapter;
import com.melvorio.cafeteria.ArrayLists.FavoritesItems;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.NewMenu.ItemDetails;

import java.util.ArrayList;

/**
 * Shows the cafe's items that are available and marked as favorite by the current user, each with
 * its average rating. A changed item (e.g. its favorite flag) is listed again only if it still
 * qualifies.
 */
public class Favorites extends Fragment {
    private static final String TAG = "Favorites" ;

    private String getReferance;
    /**
     * Running sum and count of ratings, reset for each item in onChildAdded and shared by all
     * items.
     */
    private Integer Count,Rate;

    private ListView listView;
    private StorageReference mStorage;
    private String SubCategory_id;
    private FavoritesItemsAdapter adapter;
    private ArrayList<FavoritesItems> itemsArrayList;
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference myRef;
    private DatabaseReference cartRef;
    /**
     * Start at the database root and are repointed at <cafe>/Items in onViewCreated.
     */
    private DatabaseReference ItemRef = database.getReference();
    private DatabaseReference FavoriteRef = database.getReference();
    private ChildEventListener FavoriteListener;
    private ChildEventListener childListener;

    public Favorites(){}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.favorites, container, false);


        return rootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getReferance = LoginActivity.getDefaults("CafeName", getContext());



        // All three references end up on the same path; only FavoriteRef carries the listener, and
        // onDestroyView removes it from FavoriteRef.
        myRef = database.getReference().child(getReferance).child("Items");
        ItemRef = database.getReference().child(getReferance).child("Items");
        FavoriteRef = database.getReference().child(getReferance).child("Items");


        itemsArrayList = new ArrayList<>();

        adapter = new FavoritesItemsAdapter(getView().getContext(), itemsArrayList);


        // Needs a signed-in user, as the user's uid names the cart node under <cafe>/Cart.
        cartRef =  FirebaseDatabase.getInstance().getReference().child(getReferance).child("Cart").child(String.valueOf(mAuth.getCurrentUser().getUid()));


        listView = getView().findViewById(R.id.ItemsListViewMenuFAV);
        listView.setAdapter(adapter);
        // Registered after the adapter is set, because every callback writes into itemsArrayList
        // and notifies the adapter.
        FavoriteChildEventListener();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // All values come from the FavoritesItems at the tapped position, so they match
                // the snapshot it was built from.
                String mItemName= adapter.getItem(position).getmItemName();
                double mItemPrice= adapter.getItem(position).getmItemPrice();
                String mItemDescription= adapter.getItem(position).getDiscription();
                String mItemID= adapter.getItem(position).getmItemID();
                String mImagePath=adapter.getItem(position).getmImagePath();
                String mNeedkitchen = adapter.getItem(position).getmNeedKitchen();


                Log.v("Test Items ","position" +mItemName+mItemPrice);
                Intent i = new Intent(getView().getContext(), ItemDetails.class);
                i.putExtra("ParentClassSource", "com.melvorio.cafeteria.Favorites");
                i.putExtra("CartItemName",mItemName);
                // The price goes in as a double extra, as parsed in onChildAdded.
                i.putExtra("CartItemPrice",mItemPrice);
                i.putExtra("ItemDetials",mItemDescription);
                i.putExtra("ItemID",mItemID);
                i.putExtra("ImagePath",mImagePath);
                i.putExtra("KitchenNeed", mNeedkitchen);

                startActivity(i);

            }
        });

    }








    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removed from the same reference it was added to in FavoriteChildEventListener.
        FavoriteRef.removeEventListener(FavoriteListener);
    }

    private void  FavoriteChildEventListener() {
        FavoriteListener =new ChildEventListener() {

            @Override
            //Add new Items to the array
            public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {
                // A missing child makes getValue() return null, so toString throws and the outer
                // catch skips the item; a user with no entry under Favorites therefore never sees
                // it.
                try {
                    String mAvilable = snapshot.child("Available").getValue().toString();
                    String mFavoriteStatus = snapshot.child("Favorites").child(mAuth.getCurrentUser().getUid()).getValue().toString();

                    Log.v("favorite", "fff" + mFavoriteStatus + " " + mAvilable);

                    // Both checks compare strings: Available must be "1" and the user's favorite
                    // flag must be "T".
                    if (mAvilable.equals("1") && mFavoriteStatus.equals("T")) {

                        snapshot.toString();
                        String mItemName = snapshot.child("Name").getValue().toString();
                        double mItemPrice = Double.valueOf(snapshot.child("Price").getValue().toString());
                        String mItemDiscription = snapshot.child("Description").getValue().toString();
                        String mItemID = snapshot.getKey();
                        String imageURL = snapshot.child("ImageUrl").getValue().toString();
                        String mNeedKitchen = snapshot.child("KitchenNeed").getValue().toString();

                        try {
                            // The fields are reset here because they keep the previous item's
                            // totals otherwise.
                            Rate = 0;
                            Count = 0;
                            // Sums each rating's Rate child; a rating without that child throws,
                            // and the inner catch keeps the sums reached so far.
                            for (final DataSnapshot RateSnapshot : snapshot.child("Rate").getChildren()) {
                                Rate = Rate + Integer.valueOf(RateSnapshot.child("Rate").getValue().toString());
                                Count++;
                            }
                        } catch (NullPointerException e) {

                        }
                        // With no ratings the count becomes 1, so the average is 0 / 1 = 0.0
                        // instead of a division by zero; ratings 4 and 5 give 9 / 2 = 4.5.
                        if (Count == 0) {
                            Count = 1;
                        }
                        Log.v("data snap", "data b" + mItemName + " " + mItemPrice);


                        itemsArrayList.add(new FavoritesItems(mItemName, mItemPrice, mItemDiscription, mItemID, imageURL,
                                Float.valueOf(Rate.floatValue() / Count.floatValue()), false));
                        // The kitchen flag is set on the entry just appended, which is the last
                        // one in the list.
                        itemsArrayList.get(itemsArrayList.size() - 1).setmNeedKitchen(mNeedKitchen);


                        adapter.notifyDataSetChanged();

                        itemsArrayList.size();
                    }

                }
                catch(NullPointerException e)
                {

                }

            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildKey) {
                // Drops the first entry whose item ID equals the changed key, if any.
                for (int i = 0; i < itemsArrayList.size(); i++) {
                    if (itemsArrayList.get(i).getmItemID().equals(snapshot.getKey())) {
                        itemsArrayList.remove(i);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                // Re-runs the add filter, so the item returns only if it still qualifies and is
                // then appended at the end of the list rather than at its old place.
                onChildAdded(snapshot, previousChildKey);
            }

            // Deleting an item node triggers nothing, so its row stays until the view is created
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
        };

        FavoriteRef.addChildEventListener(FavoriteListener);

    }




}
