/*
 * Lists the signed-in user's orders with status 3 or 4 from the cafe's Orders node for a date
 * range, which starts as today. onCreateView sets up the list and calls listOrders, which attaches
 * one child listener that checks each order's date (through inRange), status and UserID. Each
 * matching order becomes a row, and its key is appended to listKeys in the same order. The filter
 * button empties the list and opens the dialog from mfilter; its pickers write from/to through the
 * shared myCalendar, and OK calls listOrders again, which swaps the listener. Tapping a row opens
 * OrderDetailsUser, and onDestroyView detaches the listener.
 */
package com.melvorio.cafeteria.Order;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TabOrderHistory extends Fragment {

    private static final String TAG = "TabOrderHistory";
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    /**
     * Replaced in onCreateView by the cafe's Orders node; the history listener is added to and
     * removed from that reference.
     */
    private DatabaseReference myRef = database.getReference();
    private String key;
    private ArrayAdapterOrderHeader arrayAdapterOrderHeader;
    private ListView listView;

    private ArrayList<ArrayListOrderHeader> orderHeaderArrayList;

    /**
     * Order keys, appended right after their rows, so a key's index here is the index of its row
     * in orderHeaderArrayList; onChildChanged depends on this.
     */
    private ArrayList<String> listKeys;

    private String getReferance;

    /**
     * Shared by both pickers: whichever date was set last becomes the starting date of the next
     * picker opened.
     */
    private Calendar myCalendar = Calendar.getInstance();
    private DatePickerDialog.OnDateSetListener Fromdate_picker;
    private DatePickerDialog.OnDateSetListener Todate_picker;

    private TextView Fromdate;
    private TextView todate;

    public AlertDialog alertDetails;
    /**
     * Range bounds in the stored Date pattern; both start as today, are changed by the pickers and
     * are passed to listOrders when OK is pressed.
     */
    private String from,to;
    /**
     * The one live child listener; it is null only before the first listOrders call.
     */
    private ChildEventListener historyListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.taborderhistory, container, false);

        // The cafe name saved at login picks the database subtree, and every order sits under its
        // Orders child.
        getReferance = LoginActivity.getDefaults("CafeName", getContext());
        myRef = database.getReference().child(getReferance).child("Orders");

        orderHeaderArrayList = new ArrayList<>();

        listKeys = new ArrayList<>();

        arrayAdapterOrderHeader = new ArrayAdapterOrderHeader(getContext(), orderHeaderArrayList);

        listView = view.findViewById(R.id.OrderHistoryListView);
        listView.setAdapter(arrayAdapterOrderHeader);


        //Current Date
        Log.v("StartAt","Endat"+from+to);
        // Orders' Date is written with this pattern. Locale.US keeps month abbreviations in English
        // on any device language, so the same day always gives the same string.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        // Formats today as a two-digit day, an English three-letter month and a four-digit year,
        // the same shape inRange parses.
        String s = sdf.format(new Date());
        from=s;
        to=s;
        //inbuild Query for today's Records.
        listOrders(s,s);

        //Filter dialog
        Button filter=view.findViewById(R.id.filter);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty the displayed rows and their keys before the filter dialog runs a new query
                // that adds its own rows.
                arrayAdapterOrderHeader.clear();
                // The keys are cleared with the rows so the two lists stay aligned by index.
                listKeys.clear();
                arrayAdapterOrderHeader.notifyDataSetChanged();
                // Only builds and shows the dialog; the list stays empty until OK runs the new
                // query.
                mfilter();
            }
        });



        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the listener stops callbacks from adding rows to an adapter whose view is
        // gone.
        arrayAdapterOrderHeader.boundRows.release();
        myRef.removeEventListener(historyListener);
    }

    /**
     * Writes the picked day both to the label and to from, in the pattern inRange parses.
     */
    private void updateFromLabel() {
        String myFormat = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        Fromdate.setText(sdf.format(myCalendar.getTime()));
        from=sdf.format(myCalendar.getTime());
    }
    /**
     * Same as updateFromLabel, for the end of the range.
     */
    private void updateToLabel() {
        String myFormat = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        todate.setText(sdf.format(myCalendar.getTime()));
        to=sdf.format(myCalendar.getTime());
    }
    /** True when the order's Date lies from fd through td, both included, compared as dates. */
    private boolean inRange(DataSnapshot dataSnapshot, String fd, String td) {
        // Parsing compares real dates, not strings: as strings "31-Jan" sorts after "01-Feb"
        // because '3' > '0', but as dates it comes first.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        try {
            // A missing Date becomes the string "null", which fails to parse and returns false, so
            // that order is skipped.
            Date date = sdf.parse(String.valueOf(dataSnapshot.child("Date").getValue()));
            // Both ends are inclusive; if fd is later than td, no order can match.
            return !date.before(sdf.parse(fd)) && !date.after(sdf.parse(td));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Lists the orders from fd through td; the listener of the range shown before is removed, and
     * the rows it added while the filter dialog was open go with it.
     */
    private void listOrders(final String fd, final String td)
    {
        // On the first call, from onCreateView, nothing is listening yet, so nothing is removed or
        // cleared.
        if (historyListener != null) {
            myRef.removeEventListener(historyListener);
            arrayAdapterOrderHeader.clear();
            listKeys.clear();
        }
        // The listener first gets onChildAdded for every existing order and then for each new one;
        // the whole Orders node is read, and the range, status and user are filtered on the
        // client.
        historyListener = myRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // fd and td are captured, so each listener keeps the range it was created for.
                if (!inRange(dataSnapshot, fd, td)) return;
                String getstatus = (String) dataSnapshot.child("Status").getValue();
                // Only orders with status 3 or 4 reach the list; all others are ignored.
                if (getstatus.equals("3") || getstatus.equals("4")) {
                    // Keeps only orders whose UserID equals the signed-in user's uid.
                    if (dataSnapshot.child("UserID").getValue().equals(mAuth.getCurrentUser().getUid())) {

                        String orderstatus = (String) dataSnapshot.child("Status").getValue();
                        String orderdate = (String) dataSnapshot.child("Date").getValue();
                        String ordernumber = dataSnapshot.getKey();
                        // The item count is the number of children under Items, turned into text
                        // for the row.
                        String numberofitems = String.valueOf(dataSnapshot.child("Items").getChildrenCount());
                        String ordertotal = dataSnapshot.child("OrderTotal").getValue().toString();

                        Log.v("data snap", "datatype Status: " + orderstatus + " ordernumber: " + ordernumber + " Date: " + orderdate + " Number of items inside the order   " + numberofitems + " Ordertotal :" + ordertotal);

                        orderHeaderArrayList.add(new ArrayListOrderHeader(ordernumber, orderstatus, orderdate, numberofitems, ordertotal));
                        arrayAdapterOrderHeader.notifyDataSetChanged();

                        // Appended after the row, so this key's index matches that row's position.
                        listKeys.add(ordernumber);
                    }
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                if (!inRange(dataSnapshot, fd, td)) return;
                // Status 3 appends a new row; status 4 replaces the row that already has this key;
                // any other status changes nothing.
                String getstatus = dataSnapshot.child("Status").getValue().toString();

                if (getstatus.equals("3") && dataSnapshot.child("UserID").getValue().equals(mAuth.getCurrentUser().getUid())) {

                    dataSnapshot.getChildren().iterator();

                    String orderstatus = (String) dataSnapshot.child("Status").getValue();
                    String orderdate = (String) dataSnapshot.child("Date").getValue();
                    String ordernumber = dataSnapshot.getKey();
                    String numberofitems = String.valueOf(dataSnapshot.child("Items").getChildrenCount());
                    String ordertotal = dataSnapshot.child("OrderTotal").getValue().toString();

                    orderHeaderArrayList.add(new ArrayListOrderHeader(ordernumber, orderstatus, orderdate, numberofitems, ordertotal));
                    arrayAdapterOrderHeader.notifyDataSetChanged();

                    listKeys.add(ordernumber);

                } else if (getstatus.equals("4") && dataSnapshot.child("UserID").getValue().equals(mAuth.getCurrentUser().getUid())) {

                    dataSnapshot.getChildren().iterator();

                    String orderstatus = (String) dataSnapshot.child("Status").getValue();
                    String orderdate = (String) dataSnapshot.child("Date").getValue();
                    String ordernumber = dataSnapshot.getKey();
                    String numberofitems = String.valueOf(dataSnapshot.child("Items").getChildrenCount());
                    String ordertotal = dataSnapshot.child("OrderTotal").getValue().toString();

                    key = dataSnapshot.getKey();

                    // Relies on listKeys and the rows sharing indexes; a key that was never listed
                    // gives -1, and the change is dropped.
                    int index = listKeys.indexOf(key);

                    if (index != -1) {
                        orderHeaderArrayList.set(index, new ArrayListOrderHeader(ordernumber, orderstatus, orderdate, numberofitems, ordertotal));
                        arrayAdapterOrderHeader.notifyDataSetChanged();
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


        //add a clicklistener to Order History List Items
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i is the tapped row; its fields are read back from the adapter's item.
                String ordernumber = String.valueOf(arrayAdapterOrderHeader.getItem(i).getmOrderNumber());
                String orderDate = String.valueOf(arrayAdapterOrderHeader.getItem(i).getmOrderDate());
                String orderstatus = String.valueOf(arrayAdapterOrderHeader.getItem(i).getmOrderStatus());
                String ordertotal = String.valueOf(arrayAdapterOrderHeader.getItem(i).getmOrderTotal());

                Intent i1 = new Intent(getContext(), OrderDetailsUser.class);
                // The fully qualified name of this class is sent as the source of the details
                // screen.
                i1.putExtra("ParentClassSource", "com.melvorio.cafeteria.Order.TabOrderHistory");
                i1.putExtra("OrderID", (ordernumber));
                i1.putExtra("OrderDate", (orderDate));
                i1.putExtra("OrderStatus", (orderstatus));
                i1.putExtra("OrderTotal", (ordertotal));
                startActivity(i1);
            }
        });


    }

    /**
     * A new dialog and new date listeners are built on each press; they write the shared fields
     * Fromdate, todate, from and to.
     */
    private void mfilter() {

        Fromdate_picker = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months start at zero, as Calendar expects; the time of day stays as
                // it was but is lost when only the day is formatted.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFromLabel();

            }
        };
        Todate_picker = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateToLabel();

            }
        };

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View views = inflater.inflate(R.layout.prompt_date_orderhistroy, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog is created from the builder first, and its background, cancel rule and
        // content view are set on it before show.
        alertDetails = builder.create();
        alertDetails.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancellable, so OK is the only way to close it.
        alertDetails.setCancelable(false);

        alertDetails.setView(views);
        alertDetails.setView(views);


        // These fields now point at this dialog's labels, which the update methods write into.
        Fromdate =views.findViewById(R.id.fromdate);
        todate =views.findViewById(R.id.todate);

        Button Ok = views.findViewById(R.id.okBtn);



        Fromdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getContext(),Fromdate_picker,myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        todate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens at myCalendar's date, which may be the From date just picked.
                new DatePickerDialog(getContext(),Todate_picker,myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        Ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both views were just found, so this is true; a date not picked keeps its last
                // value, today at first.
                if(Fromdate!=null&&todate!=null){
                    listOrders(from,to);
                    // Closes the dialog once the new range's listener is in place.
                    alertDetails.cancel();
                }
            }
        });



        alertDetails.show();

    }



}
