/*
 * Lists a cafe's categories and keeps the list in step with the Categories node of the Firebase
 * database. onViewCreated builds the list and adapter, then attaches a child listener to the
 * cafe's Categories query that appends, replaces or removes entries by key. The floating button
 * opens NewCategory when a network is reported, and tapping a row opens EditCategory with that
 * category's name, key and description as extras. onDestroyView detaches the listener that
 * onViewCreated attached.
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
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterCategory;
import com.melvorio.cafeteria.ArrayLists.ArrayListCategory;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

public class ManageCategory extends Fragment {

    private static final String TAG = "ManageCategory";

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    DatabaseReference CategoryRef = database.getReference();
    /**
     * Kept as a field and rebuilt on each button press that finds a network.
     */
    private Intent CreateNewCategory;

    /**
     * arrayListManageCategory and listKeys are parallel lists: position i in both is the same
     * category. Adds, sets and removes must touch both at the same index.
     */
    ArrayList<ArrayListCategory> arrayListManageCategory;
    ArrayAdapterCategory arrayAdapterManageCategory;

    /**
     * Holds the cafe name that scopes the Categories path.
     */
    String getReferance;
    /**
     * Key of the category most recently handled by onChildChanged.
     */
    private String key;
    ArrayList<String> listKeys;
    // The categories query and its listener, removed when the view goes (onDestroyView).
    private Query categoriesQuery;
    private ChildEventListener categoriesListener;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching to the container, since the fragment's host adds the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.activity_category, container, false);
        return rootView;
    }
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            getReferance= LoginActivity.getDefaults("CafeName",getContext());
            // All category data for this fragment lives under <CafeName>/Categories.
            CategoryRef = database.getReference().child(getReferance).child("Categories");

            arrayListManageCategory = new ArrayList<>();
            listKeys=new ArrayList<>();
            // The adapter wraps arrayListManageCategory itself, so direct add, set and remove
            // calls appear after notifyDataSetChanged.
            arrayAdapterManageCategory = new ArrayAdapterCategory(getContext(),
                    arrayListManageCategory);

            ListView listView = getView().findViewById(R.id.ManageCategoryListView);
            listView.setAdapter(arrayAdapterManageCategory);

        FloatingActionButton fab = view.findViewById(R.id.fab_category);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NewCategory opens only when a network is reported; otherwise a snackbar tinted
                // with colorPrimary is shown.
                if (! isNetworkAvailable()) {
                    Snackbar snackbar =Snackbar.make(v, "No Internet Connection!", Snackbar.LENGTH_LONG).setAction("Action", null);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                    snackbar.show();
                }else {
                    CreateNewCategory = new Intent(getContext(), NewCategory.class);
                    // Passes this fragment's class name as ParentClassSource, the extra an
                    // activity such as EditSubCategory resolves in getParentActivityIntent for its
                    // Up target.
                    CreateNewCategory.putExtra("ParentClassSource", "com.melvorio.cafeteria.ManageItems.ManageCategory");
                    startActivity(CreateNewCategory);
                }
            }
        });

            // The Query object is kept so onDestroyView removes the listener from the same query
            // it was added to.
            categoriesQuery = CategoryRef.orderByValue();
            categoriesListener = categoriesQuery.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    // Name and Description must exist on every category: a missing one makes
                    // getValue() null and toString throws.
                    String mCategoryName= dataSnapshot.child("Name").getValue().toString();
                    String mCategoryID=dataSnapshot.getKey();
                    String mCategoryDescription= dataSnapshot.child("Description").getValue().toString();
                    try {
                        dataSnapshot.child("ImageUrl").getValue().toString();
                    }catch (NullPointerException e){

                    }

                    Log.v("data snap","datatype Status: "+mCategoryID+"child");
                    // The entry and its key are appended together, which keeps the two lists at
                    // matching indexes.
                    arrayListManageCategory.add(new ArrayListCategory(mCategoryID,mCategoryName,mCategoryDescription));
                    listKeys.add(dataSnapshot.getKey());
                    arrayAdapterManageCategory.notifyDataSetChanged();
                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    String mCategoryName= dataSnapshot.child("Name").getValue().toString();
                    String mCategoryID=dataSnapshot.getKey();
                    String mCategoryDescription= dataSnapshot.child("Description").getValue().toString();
                    try {
                        dataSnapshot.child("ImageUrl").getValue().toString();
                    }catch (NullPointerException e){

                    }
                    // The entry is replaced at its key's index; e.g. with listKeys [x, y], a
                    // change to y replaces entry 1. A key not in the list gives -1 and nothing
                    // changes.
                    key=dataSnapshot.getKey();
                    int mindex=listKeys.indexOf(key);
                    if(mindex!=-1){
                        Log.v("data snap","datatype Status: "+mCategoryID+"child");
                        arrayListManageCategory.set(mindex,new ArrayListCategory(mCategoryID,mCategoryName,mCategoryDescription));
                        arrayAdapterManageCategory.notifyDataSetChanged();
                    }

                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                    String key=dataSnapshot.getKey();

                    // The same index is removed from both lists so later indexOf lookups still
                    // match positions.
                    int index= listKeys.indexOf(key);
                    listKeys.remove(index);
                    arrayListManageCategory.remove(index);
                    arrayAdapterManageCategory.notifyDataSetChanged();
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
                // The adapter item at the tapped position supplies the extras, which EditCategory
                // receives under the keys below.
                String mCategoryName = String.valueOf(arrayAdapterManageCategory.getItem(position).getmName());
                String mCategoryKey = String.valueOf(arrayAdapterManageCategory.getItem(position).getmID());
                String mCategoryDescription = String.valueOf(arrayAdapterManageCategory.getItem(position).getmDescription());
                Intent intent = new Intent(getContext(), EditCategory.class);
                intent.putExtra("ParentClassSource", "com.melvorio.cafeteria.ManageItems.ManageCategory");
                intent.putExtra("mCategoryname", mCategoryName);
                intent.putExtra("mCategoryKey", mCategoryKey);
                intent.putExtra("mCategoryDescription", mCategoryDescription);
                startActivity(intent);
                Log.v("data snap","Category Name:"+mCategoryName);
            }
        });

        }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the callbacks from changing the list once its view is gone; the next onViewCreated
        // starts new lists and a new listener.
        categoriesQuery.removeEventListener(categoriesListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment for options-menu callbacks from its host activity.
        setHasOptionsMenu(true);
    }

    /**
     * Returns true whenever an active network is reported; getView() ties it to the time the view
     * exists, which holds for the button handler that calls it.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getView().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null;
    }

}
