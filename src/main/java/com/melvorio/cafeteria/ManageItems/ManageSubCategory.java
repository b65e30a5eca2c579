/*
 * Shows the subcategory records under the SubCategories node of the database root named by the
 * "CafeName" default, and keeps a ListView in step with that node through a child listener added
 * in onViewCreated and removed in onDestroyView. Two parallel lists hold the rows and their
 * database keys at the same index, so a change or removal found by key is applied to the row at
 * that position. The floating button opens NewSubCategory only when an active network is reported.
 * Tapping a row passes that row's fields to EditSubCategory as extras.
 */
package com.melvorio.cafeteria.ManageItems;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterSubCategory;
import com.melvorio.cafeteria.ArrayLists.ArrayListSubCategory;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

public class ManageSubCategory extends Fragment {
    private static final String TAG = "ManageSubCategory";

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();

    /**
     * Points at the database root until onViewCreated re-points it at this root's SubCategories
     * node.
     */
    DatabaseReference SubCategoryRef = database.getReference();
    String getReferance;

    ArrayAdapterSubCategory arrayAdapterManageSubCategory;
    /**
     * Rows shown by the adapter. listKeys holds each row's database key at the same index, and the
     * child callbacks add, set and remove in both lists together.
     */
    ArrayList<ArrayListSubCategory> arrayListManageSubCategory;
    /**
     * Set anew for each record in onChildAdded. onChildChanged uses its own local of the same name
     * instead.
     */
    String mCatID;
    private Intent CreateNewSubCategory;
    private String key;
    ArrayList<String> listKeys;
    // The subcategories query and its listener, removed when the view goes (onDestroyView).
    private Query subCategoriesQuery;
    private ChildEventListener subCategoriesListener;

    /**
     * Fragments are re-created by the framework through this public no-argument constructor.
     */
    public ManageSubCategory() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.activity_manage_sub_category, viewGroup, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The value returned for "CafeName" becomes the first path segment, so each such root has
        // its own SubCategories node.
        getReferance = LoginActivity.getDefaults("CafeName", getContext());
        SubCategoryRef = database.getReference().child(getReferance).child("SubCategories");
        arrayListManageSubCategory = new ArrayList<ArrayListSubCategory>();
        listKeys = new ArrayList<String>();
        // The adapter wraps this same list object, so adding to or setting in
        // arrayListManageSubCategory and then calling notifyDataSetChanged is enough to refresh
        // the ListView.
        arrayAdapterManageSubCategory = new ArrayAdapterSubCategory(getContext(), arrayListManageSubCategory);
        // getView() returns the view that onCreateView gave back, the same one passed in as view.
        ListView listViewManageSubCategory = (ListView) getView().findViewById(R.id.ManageSubCategoryListView);
        listViewManageSubCategory.setAdapter(arrayAdapterManageSubCategory);

        FloatingActionButton fab = view.findViewById(R.id.fab_subcategory);
        fab.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

               boolean isOnline = isNetworkAvailable();
               if (isOnline) {
                   CreateNewSubCategory = new Intent(getContext(), NewSubCategory.class);
                   // ParentClassSource carries a full class name; getParentActivityIntent in
                   // NewArticles turns such an extra into its up-navigation target with
                   // Class.forName.
                   CreateNewSubCategory.putExtra("ParentClassSource","com.melvorio.cafeteria.ManageItems.ManageSubCategory");
                   startActivity(CreateNewSubCategory);

               } else {
                   Snackbar snackbar = Snackbar.make(view, "No Internet Connection!", Snackbar.LENGTH_LONG)
                           .setAction("Action", null);
                   // Recolours the snackbar's background to the app's primary colour before
                   // showing it.
                   snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.colorPrimary));
                   snackbar.show();
               }
           }
       });

        // addChildEventListener returns the listener it was given, so it is kept for removal.
        // onChildAdded fires once for each child already present and then for each later addition.
        subCategoriesQuery = SubCategoryRef.orderByValue();
        subCategoriesListener = subCategoriesQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                String mSubCategoryName = dataSnapshot.child("Name").getValue().toString();
                String mSubCategoryID = dataSnapshot.getKey();
                try {
                    mCatID = dataSnapshot.child("CatID").getValue().toString();
                }catch (NullPointerException nullEx){
                    // A record without CatID gets none, not the previous record's.
                    mCatID = null;
                }
                String mSubCategoryDescription = dataSnapshot.child("Description").getValue().toString();

                try {
                    dataSnapshot.child("ImageUrl").getValue().toString();
                }catch (NullPointerException nullEx){
                }

                Log.v("data snap","datatype Status: "+mSubCategoryID+"child");
                try {
                    // The row and its key are appended in the same step, so index i in both lists
                    // always names the same record.
                    arrayListManageSubCategory.add(new ArrayListSubCategory( mSubCategoryID,  mSubCategoryName, mSubCategoryDescription, mCatID));
                    //                adding the  key name to arraylist key to get the position accessable for edit
                    listKeys.add(dataSnapshot.getKey());
                    arrayAdapterManageSubCategory.notifyDataSetChanged();
                }catch (NullPointerException nullEx){

                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
//                update the modified item in the listview

                String mSubCategoryName = dataSnapshot.child("Name").getValue().toString();
                String mSubCategoryID = dataSnapshot.getKey();
                String mSubCategoryDescription = dataSnapshot.child("Description").getValue().toString();
                try {
                    dataSnapshot.child("ImageUrl").getValue().toString();
                }catch (NullPointerException nullEx){

                }

                // A record without CatID gives null here rather than throwing, unlike the
                // try/catch used in onChildAdded.
                String mCatID = dataSnapshot.child("CatID").getValue() != null ? dataSnapshot.child("CatID").getValue().toString() : null;
                key = dataSnapshot.getKey();
                //                getting the indexed position of the item choosed for edit
                int index = listKeys.indexOf(key);

                // A key that was never added gives -1, and the list is then left as it is.
                if (index != -1){
                    Log.v("data snap","datatype Status: "+mSubCategoryID+"child");
                    // The row is replaced in place, so it keeps its position in the list.
                    arrayListManageSubCategory.set(index,new ArrayListSubCategory( mSubCategoryID,  mSubCategoryName, mSubCategoryDescription, mCatID));
                    arrayAdapterManageSubCategory.notifyDataSetChanged();
                }

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                //                remove the deleted item from the listview
                String itemKey = dataSnapshot.getKey();
                int index = listKeys.indexOf(itemKey);
                // The key is removed at the same index as the row so the two lists stay paired.
                listKeys.remove(index);
                arrayListManageSubCategory.remove(index);
                arrayAdapterManageSubCategory.notifyDataSetChanged();
            }

            // Moves are ignored: rows keep the order in which onChildAdded appended them.
            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            // A cancelled listener leaves the list as it stands, with no message shown.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        listViewManageSubCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Every value comes from the adapter's row at the tapped position. String.valueOf
                // turns a null CatID into the text "null".
                String mSubCategoryName = String.valueOf(arrayAdapterManageSubCategory.getItem(position).getmName());
                String mSubCategoryKey = String.valueOf(arrayAdapterManageSubCategory.getItem(position).getmID());
                String mSubCategoryDescription = String.valueOf(arrayAdapterManageSubCategory.getItem(position).getmDescription());
                String mSubCategoryCatID = String.valueOf(arrayAdapterManageSubCategory.getItem(position).getmCatID());
                Intent intent = new Intent(getContext(), EditSubCategory.class);
                intent.putExtra("ParentClassSource","com.melvorio.cafeteria.ManageItems.ManageCategory");
                intent.putExtra("mSubCategoryname",mSubCategoryName);
                intent.putExtra("mSubCategoryKey",mSubCategoryKey);
                intent.putExtra("mSubCategoryDescription",mSubCategoryDescription);
                intent.putExtra("mSubCategoryCatID",mSubCategoryCatID);

                startActivity(intent);

                Log.v("data snap","Category Name:"+mSubCategoryName);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, later database events would keep adding to lists whose ListView is gone,
        // and a re-created view would register a second listener next to the first.
        subCategoriesQuery.removeEventListener(subCategoriesListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells the host activity that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
    }
    /**
     * Returns true whenever the system reports any active network, whether or not it can actually
     * reach the internet. getActiveNetworkInfo returns null when there is none.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager)
                getView().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (activeNetwork != null) {
            // Network is present
            isAvailable = true;
        }
        return isAvailable;
    }
}
