/*
 * Shows a cafe's items in a list that stays in step with the Items node of the Firebase database.
 * onViewCreated builds the list and adapter, then attaches a child listener to the cafe's Items
 * query that adds, replaces or removes entries as the data changes. It also wires the floating
 * button to open NewArticles and a row tap to open EditArticles with the item's fields as string
 * extras. arrayListManageArticles and listKeys move together by index, and onDestroyView detaches
 * the listener that onViewCreated registered.
 */
package com.melvorio.cafeteria.ManageItems;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterManageItems;
import com.melvorio.cafeteria.ArrayLists.ArrayListEditItems;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

public class ManageArticles extends Fragment {

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    DatabaseReference ItemsRef = database.getReference();
    /**
     * Kept as a field and rebuilt on each button press that finds a network.
     */
    private Intent CreateNewArticle;

    /**
     * Position i here and in listKeys refer to the same item; the change and remove callbacks
     * locate entries through listKeys.indexOf.
     */
    ArrayList<ArrayListEditItems> arrayListManageArticles;
    ArrayAdapterManageItems arrayAdapterManageArticles;

    /**
     * Holds the cafe name that scopes every path this fragment reads.
     */
    String getReferance;
    /**
     * Key of the item most recently handled by onChildChanged.
     */
    private String key;
    ArrayList<String> listKeys;

    /**
     * Set again for each item. An item without an image gets a URI to the bundled
     * nopicavailable drawable, one without a stock gets 0, one without a subcategory null.
     */
    private String xItemID,xItemName,xItemPrice,xDescription,xAvailable,xSubCat,
            xImagePath = Uri.parse("android.resource://com.melvorio.cafeteria/drawable/nopicavailable.png").toString(),
            xKitchenNeed;
    private long xStock=0;
    // The items query and its listener, removed when the view goes (onDestroyView).
    private Query itemsQuery;
    private ChildEventListener itemsListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching to the container, since the fragment's host adds the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.activity_manage_articles, container, false);
        return rootView;
    }
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            getReferance= LoginActivity.getDefaults("CafeName",getContext());
            // All item data for this fragment lives under <CafeName>/Items.
            ItemsRef = database.getReference().child(getReferance).child("Items");

            arrayListManageArticles = new ArrayList<>();
            listKeys=new ArrayList<>();
            // The adapter wraps arrayListManageArticles itself, so the in-place set and remove
            // calls below show up once notifyDataSetChanged is called.
            arrayAdapterManageArticles = new ArrayAdapterManageItems(getContext(),
                    arrayListManageArticles);

            // getView() here returns the same root that onCreateView inflated and that is passed
            // in as view.
            ListView listView = getView().findViewById(R.id.ManageArticlesListView);
            listView.setAdapter(arrayAdapterManageArticles);

        FloatingActionButton fab = view.findViewById(R.id.fab_articles);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NewArticles is opened only when a network is reported; otherwise a snackbar
                // tinted with colorPrimary explains why nothing happened.
                if (! isNetworkAvailable()) {
                    Snackbar snackbar =Snackbar.make(v, "No Internet Connection!", Snackbar.LENGTH_LONG).setAction("Action", null);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                    snackbar.show();
                }else {
                    CreateNewArticle = new Intent(getContext(), NewArticles.class);
                    // Passes this fragment's class name as ParentClassSource, the extra an
                    // activity such as EditSubCategory resolves in getParentActivityIntent to
                    // build its Up target.
                    CreateNewArticle.putExtra("ParentClassSource", "com.melvorio.cafeteria.ManageItems.ManageArticles");
                    startActivity(CreateNewArticle);
                }
            }
        });

            // The Query object is kept so onDestroyView can remove the listener from the same
            // query it was added to.
            itemsQuery = ItemsRef.orderByValue();
            itemsListener = itemsQuery.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    // Name, Price, Description, Available and KitchenNeed have no fallback: each
                    // must exist on every item, because a missing one makes getValue() null and
                    // toString throws.
                    xItemID=dataSnapshot.getKey();
                    xItemName= dataSnapshot.child("Name").getValue().toString();
                    xItemPrice= dataSnapshot.child("Price").getValue().toString();
                    xDescription= dataSnapshot.child("Description").getValue().toString();
                    xAvailable= dataSnapshot.child("Available").getValue().toString();
                    xKitchenNeed= dataSnapshot.child("KitchenNeed").getValue().toString();
                    // SubCatID, ImageUrl and CurrentStock may be absent; each absent one gets its
                    // default, not the previous item's value.
                    try {
                        xSubCat= dataSnapshot.child("SubCatID").getValue().toString();
                    }catch (NullPointerException e){
                        xSubCat = null;
                     }
                    try {
                        xImagePath= dataSnapshot.child("ImageUrl").getValue().toString();
                     }catch (NullPointerException e){
                        xImagePath = Uri.parse("android.resource://com.melvorio.cafeteria/drawable/nopicavailable.png").toString();
                    }
                    try {
                        // The database returns whole numbers as Long; the cast unboxes it, so a
                        // missing CurrentStock throws the NullPointerException caught below and
                        // stock becomes 0.
                        xStock= (long) dataSnapshot.child("CurrentStock").getValue();
                    }catch (NullPointerException e){
                        xStock = 0;
                    }

                    arrayAdapterManageArticles.add(new ArrayListEditItems(xItemName,xItemPrice,xDescription,xItemID,xAvailable,xImagePath,xSubCat,xKitchenNeed,xStock));
                    // The key is recorded with the new entry so later change and remove events can
                    // find this entry's position by key.
                    listKeys.add(dataSnapshot.getKey());
                    arrayAdapterManageArticles.notifyDataSetChanged();
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    xItemID=dataSnapshot.getKey();
                    xItemName= dataSnapshot.child("Name").getValue().toString();
                    xItemPrice= dataSnapshot.child("Price").getValue().toString();
                    xDescription= dataSnapshot.child("Description").getValue().toString();
                    xAvailable= dataSnapshot.child("Available").getValue().toString();
                    xKitchenNeed= dataSnapshot.child("KitchenNeed").getValue().toString();
                    // Same defaults as onChildAdded, except that SubCatID is checked for null
                    // instead of catching the exception.
                    xSubCat= dataSnapshot.child("SubCatID").getValue() != null ? dataSnapshot.child("SubCatID").getValue().toString() : null;
                    try {
                        xImagePath= dataSnapshot.child("ImageUrl").getValue().toString();
                    }catch (NullPointerException e){
                        xImagePath = Uri.parse("android.resource://com.melvorio.cafeteria/drawable/nopicavailable.png").toString();
                    }
                    try {
                        xStock= (long) dataSnapshot.child("CurrentStock").getValue();
                    }catch (NullPointerException e){
                        xStock = 0;
                    }
                    // The entry is replaced in place at its key's index; e.g. with listKeys [a, b,
                    // c], a change to b replaces entry 1. A key not in the list gives -1 and is
                    // ignored.
                    key=dataSnapshot.getKey();
                    int mindex=listKeys.indexOf(key);
                    if(mindex!=-1){
                        Log.v("data snap","datatype Status: "+key+"child");
                        arrayListManageArticles.set(mindex,new ArrayListEditItems(xItemName,xItemPrice,xDescription,xItemID,xAvailable,xImagePath,xSubCat,xKitchenNeed,xStock));
                            arrayAdapterManageArticles.notifyDataSetChanged();
                    }

                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                    String key=dataSnapshot.getKey();

                    // The same index is removed from both lists so they stay aligned for later
                    // lookups.
                    int index= listKeys.indexOf(key);
                    listKeys.remove(index);
                    arrayListManageArticles.remove(index);
                    arrayAdapterManageArticles.notifyDataSetChanged();
                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every field is converted with String.valueOf, so a null subcategory travels as
                // the text "null" and the long stock as its decimal text, e.g. "0".
                String mItemID = String.valueOf(arrayAdapterManageArticles.getItem(position).getmItemID());
                String mItemName = String.valueOf(arrayAdapterManageArticles.getItem(position).getmItemName());
                String mItemPrice = String.valueOf(arrayAdapterManageArticles.getItem(position).getmItemPrice());
                String mDescription = String.valueOf(arrayAdapterManageArticles.getItem(position).getDiscription());
                String mAvailable = String.valueOf(arrayAdapterManageArticles.getItem(position).getmAvailable());
                String mKitchenNeed = String.valueOf(arrayAdapterManageArticles.getItem(position).getmKitchenNeed());
                String mSubCat = String.valueOf(arrayAdapterManageArticles.getItem(position).getmSubCat());
                String mImagePath = String.valueOf(arrayAdapterManageArticles.getItem(position).getmImagePath());
                String mCurrentStock = String.valueOf(arrayAdapterManageArticles.getItem(position).getmStock());
                Intent intent = new Intent(getContext(), EditArticles.class);
                // EditArticles receives ManageCategory's class name as its ParentClassSource.
                intent.putExtra("ParentClassSource", "com.melvorio.cafeteria.ManageItems.ManageCategory");
                intent.putExtra("mItemID", mItemID);
                intent.putExtra("mItemName", mItemName);
                intent.putExtra("mItemPrice", mItemPrice);
                intent.putExtra("mDescription", mDescription);
                intent.putExtra("mAvailable", mAvailable);
                intent.putExtra("mKitchenNeed", mKitchenNeed);
                intent.putExtra("mSubCat", mSubCat);
                intent.putExtra("mImagePath", mImagePath);
                intent.putExtra("mCurrentStock", mCurrentStock);

                startActivity(intent);
            }
        });

        }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the callbacks would keep changing the list after its view is gone; the
        // next onViewCreated builds fresh lists and attaches a new listener.
        itemsQuery.removeEventListener(itemsListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment for options-menu callbacks from its host activity.
        setHasOptionsMenu(true);
    }

    /**
     * Uses getView(), so it is only called from the button handler while the view exists.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getView().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null;
    }

}
