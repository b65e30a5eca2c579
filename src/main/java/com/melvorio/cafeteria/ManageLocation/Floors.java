/*
 * Adds floor records under the signed-in cafe's node in Firebase Realtime Database, each linked to
 * a store chosen from a spinner. onCreateView subscribes to DocNumbers/FloorSequence, which keeps
 * FloorRef pointing at Floors/<sequence> and Counter at the next number. onViewCreated fills the
 * spinner from the cafe's Stores children and records the picked position as StoreID. A click
 * writes Name and StoreID to FloorRef, then saves Counter back as FloorSequence, which fires the
 * listener again and moves FloorRef to the next key. onViewCreated uses the cafe name read in
 * onCreateView, so that step must run first.
 */
package com.melvorio.cafeteria.ManageLocation;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Floors extends Fragment {
    private static final String TAG = "Floors";

    //Firebase
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();

    //widgets
    private Button addfloor;
    private EditText mFloorName, mSubCatDescription;
    private Spinner mStores;

    /**
     * Counter holds the next free sequence number once the listener has run. StoreID is the
     * spinner position of the selected store and is 0 before any selection.
     */
    private int Counter, StoreID;
    DatabaseReference CounterRef, myRef, FloorRef;
    String getReferance;
    public String selectedStore;
    private ArrayAdapter<String> arrayAdapterStores;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.floors, container, false);
        mFloorName = view.findViewById(R.id.Floor);

        //get current cafe name
        myRef = database.getReference();
        // The cafe name stored under the "CafeName" key roots every path used here, so floors,
        // stores and counters are kept separately for each cafe.
        getReferance = LoginActivity.getDefaults("CafeName", getContext());
        CounterRef = database.getReference().child(getReferance).child("DocNumbers");
        // The listener stays attached, so each write of FloorSequence, including the one made by
        // the add button, runs onDataChange again.
        CounterRef.child("FloorSequence").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String Sequence = "0";
                // When FloorSequence does not exist yet, getValue() is null and the caught
                // NullPointerException leaves Sequence at "0", so the first floor gets key 0.
                try {
                    Sequence = dataSnapshot.getValue().toString();
                }catch(NullPointerException e){}
                if(Sequence != null) {
                    // The stored value must be decimal text, as the click handler writes it.
                    // Example: a stored "3" points FloorRef at Floors/3 and leaves Counter at 4.
                    Counter = Integer.valueOf(Sequence);
                    FloorRef = database.getReference().child(getReferance).child("Floors").child(String.valueOf(Counter));
                    Counter = Counter + 1;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mFloorName is looked up again by the same id and resolves to the same field that
        // onCreateView found.
        addfloor = getView().findViewById(R.id.addFloor);
        mFloorName = getView().findViewById(R.id.Floor);
        addfloor.setVisibility(View.VISIBLE);

//set up to fetch store names
        mStores = getView().findViewById(R.id.StoreName);
        // The list backs the adapter, so store names reach the spinner by being added here and
        // then calling notifyDataSetChanged.
        ArrayList<String> StoreName = new ArrayList<>();
        arrayAdapterStores = new ArrayAdapter<>(getContext(), R.layout.spinner_item, StoreName);
        mStores.setAdapter(arrayAdapterStores);

        myRef = database.getReference().child(getReferance).child("Stores");

        //Actual data fetched from server
        myRef.addChildEventListener(new ChildEventListener() {
            @Override

            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String storeName = dataSnapshot.child("Name").getValue().toString();
                String storeKey = dataSnapshot.getKey();
                // Integer.valueOf needs a numeric store key, which the Stores fragment provides by
                // using its sequence number as the key.
                Log.v("StoreName", storeName + " StoreID" + Integer.valueOf(storeKey));
                StoreName.add(storeName);
                arrayAdapterStores.notifyDataSetChanged();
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

        mStores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedStore = arrayAdapterStores.getItem(position);
                // getPosition returns the first match, so with duplicate store names StoreID is the
                // index of the first one. It stays 0 until a selection is made and is saved as
                // StoreID.
                StoreID = arrayAdapterStores.getPosition(selectedStore);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        addfloor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first, so an empty name shows its field error even before the
                // sequence has loaded.
                if (!validateForm()) {
                    return;
                }
                // Until the sequence listener has delivered there is no floor key to write to.
                if (FloorRef == null) {
                    Toast.makeText(getView().getContext(), getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                    return;
                }
                // updateChildren sets only Name and StoreID under FloorRef and leaves any other
                // children at that key in place.
                Map<String, Object> currentFloor = new HashMap<>();
                currentFloor.put("Name", mFloorName.getText().toString());
                currentFloor.put("StoreID", StoreID);

                FloorRef.updateChildren(currentFloor, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        // A refused write shows its error, not the success message.
                        if (databaseError != null) {
                            Toast.makeText(v.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(v.getContext(), "Floor Created !", Toast.LENGTH_SHORT).show();
                    }
                });

                // The field is cleared as soon as the write is issued, before onComplete reports
                // success or failure.
                mFloorName.setText(null);
                // Counter was already incremented by the listener, so this writes the next free
                // number. The write fires the listener again, which points FloorRef past the floor
                // just added. Example: after saving Floors/4, this writes "5".
                CounterRef.child("FloorSequence").setValue(String.valueOf(Counter));
                addfloor.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns false and puts an error on the field when the name is empty. A non-empty name clears
     * any earlier error.
     */
    private boolean validateForm() {
        boolean valid = true;

        String floorName = mFloorName.getText().toString();
        if (TextUtils.isEmpty(floorName)) {
            mFloorName.setError("Required.");
            valid = false;
        } else {
            mFloorName.setError(null);
        }
        return valid;
    }

}
