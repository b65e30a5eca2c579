/*
 * Lists one customer's delivered orders (Status "3") and takes payment for them. The customer
 * arrives in intent extras; an orderByKey listener on <cafe>/Orders keeps that UserID's Status "3"
 * orders in three lists sharing an index: adapter rows, listPrice and listKeys. Value listeners
 * hold the Tax and ServiceCharge percents, currency symbol and cashier name in fields, and sum(),
 * tax() and charges() derive the totals from listPrice with them. Paying takes a number from
 * DocNumbers/PaymentSequence, writes a Payments record, marks the orders Status "4" and opens
 * CustomerInvoice; onDestroy removes the listeners onCreate added.
 */
package com.melvorio.cafeteria.Cashier;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterPaymentDetails;
import com.melvorio.cafeteria.ArrayLists.ArrayListPaymentDetails;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class CashierPerUserDetails extends AppCompatActivity  {
    private static final String MY_FRAGMENT_TAG = "CashierPerUserDetails";
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference PaymentRef = database.getReference();
    private FirebaseAuth mAuth =  FirebaseAuth.getInstance();
    private DatabaseReference CashierUserRef = database.getReference();
    private TextView Cashierperuserdetails_username,Cashierperuserdetails_Total,ServiceChargeTotal,TaxTotal,NoOrders,TaxPercent,ChargesPercent;
    private String UserName;
    private String UserEmail;
    private String UserMobile;
    private String userLocation;
    private String Userkey;
    private ListView expandedListView;
    private ArrayAdapterPaymentDetails arrayAdapterPaymentDetails;
    private ArrayList<ArrayListPaymentDetails> arrayListPaymentDetails;

    private ArrayList<Double> listPrice;
    private ArrayList<String> listKeys;
    private Intent i;
    private String getReferance;
    private Locale locale=null;

    /**
     * Whole percentages read from ExtraCharges; they stay 0 until read, so tax() and charges()
     * return 0 before the first value arrives.
     */
    private int Tax,Charges;

    private DatabaseReference ExtraRef;
    /**
     * Each listener is kept so onDestroy can detach it from the same path it was added on.
     */
    private ValueEventListener ExtraChargesListener,CashierUserListener,TaxListener,CurrencySymbolListener,PaymentCounterListener;
    private ChildEventListener OrdersListener;
    private Query OrdersQuery;
    private DatabaseReference ExtraChargesRef=database.getReference();
    private DatabaseReference OrdersRef,PaymentCounter;
    private String Counter,CashierAgentName,CashierAgentId;
    public String XCurrencySymbol=" ";
    private LinearLayout ContainerTax,ContainerServiceCharge;

    private AlertDialog alertD;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate so the layout is inflated with it. If
        // getDefaults returns null, SetAppLocale throws NullPointerException on toLowerCase, and
        // the catch keeps the current locale.
        try {
            String lang = LoginActivity.getDefaults("UserLang", this);
            SetAppLocale(lang);
        }catch (NullPointerException e)
        {

        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier_per_user_details);
        LayoutInflater factory = LayoutInflater.from(this);
        // The loading dialog cannot be cancelled by the user; the payment callbacks cancel it on
        // each way out, whether error or success.
        final View DialogView = factory.inflate(R.layout.prompt_loading, null);
        AlertDialog.Builder alert= new AlertDialog.Builder(this);
        alertD = alert.create();
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertD.setCancelable(false);
        alertD.setView(DialogView);

        getReferance = LoginActivity.getDefaults("CafeName", this);
        setTitle(getReferance + " Payments");

        // Needs a signed-in user, since getCurrentUser() is dereferenced; the uid is stored with
        // each payment as CasherID.
        CashierAgentId= mAuth.getCurrentUser().getUid();
        CashierUserRef =FirebaseDatabase.getInstance().getReference().child(getReferance).child("Users").child(CashierAgentId);
        ExtraRef=FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        TaxTotal=findViewById(R.id.Cashierperuserdetails_Tax);
        ServiceChargeTotal=findViewById(R.id.Cashierperuserdetails_ServiceCharge);
        TaxPercent=findViewById(R.id.Cashierperuserdetails_TaxPercent);
        ChargesPercent=findViewById(R.id.Cashierperuserdetails_ServiceChargePercent);
        NoOrders=findViewById(R.id.Cashierperuserdetails_NoOrders);
        ContainerTax=findViewById(R.id.Cashierperuserdetails_TaxContainer);
        ContainerServiceCharge=findViewById(R.id.Cashierperuserdetails_ServiceChargeContainer);

        // Caches the signed-in cashier's Name, which goes into the payment record and the invoice
        // as CashierName.
        CashierUserListener = CashierUserRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                CashierAgentName=dataSnapshot.child("Name").getValue().toString();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Tax must be a whole number: Integer.valueOf rejects text such as "7.5" with
        // NumberFormatException. Zero hides the tax row; otherwise the row and total are refreshed
        // for the orders already listed. Example: prices 10 and 20 with Tax 5 give tax() = (50 +
        // 100) / 100 = 1.5.
        TaxListener = ExtraRef.child("Tax").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                Tax=Integer.valueOf(dataSnapshot.getValue().toString());
                if(Tax==0){
                    ContainerTax.setVisibility(View.GONE);
                }
                else {

                    TaxTotal.setText(String.valueOf(tax()));
                    TaxPercent.setText(Tax + "%");
                    Cashierperuserdetails_Total.setText(String.valueOf( Math.abs(sum() + tax() + charges())));
                    Log.v("tax", "tax" + Tax);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // This reads ExtraCharges/CurrencySymbol. If that is absent, the symbol keeps its default
        // of a single space.
        CurrencySymbolListener = ExtraRef.child("CurrencySymbol").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                try {
                    XCurrencySymbol = dataSnapshot.getValue().toString();
                }
                catch (NullPointerException e)
                {

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });




        // Attached to the whole ExtraCharges node, so it fires again when Tax or CurrencySymbol
        // change as well and rereads ServiceCharge each time; ServiceCharge must be present and a
        // whole number.
        ExtraChargesListener = ExtraRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Charges=Integer.valueOf(dataSnapshot.child("ServiceCharge").getValue().toString());
                if(Charges==0){
                    ContainerServiceCharge.setVisibility(View.GONE);
                }
                else {
                    ServiceChargeTotal.setText(String.valueOf(charges()));
                    ChargesPercent.setText(Charges + "%");
                    Cashierperuserdetails_Total.setText(String.valueOf(sum() + tax() + charges()));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });



        Cashierperuserdetails_username=findViewById(R.id.Cashierperuserdetails_username);
        Cashierperuserdetails_Total=findViewById(R.id.Cashierperuserdetails_Total);
        expandedListView=findViewById(R.id.Cashierperuserdetails_listView);
        arrayListPaymentDetails=new ArrayList<>();
        arrayAdapterPaymentDetails=new ArrayAdapterPaymentDetails(getApplicationContext(),arrayListPaymentDetails);
        expandedListView.setAdapter( arrayAdapterPaymentDetails);

        // The list was just created and is empty, so the page opens on the NoOrders message until
        // onChildAdded lists an order.
        if (arrayAdapterPaymentDetails.isEmpty()) {
            expandedListView.setVisibility(View.GONE);
            NoOrders.setVisibility(View.VISIBLE);
        } else {
            expandedListView.setVisibility(View.VISIBLE);
            NoOrders.setVisibility(View.GONE);
        }



        listPrice=new ArrayList<>();
        listKeys=new ArrayList<>();


        // Extras set by Cashier's item click; Userkey decides which orders belong on this page.
        UserName=getIntent().getStringExtra("mUserName");
        Userkey=getIntent().getStringExtra("mUserKey");
        UserEmail=getIntent().getStringExtra("mUserEmail");
        UserMobile=getIntent().getStringExtra("mUserMobile");
        userLocation=getIntent().getStringExtra("mUserLocation");
        Cashierperuserdetails_username.setText(UserName);



        // PaymentSequence holds the next invoice number. A payment takes it in a transaction and uses
        // it both as the payment key and as each order's InvoiceNo.
        PaymentCounter = database.getReference().child(getReferance).child("DocNumbers");
        // Counter mirrors PaymentSequence; the number a payment uses comes from the transaction,
        // not from this field.
        PaymentCounterListener = PaymentCounter.addValueEventListener(new ValueEventListener() {


            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Counter = dataSnapshot.child("PaymentSequence").getValue().toString();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        OrdersRef =FirebaseDatabase.getInstance().getReference().child(getReferance).child("Orders");

        PaymentRef =FirebaseDatabase.getInstance().getReference().child(getReferance).child("Payments");

        // orderByKey delivers every order of the cafe; choosing this customer's orders happens in
        // onChildAdded.
        OrdersQuery = OrdersRef.orderByKey();
        OrdersListener = OrdersQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Each order must hold Status and UserID, and a kept one OrderTotal and Date,
                // since each getValue() is dereferenced; OrderTotal must also parse with
                // Double.valueOf.
                String Status=dataSnapshot.child("Status").getValue().toString();
                String UserID=dataSnapshot.child("UserID").getValue().toString();

                // Status "3" marks an order as due here; a payment writes "4", so paid orders are
                // not listed again.
                if(UserID.equals(Userkey) && Status.equals("3")) {
                    String price = dataSnapshot.child("OrderTotal").getValue().toString();

                    String Key = String.valueOf(dataSnapshot.getKey());
                    String Date = dataSnapshot.child("Date").getValue().toString();

                    Log.v("Paymentdetails", "payment" + Date + price + Key);
                    // The adapter add, listPrice and listKeys grow together here, keeping one
                    // shared index that onChildChanged uses to remove an order from all three.
                    arrayAdapterPaymentDetails.add(new ArrayListPaymentDetails(Status, price, Key, Date));

                    listPrice.add(Double.valueOf(price));

                    listKeys.add(Key);
                    // Totals are recomputed over all listed prices on each add. Example: prices 10
                    // and 20, Tax 5, Charges 10 give 30 + 1.5 + 3.0 = 34.5, followed by the
                    // currency symbol.
                    Cashierperuserdetails_Total.setText(String.valueOf(sum() + tax() + charges())+" "+XCurrencySymbol);
                    arrayAdapterPaymentDetails.notifyDataSetChanged();
                    TaxTotal.setText(String.valueOf(tax())+ " "+XCurrencySymbol);
                    ServiceChargeTotal.setText(String.valueOf(charges()) + " " + XCurrencySymbol);

                    NoOrders.setVisibility(View.GONE);
                    expandedListView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                // A listed order that changes (paying sets Status "4") leaves the page with its
                // amount; it is then added again as onChildAdded adds it if it is still this
                // user's and delivered. Other users' orders leave the page alone.
                int index = listKeys.indexOf(dataSnapshot.getKey());
                if (index != -1) {
                    arrayListPaymentDetails.remove(index);
                    listPrice.remove(index);
                    listKeys.remove(index);
                    arrayAdapterPaymentDetails.notifyDataSetChanged();
                    Cashierperuserdetails_Total.setText(String.valueOf(sum() + tax() + charges())+" "+XCurrencySymbol);
                    TaxTotal.setText(String.valueOf(tax())+ " "+XCurrencySymbol);
                    ServiceChargeTotal.setText(String.valueOf(charges()) + " " + XCurrencySymbol);
                    if (listKeys.isEmpty()) {
                        expandedListView.setVisibility(View.GONE);
                        NoOrders.setVisibility(View.VISIBLE);
                    }
                }
                onChildAdded(dataSnapshot, s);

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

    }
    /**
     * Applies the service-charge percent to each price and divides the total by 100 once, which
     * equals sum() * Charges / 100; Charges 10 over prices 10 and 20 gives 3.0.
     */
    private double charges(){
        double s = 0;
        for(int i = 0; i < listPrice.size();i++){
            double x = listPrice.get(i)*(Charges);
            s +=x;
        }
        return s/100;
    }
    /**
     * Plain total of listPrice, 0 when nothing is listed; tax() and charges() are percentages of
     * these same prices.
     */
    public double sum(){
        double s = 0;
        for(int i = 0; i < listPrice.size();i++){
            s += listPrice.get(i);
        }
        return s;
    }


    /**
     * Same scheme as charges() with the Tax percent.
     */
    public double tax() {
        double s = 0;
        for (int i = 0; i < listPrice.size(); i++) {
            double x = listPrice.get(i) * (Tax);
            s += x;
        }
        return s / 100;
    }

    /**
     * First the payment number is taken in a transaction that advances PaymentSequence, so two
     * cashiers paying at once get two numbers. Then the payment record is written under it, and once
     * it is stored each collected order is marked Status "4" with InvoiceNo set to that number.
     */
    public void Cashierperuserdetails_ProcessPayment(View view)
    {
        // An empty order list means nothing is due, so no number is taken and nothing is written.
        boolean valid=validateCashierData();
        if(!valid)
        {
            Toast.makeText( CashierPerUserDetails.this, "No Due Payment!", Toast.LENGTH_SHORT).show();

        }
        else if(isNetworkAvailable()==false)
        {
            // Only checks that the system reports an active network before the database writes
            // start.
            Toast.makeText( CashierPerUserDetails.this, "No Internet!", Toast.LENGTH_SHORT).show();
        }
        else {
            // Shown before the transaction so the cashier cannot act while the number is taken and
            // the records are written.
            alertD.show();

            // The transaction covers only the PaymentSequence child, so other DocNumbers children
            // are not touched.
            PaymentCounter.child("PaymentSequence").runTransaction(new Transaction.Handler() {
                @NonNull
                @Override
                public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                    // Until the node is read, the value may be missing: the sequence starts at 1.
                    Object Seq = currentData.getValue();
                    currentData.setValue((Seq == null ? 1 : Integer.valueOf(Seq.toString())) + 1);
                    return Transaction.success(currentData);
                }

                @Override
                public void onComplete(@Nullable DatabaseError databaseError, boolean committed, @Nullable DataSnapshot currentData) {
                    // doTransaction never aborts, so without an error the number was taken.
                    if (databaseError != null) {
                        alertD.cancel();
                        Toast.makeText(CashierPerUserDetails.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // currentData holds the committed value, one past the number taken: a stored 7
                    // is written as 8, giving PaymentNumber "7"; an absent node is written as 2,
                    // giving 1.
                    final String PaymentNumber = String.valueOf(Integer.valueOf(currentData.getValue().toString()) - 1);
            // The orders paid are marked once the payment is stored.
            final ArrayList<String> paidKeys = new ArrayList<>(listKeys);
            // Builds the OrderNumbers text from listKeys with each key followed by ", ", so orders
            // a and b give "a, b, " including the trailing separator.
            StringBuilder stringB = new StringBuilder();
            Iterator iterator = listKeys.iterator();
            while(iterator.hasNext()){
                stringB.append( iterator.next() + ", ");
            }
            final String ordernumbers=stringB.toString();
            // Locale.US, as every other date of the app, so the month is the same on any device.
            final String currentDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date());

            // The record's figures are read now, before any order is marked, while listPrice still
            // holds every order being paid; Gross adds sum, tax and charges, as the on-screen
            // total does.
            final Map<String, Object> nestedData = new HashMap<String, Object>();
            nestedData.put("Date", currentDate);
            nestedData.put("Net", sum());
            nestedData.put("Tax", tax());
            nestedData.put("ServiceCharge", charges());
            nestedData.put("Gross", sum() + charges()+tax());
            nestedData.put("OrderNumbers", ordernumbers);
            nestedData.put("CashierName", CashierAgentName);
            nestedData.put("CasherID", CashierAgentId);
            nestedData.put("CustomerID", Userkey);

            // The invoice extras take the stored record's figures: the paid orders leave listPrice
            // as their Status changes.
            PaymentRef.child(PaymentNumber).updateChildren(nestedData,new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(@Nullable DatabaseError databaseError, @NonNull  DatabaseReference databaseReference) {

                    if (databaseError != null) {
                        alertD.cancel();
                        Toast.makeText(CashierPerUserDetails.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }
            // paidKeys, not listKeys, is walked, because each Status change below can fire
            // onChildChanged, which removes that order from listKeys.
            for (int y=0;y<paidKeys.size();y++)
            {
                // This map is local to the loop body; the nestedData read after the loop is the
                // payment record built above.
                Map<String, Object> nestedData = new HashMap<String, Object>();
                nestedData.put("Status", "4");
                nestedData.put("InvoiceNo",PaymentNumber );
                // updateChildren sets only Status and InvoiceNo and leaves the order's other
                // fields as they are; no completion listener is attached, so "Payment Done" shows
                // without waiting for these writes.
                OrdersRef.child(paidKeys.get(y)).updateChildren(nestedData);
            }
                    Toast.makeText(CashierPerUserDetails.this,"Payment Done", Toast.LENGTH_SHORT).show();
                    i=new Intent(CashierPerUserDetails.this,CustomerInvoice.class);
                    i.putExtra("CafeName",getReferance);
                    i.putExtra("InvoiceNumber", PaymentNumber);
                    i.putExtra("OrderNumbers",ordernumbers);
                    i.putExtra("Net", String.valueOf(nestedData.get("Net")));
                    i.putExtra("Tax", String.valueOf(nestedData.get("Tax")));
                    i.putExtra("ServiceCharge",String.valueOf(nestedData.get("ServiceCharge")));
                    i.putExtra("Gross", String.valueOf(nestedData.get("Gross")));
                    i.putExtra("CashierName",CashierAgentName);
                    i.putExtra("InvoiceFor", UserName);
                    i.putExtra("InvoiceDate",currentDate);
                    i.putExtra("mUserEmail",UserEmail);
                    i.putExtra("mUserMobile",UserMobile);
                    i.putExtra("mUserLocation",userLocation);
                    // Zeroes the shown totals at once; the listed rows leave one by one as their
                    // Status changes arrive.
                    Cashierperuserdetails_Total.setText("0.0");
                    ServiceChargeTotal.setText("0.0");
                    TaxTotal.setText("0.0");
                    alertD.cancel();
                    startActivity(i);

                }
            });
                }
            });
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        arrayAdapterPaymentDetails.boundRows.release();
        // Each removal uses a reference to the same path, or the same query, that its listener was
        // added on.
        CashierUserRef.removeEventListener(CashierUserListener);
        ExtraRef.child("Tax").removeEventListener(TaxListener);
        ExtraRef.child("CurrencySymbol").removeEventListener(CurrencySymbolListener);
        ExtraRef.removeEventListener(ExtraChargesListener);
        PaymentCounter.removeEventListener(PaymentCounterListener);
        OrdersQuery.removeEventListener(OrdersListener);
    }

    public void setTitle(CharSequence title){
        super.setTitle(title);
    }





    /**
     * True whenever the system reports an active network; it does not test that the database can
     * be reached.
     */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Payment is allowed only while the adapter holds at least one row.
     */
    private boolean validateCashierData() {
        Boolean valid=true;

        if (arrayAdapterPaymentDetails.isEmpty()) {
            valid = false;
        }


        return  valid;
    }

    /**
     * Up navigation returns to the class named in the ParentClassSource extra; if that class
     * cannot be loaded, the method returns null.
     */
    @Override
    public Intent getParentActivityIntent()
    {
        //get the parent class name that has been received from the source
        String parentSourceClass = getIntent().getStringExtra("ParentClassSource");
        Class<?> parentClass = null;
        Intent ActivitySource = null;

        try {
            //get the class by its name
            parentClass = Class.forName(parentSourceClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        //only build the intent if the parent class was found
        if (parentClass != null)
            ActivitySource = new Intent(this, parentClass);

        return ActivitySource;
    }

    /**
     * Lowercases the stored language name into a Locale, sets it on the app resources'
     * configuration (setLocale from API 17, the locale field before that), then passes that
     * configuration to onConfigurationChanged.
     */
    private void SetAppLocale(String LocaleName)
    {
        Resources resources= getResources();
        DisplayMetrics displayMetrics= resources.getDisplayMetrics();
        Configuration configuration= resources.getConfiguration();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            configuration.setLocale(new Locale(LocaleName.toLowerCase()));
        }
        else
        {
            configuration.locale= new Locale(LocaleName.toLowerCase());
        }
        resources.updateConfiguration(configuration,displayMetrics);
        onConfigurationChanged(configuration);
    }
}
