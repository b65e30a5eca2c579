/*
 * Shows two live lists of order keys under <cafe>/Orders: orders with Status "1" in the preparing
 * list and orders with Status "2" in the ready list. Each ArrayAdapter wraps its display list, and
 * a parallel key list holds the same keys at the same indexes, so indexOf on a key gives the row
 * to remove. One child listener, added in onViewCreated and removed in onDestroyView, fills both
 * lists on first load, moves a key from preparing to ready when its status becomes "2" and drops
 * it from ready on "3".
 */
package com.melvorio.cafeteria;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;

import java.util.ArrayList;

public class Monitor extends Fragment {
    private static final String TAG = "Monitor" ;
    /**
     * mOrderNumber holds the key most recently added by the listener.
     */
    private String mOrderNumber,mOrderItemsCount,mOrdertotal,mOrderDate,mOrderStatus;
    private String UserMobile;
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();

    /**
     * Display lists, one key per row, backing the two adapters.
     */
    private ArrayList<String> arraylistmonitor_preparing;
    private ArrayList<String> arraylistmonitor_ready;


    private String key_preparing;
    private String key_ready;

    /**
     * Keys at the same indexes as the display lists above.
     */
    private ArrayList<String> listKeys_preparing;
    private ArrayList<String> listKeys_ready;


    private ArrayAdapter<String> arrayAdaptermonitor_preparing;
    private ArrayAdapter<String> arrayAdaptermonitor_ready;
    private DatabaseReference myRef;
    private ChildEventListener OrdersListener;

    public Monitor(){}



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_monitor, container, false);


        return rootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String getReferance =LoginActivity.getDefaults("CafeName",getContext());
        myRef = database.getReference().child(getReferance).child("Orders");


        arraylistmonitor_preparing = new ArrayList<>();
        arraylistmonitor_ready = new ArrayList<>();



        // An ArrayAdapter built on a List uses that list as its data, so ArrayAdapter.add appends
        // to arraylistmonitor_preparing and a later direct remove on the list stays in step with
        // the adapter.
        arrayAdaptermonitor_preparing = new ArrayAdapter<String>(getContext(), R.layout.list_item_1, arraylistmonitor_preparing);
        arrayAdaptermonitor_ready = new ArrayAdapter<>(getContext(), R.layout.list_item_1, arraylistmonitor_ready);

        listKeys_preparing = new ArrayList<String>();
        listKeys_ready = new ArrayList<String>();


        ListView listview_db_preparing = view.findViewById(R.id.Monitor_preparing);

        ListView listview_db_ready = view.findViewById(R.id.Monitor_Ready);

        listview_db_preparing.setAdapter(arrayAdaptermonitor_preparing);
        listview_db_ready.setAdapter(arrayAdaptermonitor_ready);

        // Firebase calls onChildAdded once for each stored order first, sorting the existing
        // orders into the two lists before any change arrives.
        OrdersListener = myRef.addChildEventListener(new ChildEventListener() {
            //Add new Items to the array
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {




                    // Orders with a status other than "1" or "2" are not shown in either list.
                    String mStatus = snapshot.child("Status").getValue().toString();
                    if (mStatus.equals("1")) {
                        mOrderNumber = snapshot.getKey();
                        arrayAdaptermonitor_preparing.add(mOrderNumber);
                        listKeys_preparing.add(snapshot.getKey());
                        arrayAdaptermonitor_preparing.notifyDataSetChanged();


                    } else if (mStatus.equals("2")) {

                        mOrderNumber = snapshot.getKey();

                        arrayAdaptermonitor_ready.add(mOrderNumber);
                        listKeys_ready.add(snapshot.getKey());
                        arrayAdaptermonitor_preparing.notifyDataSetChanged();

                    }


            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildKey) {

                String mStatus = snapshot.child("Status").getValue().toString();
                // The contains check skips an order already listed, so a change to another field
                // of a preparing order adds no duplicate row.
                if (mStatus.equals("1") && !listKeys_preparing.contains(snapshot.getKey())) {
                    mOrderNumber = snapshot.getKey();
                    arrayAdaptermonitor_preparing.add(mOrderNumber);
                    listKeys_preparing.add(snapshot.getKey());
                    arrayAdaptermonitor_preparing.notifyDataSetChanged();


                } else if (mStatus.equals("2") && !listKeys_ready.contains(snapshot.getKey())) {
                    // Moving to "2": the key is appended to ready, then removed from preparing if
                    // found; for key "K" at preparing index 3, index 3 is removed from both
                    // preparing lists.
                    String mOrderID=  snapshot.getKey();

                        arrayAdaptermonitor_ready.add(snapshot.getKey());
                        listKeys_ready.add(snapshot.getKey());



                        arrayAdaptermonitor_ready.notifyDataSetChanged();

                    key_preparing = snapshot.getKey();
                    Log.v("this", "key_prepar" + key_preparing);
                    // A key not in preparing gives -1, as for an order that reached "2" without
                    // being listed as preparing, and nothing is removed.
                    int index = listKeys_preparing.indexOf(mOrderID);
                    Log.v("this", "index" + index);
                    if (index != -1) {
                        arraylistmonitor_preparing.remove(index);
                        listKeys_preparing.remove(index);
                        arrayAdaptermonitor_preparing.notifyDataSetChanged();
                    }


                }
                else if(mStatus.equals("3"))
                {



                    // Status "3" takes the order off the ready list at the same index in both
                    // ready lists; an order not in ready is ignored.
                    key_ready = snapshot.getKey();


                    int index = listKeys_ready.indexOf(key_ready);
                    if (index != -1) {
                        arraylistmonitor_ready.remove(index);
                        listKeys_ready.remove(index);

                        arrayAdaptermonitor_ready.notifyDataSetChanged();
                    }


                }


            }
            // Deleting an order node triggers nothing, so its key stays listed until the view is
            // created again.
            @Override
            public void onChildRemoved(DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildKey) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the listener so callbacks stop touching the adapters of a destroyed view.
        myRef.removeEventListener(OrdersListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host's options menu callbacks.
        setHasOptionsMenu(true);
    }
}
