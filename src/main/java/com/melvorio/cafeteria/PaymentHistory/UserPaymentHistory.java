/*
 * Lists the signed-in customer's payments for the current cafe and opens an invoice for a tapped
 * one. onViewCreated finds the cafe name and points one reference at that cafe's Payments node and
 * another at the customer's own Users entry, attaching a listener to each. Payment records whose
 * CustomerID matches the signed-in uid are appended to the list behind the ListView adapter. On a
 * tap, the row's fields and the customer's name, email, mobile and location cached by the user
 * listener become extras for UserInvoice. onDestroyView detaches both listeners, and the next
 * onViewCreated attaches them again.
 */
package com.melvorio.cafeteria.PaymentHistory;

import android.content.Intent;
import android.os.Bundle;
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
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterPaymentHistory;
import com.melvorio.cafeteria.ArrayLists.ArrayListPaymentHistory;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

public class UserPaymentHistory extends Fragment {
    private static final String TAG = "UserPaymentHistory";
    /**
     * Scratch fields, overwritten for each matching payment just before being copied into a new
     * row; userLocation instead holds the location from the customer's user record.
     */
    private String mPaymentID,mPaymentDate,mPaymentNet,mPaymentTax,mPaymentExtraCharges,mPaymenttotal,mPaymentCashierName,mOrderNumbers,userLocation;
    private ArrayAdapterPaymentHistory arrayAdapterPaymentHistory;
    private ArrayList<ArrayListPaymentHistory> arrayListPaymentHistories;
    FirebaseDatabase database=FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth=FirebaseAuth.getInstance();
    private Intent intent;
    /**
     * Both references start at the database root and are narrowed to the cafe's paths only in
     * onViewCreated, so that method must run before onDestroyView removes listeners from them.
     */
    private DatabaseReference PaymentsRef=database.getReference();
    private DatabaseReference UserRef=database.getReference();
    private String UserName,UserEmail,UserMobile;
    private String getReferance;
    /**
     * Kept so onDestroyView can detach exactly the listeners that onViewCreated attached.
     */
    private ValueEventListener UserListener;
    private ChildEventListener PaymentsListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_userpaymenthistory,container,false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cafe name is the top-level path segment under which both this cafe's Payments and
        // its Users are stored.
        getReferance = LoginActivity.getDefaults("CafeName", getContext());
        PaymentsRef=database.getReference().child(getReferance).child("Payments");
        // Requires a signed-in user, since a null from getCurrentUser() would throw here and again
        // in the payment filter.
        UserRef=database.getReference().child(getReferance).child("Users").child(mAuth.getCurrentUser().getUid());
        // A fresh list on each view creation, so a recreated view starts empty instead of keeping
        // rows from the previous one.
        arrayListPaymentHistories=new ArrayList<>();
        arrayAdapterPaymentHistory=new ArrayAdapterPaymentHistory(getContext(),arrayListPaymentHistories);
        ListView listView=(ListView)getView().findViewById(R.id.PaymentListView);
        listView.setAdapter(arrayAdapterPaymentHistory);


        // Fires once with the current user record and again on each change, keeping the cached
        // contact fields current for the click handler; if any of the four children is absent,
        // toString() on the null value throws.
        UserListener = UserRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                UserName=snapshot.child("Name").getValue().toString();
                UserEmail=snapshot.child("Email").getValue().toString();
                UserMobile=snapshot.child("Mobile").getValue().toString();
                userLocation=snapshot.child("Location").getValue().toString();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Called once for each existing payment and then for each one added later, so the cafe's
        // whole Payments node is read and filtered here on the device by CustomerID.
        PaymentsListener = PaymentsRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Each payment must have a CustomerID, and matching ones must carry all seven
                // fields read below, or getValue() returns null and toString() throws.
                if (snapshot.child("CustomerID").getValue().toString().equals(mAuth.getCurrentUser().getUid())) {
                    mPaymentDate = snapshot.child("Date").getValue().toString();
                        // The record's key, not a stored field, serves as the payment ID that
                        // later becomes the invoice number.
                        mPaymentID = snapshot.getKey();
                        mPaymenttotal = snapshot.child("Gross").getValue().toString();
                        mPaymentNet = snapshot.child("Net").getValue().toString();
                        mPaymentTax = snapshot.child("Tax").getValue().toString();
                        mPaymentExtraCharges = snapshot.child("ServiceCharge").getValue().toString();
                        mPaymentCashierName = snapshot.child("CashierName").getValue().toString();
                        mOrderNumbers = snapshot.child("OrderNumbers").getValue().toString();

                        // Rows are appended in the order the listener delivers them; the empty
                        // callbacks below leave existing rows unchanged when a payment is edited,
                        // moved or deleted.
                        arrayListPaymentHistories.add(new ArrayListPaymentHistory(mPaymentID, mPaymentDate, mOrderNumbers, mPaymentNet, mPaymentTax, mPaymentExtraCharges, mPaymenttotal, mPaymentCashierName));
                        arrayAdapterPaymentHistory.notifyDataSetChanged();
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Reads the tapped row's fields back from the adapter and sends them, with the cached
        // customer details, as string extras to UserInvoice; if the user record has not arrived
        // yet, the customer extras are null.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String mInvoiceNumber=String.valueOf(arrayAdapterPaymentHistory.getItem(position).getmPaymentID());
                String mInvoicedate=String.valueOf(arrayAdapterPaymentHistory.getItem(position).getmPaymentDate());
                String mOrderNumbers=String.valueOf(arrayAdapterPaymentHistory.getItem(position).getmOrderNumbers());
                String mNet=String.valueOf(arrayAdapterPaymentHistory.getItem(position).getmPaymentNet());
                String mTax=String.valueOf(arrayAdapterPaymentHistory.getItem(position).getmPaymentTax());
                String mServiceCharge=String.valueOf(arrayAdapterPaymentHistory.getItem(position).getmPaymentExtraCharges());
                String mGross=String.valueOf(arrayAdapterPaymentHistory.getItem(position).getmPaymenttotal());
                String mCashierName=String.valueOf(arrayAdapterPaymentHistory.getItem(position).getmPaymentCashierName());

                intent=new Intent(getContext(),UserInvoice.class);
                // Identifies this fragment as the screen that opened the invoice.
                intent.putExtra("ParentClassSource","com.melvorio.cafeteria.PaymentHistory.UserPaymentHistory");
                intent.putExtra("CafeName",getReferance);
                intent.putExtra("InvoiceNumber",mInvoiceNumber);
                intent.putExtra("OrderNumbers",mOrderNumbers);
                intent.putExtra("Net",mNet);
                intent.putExtra("Tax",mTax);
                intent.putExtra("ServiceCharge",mServiceCharge);
                intent.putExtra("Gross",mGross);
                intent.putExtra("CashierName",mCashierName);
                intent.putExtra("InvoiceFor",UserName);
                intent.putExtra("InvoiceDate",mInvoicedate);
                intent.putExtra("mUserEmail",UserEmail);
                intent.putExtra("mUserMobile",UserMobile);
                intent.putExtra("mUserLocation",userLocation);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        arrayAdapterPaymentHistory.boundRows.release();
        // Detaching both listeners stops callbacks into a fragment whose view is gone;
        // onViewCreated attaches new ones.
        UserRef.removeEventListener(UserListener);
        PaymentsRef.removeEventListener(PaymentsListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The retained instance outlives configuration changes, but its view is still recreated.
        // onViewCreated then runs again, rebuilding the list and attaching anew the listeners that
        // onDestroyView removed.
        setRetainInstance(true);
    }
}
