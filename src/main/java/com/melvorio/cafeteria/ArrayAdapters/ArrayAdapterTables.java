/*
 * Lists the cafe's tables and marks each row with one of two icons, depending on whether that
 * table has an open order. For every row drawn, getView builds a query on the cafe's Orders node
 * ordered by key and hands a ChildEventListener to boundRows for that row view. The listener
 * compares each order's TableID with the row's table ID and reads the order's numeric Status.
 * Matching orders with Status 3 or lower that have items show the second icon, and Status 4 or
 * higher switches back to the first. The callbacks run later on database events and update the two
 * ImageViews captured from the row.
 */
package com.melvorio.cafeteria.ArrayAdapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvorio.cafeteria.ArrayLists.ArrayListTables;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

public class ArrayAdapterTables extends ArrayAdapter<ArrayListTables> {
    /**
     * One instance, created with the adapter, serves every row that getView draws.
     */
    public final RowListeners.Rows boundRows = new RowListeners.Rows();

    public ArrayAdapterTables(Context context, ArrayList<ArrayListTables> Tables) {
        super(context, 0, Tables);
    }

    /**
     * Rebuilt on each getView from the current cafe key; a row's listener is attached to the query
     * built from it at that moment.
     */
    private DatabaseReference TableRef ;
    FirebaseDatabase database ;
    String getReferance ;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItemView = convertView;
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_tables, parent, false);
        }
        database = FirebaseDatabase.getInstance();
        // For a cafe key X the orders are read from X/Orders. Every order under that node reaches
        // every row's listener, and each row filters by its own table ID.
        getReferance = LoginActivity.getDefaults("CafeName",getContext());
        final ArrayListTables currentItem = getItem(position);
        TextView TableName = listItemView.findViewById(R.id.CategoryNamelist);
        TableName.setText(currentItem.getmName());
        TableRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Orders");

        // Two icons for the same spot: TableItemsCount for a free table and TableItemsCount2 for a
        // table with a pending order. Each update sets one to VISIBLE and the other to GONE.
        final ImageView TableItemsCount =listItemView.findViewById(R.id.TableItemsCount);
        final ImageView TableItemsCount2 =listItemView.findViewById(R.id.TableItemsCount2);
        // Each bind attaches a new listener in place of the one the row kept for its last table,
        // and the row starts free. onChildAdded first fires once for every existing order and then
        // for each new one, so the row's icons follow the current orders.
        TableItemsCount.setVisibility(View.VISIBLE);
        TableItemsCount2.setVisibility(View.GONE);
        boundRows.of(listItemView).keep(TableRef .orderByKey(), new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // A missing TableID or Status makes getValue() return null, and the toString call
                // then throws NullPointerException. That exception is caught, so the order is
                // skipped and the icons stay as they were.
                try{

                    if(currentItem.getmTableID().equals(dataSnapshot.child("TableID").getValue().toString())){
                        // Example: an order whose TableID equals the row's ID, with Status "2" and
                        // two Items entries, makes the loop run twice, each time hiding the first
                        // icon and showing the second. An order with no Items entries leaves the
                        // icons unchanged because the loop body never runs.
                        if(Integer.valueOf(dataSnapshot.child("Status").getValue().toString())<=3) {
                            for (DataSnapshot data : dataSnapshot.child("Items").getChildren()) {
                                // Logs the item count under a tag that includes the table ID, once
                                // per item in the loop.
                                Log.v("iam here" + currentItem.getmTableID(), String.valueOf(dataSnapshot.child("Items").getChildrenCount()));

                                // This counts the children of the whole order snapshot, not of
                                // Items.
                                if (dataSnapshot.getChildrenCount() > 0) {

                                    TableItemsCount.setVisibility(View.GONE);
                                    TableItemsCount2.setVisibility(View.VISIBLE);
                                } else {

                                    TableItemsCount.setVisibility(View.VISIBLE);
                                    TableItemsCount2.setVisibility(View.GONE);
                                }

                            }
                        }
                    }
                }
                catch (NullPointerException ignored)
                {
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                try{
                    // An update to a matching order is re-evaluated. Status 3 or lower with items
                    // shows the second icon, and the else-if branch handles an order at Status 4
                    // or higher.
                    if(currentItem.getmTableID().equals(dataSnapshot.child("TableID").getValue().toString())
                            && Integer.valueOf(dataSnapshot.child("Status").getValue().toString())<=3) {
                            for (DataSnapshot data : dataSnapshot.child("Items").getChildren()) {
                                Log.v("iam here" + currentItem.getmTableID(), String.valueOf(dataSnapshot.child("Items").getChildrenCount()));

                                if (dataSnapshot.getChildrenCount() > 0) {

                                    TableItemsCount.setVisibility(View.GONE);
                                    TableItemsCount2.setVisibility(View.VISIBLE);
                                } else {

                                    TableItemsCount.setVisibility(View.VISIBLE);
                                    TableItemsCount2.setVisibility(View.GONE);
                                }

                            }
                    }else if( dataSnapshot.child("TableID").getValue().toString().equals(currentItem.getmTableID())
                            && Integer.valueOf(dataSnapshot.child("Status").getValue().toString())>=4)
                    {


                            for (DataSnapshot data : dataSnapshot.child("Items").getChildren()) {
                                Log.v("iam here" + currentItem.getmTableID(), String.valueOf(dataSnapshot.child("Items").getChildrenCount()));

                                TableItemsCount.setVisibility(View.VISIBLE);
                                TableItemsCount2.setVisibility(View.GONE);


                            }

                    }
                }
                catch (NullPointerException ignored)
                {
                }

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                try{
                    // Removal applies the same Status tests to the snapshot of the removed order,
                    // so the icons follow the status that order had.
                    if(currentItem.getmTableID().equals(dataSnapshot.child("TableID").getValue().toString())
                            && Integer.valueOf(dataSnapshot.child("Status").getValue().toString())<=3) {
                            for (DataSnapshot data : dataSnapshot.child("Items").getChildren()) {
                                Log.v("iam here" + currentItem.getmTableID(), String.valueOf(dataSnapshot.child("Items").getChildrenCount()));

                                if (dataSnapshot.getChildrenCount() > 0) {

                                    TableItemsCount.setVisibility(View.GONE);
                                    TableItemsCount2.setVisibility(View.VISIBLE);
                                } else {

                                    TableItemsCount.setVisibility(View.VISIBLE);
                                    TableItemsCount2.setVisibility(View.GONE);
                                }

                            }
                    }else if( dataSnapshot.child("TableID").getValue().toString().equals(currentItem.getmTableID())
                            && Integer.valueOf(dataSnapshot.child("Status").getValue().toString())>=4)
                    {


                            for (DataSnapshot data : dataSnapshot.child("Items").getChildren()) {
                                Log.v("iam here" + currentItem.getmTableID(), String.valueOf(dataSnapshot.child("Items").getChildrenCount()));

                                TableItemsCount.setVisibility(View.VISIBLE);
                                TableItemsCount2.setVisibility(View.GONE);


                            }

                    }
                }
                catch (NullPointerException ignored)
                {
                }

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                try{
                    // Same checks as onChildChanged, applied when an order's position in the key
                    // ordering changes.
                    if(currentItem.getmTableID().equals(dataSnapshot.child("TableID").getValue().toString())
                            && Integer.valueOf(dataSnapshot.child("Status").getValue().toString())<=3) {
                            for (DataSnapshot data : dataSnapshot.child("Items").getChildren()) {
                                Log.v("iam here" + currentItem.getmTableID(), String.valueOf(dataSnapshot.child("Items").getChildrenCount()));

                                if (dataSnapshot.getChildrenCount() > 0) {

                                    TableItemsCount.setVisibility(View.GONE);
                                    TableItemsCount2.setVisibility(View.VISIBLE);
                                } else {

                                    TableItemsCount.setVisibility(View.VISIBLE);
                                    TableItemsCount2.setVisibility(View.GONE);
                                }

                            }
                    }else if( dataSnapshot.child("TableID").getValue().toString().equals(currentItem.getmTableID())
                            && Integer.valueOf(dataSnapshot.child("Status").getValue().toString())>=4)
                    {


                            for (DataSnapshot data : dataSnapshot.child("Items").getChildren()) {
                                Log.v("iam here" + currentItem.getmTableID(), String.valueOf(dataSnapshot.child("Items").getChildrenCount()));

                                TableItemsCount.setVisibility(View.VISIBLE);
                                TableItemsCount2.setVisibility(View.GONE);


                            }

                    }
                }
                catch (NullPointerException ignored)
                {
                }

            }

            // Database errors are not reported, and the icons keep their last state.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        return listItemView;
    }


}
