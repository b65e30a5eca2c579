/*
 * Lists the signed-in user's open orders in the current cafe and keeps that list in step with the
 * database. onViewCreated attaches one child listener to <cafe>/Orders. An added order that
 * belongs to the current user and has status "0", "1" or "2" is appended to orderHeaderArrayList,
 * and its key goes at the same index in listKeys. When an order changes, its listed row is
 * replaced, or removed from both lists if its status becomes "3". Tapping a row opens
 * OrderDetailsUser with that row's fields as extras, and onDestroyView detaches the listener.
 */
package com.melvorio.cafeteria.Order;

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
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterOrderHeader;
import com.melvorio.cafeteria.ArrayLists.ArrayListOrderHeader;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

public class TabOpenOrders extends Fragment {

    private static final String TAG = "TabOpenOrders";

    ArrayAdapterOrderHeader arrayAdapterOrderHeader;
    ArrayList<ArrayListOrderHeader> orderHeaderArrayList;
    /**
     * Holds each row's database key at the same index as orderHeaderArrayList; every add and
     * remove touches both lists, so indexOf on a key finds its row.
     */
    ArrayList<String> listKeys;


    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    DatabaseReference myRef = database.getReference();




    String mOrderNumber;
    String mOrderDate;
    String mOrderItemsCount;
    String mOrderStatus;
    String mOrdertotal;

    private String UserMobile;

    String getReferance;

    /**
     * Key of the order handled by the latest onChildChanged call; it is set before each lookup.
     */
    private String key;
    private ChildEventListener openListener;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tabopenorders, container, false);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The cafe name read here roots the Orders path below.
        getReferance =  LoginActivity.getDefaults("CafeName", getContext());



        myRef = database.getReference().child(getReferance).child("Orders");

        orderHeaderArrayList = new ArrayList<ArrayListOrderHeader>();
        listKeys = new ArrayList<String>();

        arrayAdapterOrderHeader = new ArrayAdapterOrderHeader(getContext(), orderHeaderArrayList);

        // getView() returns the view that onCreateView inflated, since onViewCreated runs after it
        // has returned.
        ListView listView = getView().findViewById(R.id.OpenOrdersListView);
        listView.setAdapter(arrayAdapterOrderHeader);

        // addChildEventListener returns the listener it was given, so openListener holds this
        // anonymous instance for removal in onDestroyView.
        openListener = myRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Status is compared as text; only "0", "1" and "2" count as open. Status must
                // exist on every order, and UserID, Date and OrderTotal must exist on open ones,
                // or toString/equals throws.
                String status = dataSnapshot.child("Status").getValue().toString();
                if(status.equals("0")||status.equals("1")||status.equals("2")) {

                    // Orders placed by other users are skipped; getCurrentUser() must be non-null
                    // when this runs.
                    if (dataSnapshot.child("UserID").getValue().equals(mAuth.getCurrentUser().getUid())) {

                        String mOrderStatus = dataSnapshot.child("Status").getValue().toString();
                        String mOrderDate = dataSnapshot.child("Date").getValue().toString();
                        String mOrderNumber = dataSnapshot.getKey();
                        // The item count is the number of child nodes under Items, so an order
                        // with three items shows "3".
                        String mOrderItemsCount = dataSnapshot.child("Items").getChildrenCount()+"";
                        String mOrdertotal = dataSnapshot.child("OrderTotal").getValue().toString();


                        orderHeaderArrayList.add(new ArrayListOrderHeader(mOrderNumber + "", mOrderStatus, mOrderDate, mOrderItemsCount, mOrdertotal));


                        listKeys.add(dataSnapshot.getKey());

                        arrayAdapterOrderHeader.notifyDataSetChanged();


                    }
                }


            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                String status = dataSnapshot.child("Status").getValue().toString();

                // A changed open order replaces its row only if it is already listed; an order
                // that moves into an open status from another one gets index -1 and is not added.
                if(status.equals("0")||status.equals("1")||status.equals("2")) {

                    if (dataSnapshot.child("UserID").getValue().equals(mAuth.getCurrentUser().getUid())) {

                        dataSnapshot.getChildren().iterator();
                        String mOrderStatus = dataSnapshot.child("Status").getValue().toString();
                        String mOrderDate = dataSnapshot.child("Date").getValue().toString();
                        String mOrderNumber = dataSnapshot.getKey();
                        String mOrderItemsCount = dataSnapshot.child("Items").getChildrenCount()+"";
                        String mOrdertotal = dataSnapshot.child("OrderTotal").getValue().toString();

                        key = dataSnapshot.getKey();
                        int index = listKeys.indexOf(key);
                        if (index != -1) {
                            orderHeaderArrayList.set(index, new ArrayListOrderHeader(mOrderNumber + "", mOrderStatus, mOrderDate, mOrderItemsCount, mOrdertotal));
                            arrayAdapterOrderHeader.notifyDataSetChanged();
                        }

                    }
                }else if (status.equals("3")&& dataSnapshot.child("UserID").getValue().equals(mAuth.getCurrentUser().getUid())){


                        dataSnapshot.getChildren().iterator();
                        String mOrderStatus = dataSnapshot.child("Status").getValue().toString();
                        String mOrderDate = dataSnapshot.child("Date").getValue().toString();
                        String mOrderNumber = dataSnapshot.getKey();
                        String mOrderItemsCount = dataSnapshot.child("Items").getChildrenCount()+"";
                        String mOrdertotal = dataSnapshot.child("OrderTotal").getValue().toString();


                        key = dataSnapshot.getKey();
                        int index = listKeys.indexOf(key);
                        if(index != -1){
                            orderHeaderArrayList.remove(index);
                            listKeys.remove(index);
                            arrayAdapterOrderHeader.notifyDataSetChanged();
                        }

                }
            }

            // Deletions are not handled, so an order removed from the database stays listed until
            // the view is rebuilt.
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


                // Row values are read through the adapter at the tapped position; the status is
                // passed as its raw code, which OrderDetailsUser turns into a label.
                String onItemOrderNumber = String.valueOf(arrayAdapterOrderHeader.getItem(position).getmOrderNumber());
                String onItemOrderDate = String.valueOf(arrayAdapterOrderHeader.getItem(position).getmOrderDate());
                String onItemOrderStatus = String.valueOf(arrayAdapterOrderHeader.getItem(position).getmOrderStatus());
                String onItemOrderTotal = String.valueOf(arrayAdapterOrderHeader.getItem(position).getmOrderTotal());
                Log.v("data snap", "Category id" + onItemOrderNumber);
                Intent intent = new Intent(getContext(), OrderDetailsUser.class);
                // OrderDetailsUser hands this name to Class.forName when building its parent
                // Intent for Up navigation.
                intent.putExtra("ParentClassSource", "com.melvorio.cafeteria.Order.TabOpenOrders");
                intent.putExtra("OrderID", onItemOrderNumber);
                intent.putExtra("OrderDate", onItemOrderDate);
                intent.putExtra("OrderStatus", onItemOrderStatus);
                intent.putExtra("OrderTotal", onItemOrderTotal);
                startActivity(intent);
            }
        });




    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        arrayAdapterOrderHeader.boundRows.release();
        // Detaches from the same Orders reference the listener was added to, so no callbacks reach
        // the lists of a destroyed view.
        myRef.removeEventListener(openListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment takes part in the host's options menu.
        setHasOptionsMenu(true);
    }
}
