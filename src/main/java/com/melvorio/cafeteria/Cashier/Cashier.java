/*
 * Shows the cafe's users in a live list and opens a payment screen for the user tapped.
 * onViewCreated reads the cafe name saved at login, points UsersRef at <cafe>/Users and attaches a
 * child listener that fills arrayListCashierHeader, the list behind the adapter, while listKeys
 * records each row's database key at the same index. A tap copies that row's fields into intent
 * extras for CashierPerUserDetails. The listener is added with each new view and removed in
 * onDestroyView, so the retained instance holds only one at a time.
 */
package com.melvorio.cafeteria.Cashier;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterCashierUserDetails;
import com.melvorio.cafeteria.ArrayLists.ArrayListCashierUserDetails;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

public class Cashier extends Fragment {

    private static final String MY_FRAGMENT_TAG = "Cashier";
    private Fragment mContent;

    FirebaseDatabase database;
    private FirebaseAuth mAuth;
    DatabaseReference UsersRef;
    ArrayAdapterCashierUserDetails arrayAdapterCashierHeader;
    ArrayList<ArrayListCashierUserDetails> arrayListCashierHeader;
    String getReferance;
    private String key;
    /**
     * Database keys of the listed users, in the same order as arrayListCashierHeader;
     * onChildChanged finds a row by looking its key up here.
     */
    ArrayList<String> listKeys;
    /**
     * Query and listener are kept so onDestroyView can detach exactly the listener attached in
     * onViewCreated.
     */
    private Query UsersQuery;
    private ChildEventListener UsersListener;

    /**
     * UsersRef points at the database root here. onViewCreated narrows it once the cafe name can
     * be read with a Context.
     */
    public Cashier() {

        database = FirebaseDatabase.getInstance();
        mAuth = FirebaseAuth.getInstance();
        UsersRef = database.getReference();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         return inflater.inflate(R.layout.activity_cashier,container,false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every database path used here is scoped to this cafe name, which LoginActivity stored.
        getReferance = LoginActivity.getDefaults("CafeName", getContext());
        UsersRef = database.getReference().child(getReferance).child("Users");
        // Fresh lists for each view: a new ChildEventListener replays onChildAdded for every
        // existing user, so keeping the old lists on the retained instance would list each user
        // twice.
        arrayListCashierHeader = new ArrayList<>();
        listKeys=new ArrayList<>();


        arrayAdapterCashierHeader = new ArrayAdapterCashierUserDetails(getContext(), arrayListCashierHeader);

        final ListView listView = (ListView) getView().findViewById(R.id.CashierListView);
        listView.setAdapter(arrayAdapterCashierHeader);

        UsersQuery = UsersRef.orderByValue();
        UsersListener = UsersQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Only nodes with a Name become rows; such a node is expected to hold Email,
                // Mobile and Location too, since each getValue() here is dereferenced.
                if (dataSnapshot.child("Name").exists()) {
                    String mUserName = dataSnapshot.child("Name").getValue().toString();
                    String mUserKey = dataSnapshot.getKey();
                    String muserEmail = dataSnapshot.child("Email").getValue().toString();
                    String muserMobile = dataSnapshot.child("Mobile").getValue().toString();
                    String muserLocation = dataSnapshot.child("Location").getValue().toString();

                    Log.v("data snap", "datatype Status: " + mUserKey + "child" + mUserName);

                    // Adding the row and its key in the same step keeps them at one shared index.
                    arrayListCashierHeader.add(new ArrayListCashierUserDetails(mUserName, mUserKey, muserEmail, muserMobile, muserLocation));
                        listKeys.add(dataSnapshot.getKey());
                    arrayAdapterCashierHeader.notifyDataSetChanged();
                }

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                if (dataSnapshot.child("Name").exists()) {
                    String mUserKey = dataSnapshot.getKey();
                    String mUserName = dataSnapshot.child("Name").getValue().toString();
                    String muserEmail = dataSnapshot.child("Email").getValue().toString();
                    String muserMobile = dataSnapshot.child("Mobile").getValue().toString();
                    String muserLocation = dataSnapshot.child("Location").getValue().toString();
                    key=dataSnapshot.getKey();
                    // A changed user that is not listed (index -1), such as one that had no Name
                    // when first added, is ignored rather than added.
                    int index = listKeys.indexOf(key);
                    if (index != -1) {
                        //Replace the current state of the list item.
                        arrayListCashierHeader.set(index, new ArrayListCashierUserDetails(mUserName, mUserKey, muserEmail, muserMobile, muserLocation));
                        arrayAdapterCashierHeader.notifyDataSetChanged();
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
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String UserName;
                String Key;
                String Email;
                String Mobile;
                String Location;

                // Position indexes the adapter, which is built over arrayListCashierHeader, so
                // each getter reads the tapped user's row.
                UserName=String.valueOf(arrayAdapterCashierHeader.getItem(position).getmUserName());
                Key=String.valueOf(arrayAdapterCashierHeader.getItem(position).getmUid());
                Email=String.valueOf(arrayAdapterCashierHeader.getItem(position).getmUserEmail());
                Mobile=String.valueOf(arrayAdapterCashierHeader.getItem(position).getmUserMobile());
                Location=String.valueOf(arrayAdapterCashierHeader.getItem(position).getMuserLocation());
                Intent intent=new Intent(getContext(),CashierPerUserDetails.class);
                // CashierPerUserDetails.getParentActivityIntent loads this class name with
                // Class.forName to build its Up intent.
                intent.putExtra("ParentClassSource","com.melvorio.cafeteria.Cashier.Cashier");
                intent.putExtra("mUserName",UserName);
                intent.putExtra("mUserKey",Key);
                intent.putExtra("mUserEmail",Email);
                intent.putExtra("mUserMobile",Mobile);
                intent.putExtra("mUserLocation",Location);
                startActivity(intent);
                Log.v("data snap", "Category id" + UserName + " total" + Key);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this the listener would outlive the view and keep updating the adapter of a list
        // that is gone.
        UsersQuery.removeEventListener(UsersListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // The retained instance keeps its fields across configuration changes. onViewCreated still
        // runs for each new view, rebuilding the lists and adding the listener that onDestroyView
        // removed.
        setRetainInstance(true);
    }
}
