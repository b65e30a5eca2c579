/*
 * Adds table records under the signed-in cafe's node in Firebase Realtime Database, each tied to a
 * floor chosen from a spinner. onCreateView subscribes to DocNumbers/TableSequence, which keeps
 * TableRef at Tables/<sequence> and Counter at the next number. onViewCreated fills the spinner
 * from the cafe's Floors children, tracks the chosen position as FloorID and wires the add button.
 * A click writes Name and FloorID to TableRef, then saves Counter as TableSequence, which fires
 * the listener again and advances TableRef. onViewCreated relies on the cafe name read in
 * onCreateView.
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

public class Tables extends Fragment {
    private static final String TAG = "Tables";

    //Firebase
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();

    //widgets
    private Button addtable;
    private EditText mTableName, mSubCatDescription;
    private Spinner mFloors;

    /**
     * Counter is the next free table number once the listener has run. FloorID is the spinner
     * position of the selected floor and stays 0 until a selection arrives.
     */
    private int Counter, FloorID;
    DatabaseReference CounterRef, myRef, TableRef;
    String getReferance;
    public String selectedFloor;
    private ArrayAdapter<String> arrayAdapterFloors;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.tables, container, false);
        mTableName = view.findViewById(R.id.Table);

        //get current cafe name
        myRef = database.getReference();
        // Every path used here is rooted at the cafe name stored under the "CafeName" key.
        getReferance = LoginActivity.getDefaults("CafeName", getContext());
        CounterRef = database.getReference().child(getReferance).child("DocNumbers");
        // The listener stays attached, so the sequence write made by each click runs onDataChange
        // again.
        CounterRef.child("TableSequence").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing TableSequence leaves Sequence at "0" through the caught
                // NullPointerException, so the first table goes to Tables/0. A stored "5" would
                // give TableRef at Tables/5 and Counter 6.
                String Sequence = "0";
                try {
                    Sequence = dataSnapshot.getValue().toString();
                }catch(NullPointerException e){}
                if(Sequence != null) {
                    Counter = Integer.valueOf(Sequence);
                    TableRef = database.getReference().child(getReferance).child("Tables").child(String.valueOf(Counter));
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

        addtable = getView().findViewById(R.id.addtable);
        mTableName = getView().findViewById(R.id.Table);
        addtable.setVisibility(View.VISIBLE);

//set up to fetch floor names
        mFloors = getView().findViewById(R.id.FloorName);
        // The list backs the adapter, so floor names reach the spinner by being added here and
        // then calling notifyDataSetChanged.
        ArrayList<String> FloorName = new ArrayList<>();
        arrayAdapterFloors = new ArrayAdapter<>(getContext(), R.layout.spinner_item, FloorName);
        mFloors.setAdapter(arrayAdapterFloors);

        myRef = database.getReference().child(getReferance).child("Floors");

        //Actual data fetched from server
        myRef.addChildEventListener(new ChildEventListener() {
            @Override

            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String floorName = dataSnapshot.child("Name").getValue().toString();
                String floorKey = dataSnapshot.getKey();
                // Integer.valueOf needs a numeric key, which the Floors fragment provides by using
                // its sequence number as the key.
                Log.v("StoreName", floorName + " StoreID" + Integer.valueOf(floorKey));
                FloorName.add(floorName);
                arrayAdapterFloors.notifyDataSetChanged();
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

        mFloors.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedFloor = arrayAdapterFloors.getItem(position);
                // getPosition returns the first match, so with duplicate floor names FloorID is the
                // index of the first one. It stays 0 until a selection is made and is saved as
                // FloorID.
                FloorID = arrayAdapterFloors.getPosition(selectedFloor);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        addtable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validateForm()) {
                    return;
                }
                // The table's FloorID is the spinner position, not the key read from the Floors
                // node.
                Map<String, Object> currentTable = new HashMap<>();
                currentTable.put("Name", mTableName.getText().toString());
                currentTable.put("FloorID", FloorID);

                // Only Name and FloorID are set at TableRef, and any other children at that key
                // stay.
                TableRef.updateChildren(currentTable);

                mTableName.setText(null);
                // Saving the incremented Counter fires the listener again and moves TableRef to
                // the next key. Example: after saving Tables/5, this writes "6".
                CounterRef.child("TableSequence").setValue(String.valueOf(Counter));
                addtable.setVisibility(View.VISIBLE);
                // The toast follows the call to updateChildren directly, so it appears before the
                // server has confirmed the write.
                Toast.makeText(getView().getContext(), "Table Created !", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Besides the empty-name check, this refuses to add a table while no floor names have loaded,
     * because the spinner has nothing to select. Both checks always run, so the field error and
     * the toast can appear together.
     */
    private boolean validateForm() {
        boolean valid = true;

        String tableName = mTableName.getText().toString();
        if (TextUtils.isEmpty(tableName)) {
            mTableName.setError("Required.");
            valid = false;
        } else {
            mTableName.setError(null);
        }
        if (arrayAdapterFloors.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.selectfloor), Toast.LENGTH_SHORT).show();
            valid = false;
        }
        return valid;
    }
}
