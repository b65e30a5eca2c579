/*
 * Shows, as a grid, the tables whose FloorID equals the floor id given to getInstance, and opens
 * NewMenuOrderStores for a tapped table. onViewCreated reads the cafe name from the login
 * defaults, attaches an ArrayAdapterTables to the grid and listens to the cafe's Tables node. It
 * adds one ArrayListTables entry per matching table, and onDestroyView removes that listener. A
 * tap passes the table's id, floor id and name to the next screen as extras.
 */
package com.melvorio.cafeteria.NewOrder;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterTables;
import com.melvorio.cafeteria.ArrayLists.ArrayListTables;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

public class OrderTables extends Fragment {


    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference ItemRef = database.getReference();
    private GridView gridView;
    private TextView textView;
    private  String   getReferance;
        private DatabaseReference cartRef;
    private ArrayAdapterTables adapter;
    private String Floor_id;
    private ChildEventListener childListener;

    int positionx;


    public static Fragment getInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        Fragment fragment = new OrderTables();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Floor id from the arguments; OrderFloors passes each floor's numeric key here.
        positionx = getArguments().getInt("pos");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.ordertables, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Text form for the FloorID comparison, so floor 2 matches "2" or the number 2.
        Floor_id = String.valueOf(positionx);
        getReferance = LoginActivity.getDefaults("CafeName", getView().getContext());
        ItemRef = database.getReference().child(getReferance).child("Tables");
        ArrayList<ArrayListTables> arrayList = new ArrayList<>();
        adapter = new ArrayAdapterTables(getView().getContext(), arrayList);
        // Needs a signed-in user, since getCurrentUser() is read directly for the uid in
        // <cafe>/Cart/<uid>.
        cartRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Cart").child(mAuth.getCurrentUser().getUid());
        gridView = getView().findViewById(R.id.ItemsListViewMenu);
        gridView.setAdapter(adapter);

        // Added after the adapter is attached, because its callbacks append entries to it.
        addChildEventListener();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's entries in the order the listener added them,
                // which is the order tables arrived.
                String TableID = adapter.getItem(position).getmTableID();
                String FloorID = adapter.getItem(position).getmFloorID();
                String TableName = adapter.getItem(position).getmName();
                Intent intent = new Intent(getView().getContext(), NewMenuOrderStores.class);
                // ParentClassSource is sent as a fixed class-name string along with the table
                // extras.
                intent.putExtra("ParentClassSource", "com.melvorio.cafeteria.NewOrder.OrderStores");
                intent.putExtra("TableID", TableID);
                intent.putExtra("FloorID", FloorID);
                intent.putExtra("TableName", TableName);
                startActivity(intent);
            }
        });

    }

    /**
     * The tables listener is removed with the grid it fills; a new view adds its own.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.boundRows.release();
        ItemRef.removeEventListener(childListener);
    }


    private void addChildEventListener() {

        childListener =new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Children without a Name are skipped, and every remaining child must have a
                // FloorID.
                if (dataSnapshot.child("Name").getValue() != null) {


                    String FloorID = dataSnapshot.child("FloorID").getValue().toString();
                    if(FloorID.equals(Floor_id)) {
                        String TableID = dataSnapshot.getKey();
                        String name = dataSnapshot.child("Name").getValue().toString();
                        FloorID = dataSnapshot.child("FloorID").getValue().toString();
                        Log.v("datasnap", "data b" + name + " " + FloorID);
                        // Each entry keeps the table's key as its id, so the click handler can
                        // send it on as TableID.
                        adapter.add(new ArrayListTables(TableID, name, FloorID));
                        adapter.notifyDataSetChanged();
                    }


                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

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
