/*
 * Shows a cafe owner statistics from a Firebase Realtime Database subtree named by the stored cafe
 * name: order counts, due and paid amounts, this month's sales per day, today's item quantities,
 * today's payment breakdown and today's gross per cashier. onCreateView binds the views, shows
 * zero in the counters and creates every list and adapter. onViewCreated then attaches eight
 * listeners whose callbacks append to those lists, recompute sums with the private helpers and
 * rebuild the pie and line charts. Tax and Charges are shared fields set by the ExtraCharges
 * listeners and read by the percentage helpers. onDestroyView detaches all eight listeners, so
 * each view lifetime attaches them once.
 */
package com.melvorio.cafeteria;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterStatisticsCashierTotal;
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterStatisticsDateAmount;
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterStatisticsItemCount;
import com.melvorio.cafeteria.ArrayLists.ArrayListStatisticsCashierTotal;
import com.melvorio.cafeteria.ArrayLists.ArrayListStatisticsDateAmount;
import com.melvorio.cafeteria.ArrayLists.ArrayListStatisticsItemCount;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.Tools.ExpandedListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

/**
 * All state lives in instance fields so the anonymous listener classes can update the lists,
 * counters and charts directly; everything runs on the main thread, where Firebase delivers its
 * callbacks.
 */
public class OwnerStatistics extends Fragment {
    private static final String TAG = "OwnerStatistics";
    /**
     * References to the Orders, ExtraCharges and Payments children under the cafe node; set in
     * onViewCreated and reused in onDestroyView to detach listeners from the same locations.
     */
    private DatabaseReference OrderRef,ExtraRef,PaymentRef;
    private TextView TotalServedOrders,TotalPendingOrders,Totalamount,TotalDue,TotalPaid,TotalOrders,TotalItems;
    private TextView mNetValue,mExtraValue,mTaxValue,mGrossValue;
    private PieChartView chart,chart_amount;
    private PieChartView chart_netvatgross;
    private PieChartData data,data_amount;
    private PieChartData data_nettaxgross;
    private LineChartView linechart;
    /**
     * ListAmount, listKeys and arrayListStatisticsDateAmount are parallel: index i holds one date
     * of the current month, its summed order total and its list row.
     */
    private ArrayList<Float> ListAmount;
    /**
     * ListItemCount runs parallel to listItemKeys and arrayListStatisticsItemCount, holding
     * today's summed quantity per item key.
     */
    private ArrayList<Integer> ListItemCount;
    /**
     * ListTotal runs parallel to List_CashierName, holding today's summed gross per cashier.
     */
    private ArrayList<Double> ListTotal;
    /**
     * TaxValue, ExtraValue and NetValue get one entry per payment dated today; the x...Value
     * helpers sum them for the text views.
     */
    private ArrayList<Double>TaxValue;
    private ArrayList<Double>ExtraValue;
    private ArrayList<Double>NetValue;
    private ArrayList<Double>GrossValue;
    private ArrayList<Integer>Items;
    private ExpandedListView mOwnerStatisticsCashierTotal;
    private ArrayList<String>List_CashierName;
    private ArrayAdapterStatisticsCashierTotal arrayAdapterStatisticsCashier;
    private ArrayList<ArrayListStatisticsCashierTotal>arrayListStatisticsCashier;
    /**
     * Scratch fields written by the cashier listener for the payment being processed.
     */
    private String CashierName;
    private Double CashierTotal;
    /**
     * Scratch fields overwritten by the item listener for each item of an order, so between
     * callbacks they hold only the last item seen.
     */
    private String frequentlyitemid;
    private String frequentlyitemname,itemconsumption_date,itemconsumption_status;
    private Integer frequentlyitemqty;

    private ExpandedListView ordertotal,ItemsCount;
    private ArrayAdapterStatisticsDateAmount arrayAdapterStatisticsDateAmount;
    private ArrayAdapterStatisticsItemCount arrayAdapterStatisticsItemCount;
    private ArrayList<ArrayListStatisticsDateAmount> arrayListStatisticsDateAmount;
    private ArrayList<ArrayListStatisticsItemCount> arrayListStatisticsItemCount;


    private int linemaxNumberOfLines = 4;
    private int linenumberOfPoints = 5000;
    /**
     * Four rows of 5000 floats; generatelineValuesFornetSales writes every row, but the line chart
     * reads only row 0.
     */
    float[][] lineValuesTab = new float[linemaxNumberOfLines][linenumberOfPoints];
    /**
     * Line chart display options; no shown code changes them, so axis names, lines, circle points
     * and labels stay on while fill, cubic curves and per-point colours stay off.
     */
    private boolean linehasAxesNames = true;
    private boolean linehasLines = true;
    private boolean linehasPoints = true;
    private ValueShape lineshape = ValueShape.CIRCLE;
    private boolean lineisFilled = false;
    private boolean linehasLabels = true;
    private boolean lineisCubic = false;
    private boolean linehasLabelForSelected = false;
    private boolean linepointsHaveDifferentColor = false;
    private boolean linehasGradientToTransparent = false;

    /**
     * Pie chart options shared by the three pie builders; as set, only labels for a selected slice
     * are on, so the center-text and slice-spacing branches do not run.
     */
    private boolean hasLabels = false;
    private boolean hasLabelsOutside = false;
    private boolean hasCenterCircle = false;
    private boolean hasCenterText1 = false;
    private boolean hasCenterText2 = false;
    private boolean isExploded = false;
    private boolean hasLabelForSelected = true;
    /**
     * Orders holds every order key seen; Served and Pending hold the keys with a finished or open
     * status; Total, Due and Paid hold OrderTotal values of status 3 or 4, status 3, and status 4.
     */
    private ArrayList<String>Orders;
    private ArrayList<Double>Due,Paid,Total;
    private ArrayList<String>Served,Pending;
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * listKeys holds distinct date strings for the month chart, listItemKeys distinct item keys
     * for today's item counts.
     */
    private ArrayList<String>listKeys,listItemKeys;
    private String Userid;
    /**
     * Tax and Charges are whole percentages read from ExtraCharges; both start at 0, so totals
     * computed before those listeners fire include no tax or charge.
     */
    private int Tax = 0;
    private int Charges = 0;
    private String key;
    private String getReferance;
    /**
     * Kept in fields so onDestroyView can remove exactly these instances.
     */
    private ValueEventListener TaxListener,ExtraChargesListener,SecondTaxListener;
    private ChildEventListener OrdersListener,MonthListener,ItemsListener,PaymentsListener,CashiersListener;

    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    /**
     * Chart inputs: pending and served order counts and due and paid amounts, parsed back from the
     * text views after each update.
     */
    private float XPending =0;
    private float XServed =0;
    private float XDue =0;
    private float XPaid =0;
    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy  hh:mm:ss", Locale.US);

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public OwnerStatistics() {
    }


    /**
     * Binds views, shows 0 in the counters and creates the empty lists and adapters before any
     * listener runs; the callbacks attached in onViewCreated rely on all of them being non-null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
            // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_owner_statistics, container, false);

        // Precondition: a user is signed in, since getCurrentUser returns null otherwise and
        // getUid would then throw.
        FirebaseUser user = mAuth.getCurrentUser();
        Userid = user.getUid();
        TotalOrders= view.findViewById(R.id.OwnerstatisticsTotalOrders);
        TotalPendingOrders= view.findViewById(R.id.OwnerTotalPendingOrders);
        TotalServedOrders= view.findViewById(R.id.OwnerServedOrders);
        TotalDue = view.findViewById(R.id.due);
        TotalPaid= view.findViewById(R.id.paid);
        Totalamount= view.findViewById(R.id.total);
        ItemsCount= view.findViewById(R.id.OwnerStatisticsItemCount);
        mOwnerStatisticsCashierTotal= view.findViewById(R.id.OwnerStatisticsCashierTotal);
        mExtraValue= view.findViewById(R.id.OwnerStatisticsExtraValue);
        mNetValue= view.findViewById(R.id.OwnerStatisticsNetValue);
        mTaxValue= view.findViewById(R.id.OwnerStatisticsTaxValue);
        mGrossValue= view.findViewById(R.id.OwnerStatisticsGrossValue);
        chart_netvatgross= view.findViewById(R.id.Payment_chart_nettaxextra);


        // Starting from "0" keeps these text views parseable, because the X fields and
        // generateTaxExtaNetAmountData read numbers back from them.
        TotalPendingOrders.setText("0");
        TotalServedOrders.setText("0");
        TotalDue.setText("0");
        TotalPaid.setText("0");
        mNetValue.setText("0");
        mTaxValue.setText("0");
        mExtraValue.setText("0");
        mGrossValue.setText("0");

        linechart = view.findViewById(R.id.linechart);
        // Each adapter wraps the same list instance the listeners mutate, so notifyDataSetChanged
        // after a change redraws the rows.
        arrayListStatisticsDateAmount = new ArrayList<>();
        arrayAdapterStatisticsDateAmount=new ArrayAdapterStatisticsDateAmount(getContext(),arrayListStatisticsDateAmount);
        ordertotal= view.findViewById(R.id.OwnerStatisticsDateAmount);
        ordertotal.setAdapter(arrayAdapterStatisticsDateAmount);

        arrayListStatisticsItemCount = new ArrayList<>();
        arrayAdapterStatisticsItemCount=new ArrayAdapterStatisticsItemCount(getContext(),arrayListStatisticsItemCount);
        ItemsCount.setAdapter(arrayAdapterStatisticsItemCount);

        arrayListStatisticsCashier = new ArrayList<>();
        arrayAdapterStatisticsCashier=new ArrayAdapterStatisticsCashierTotal(getContext(),arrayListStatisticsCashier);
        mOwnerStatisticsCashierTotal.setAdapter(arrayAdapterStatisticsCashier);


        Orders=new ArrayList<>();
        Items=new ArrayList<>();
        Served= new ArrayList<>();
        Pending= new ArrayList<>();
        Due= new ArrayList<>();
        Paid= new ArrayList<>();
        Total= new ArrayList<>();
        listKeys= new ArrayList<>();
        ListAmount = new ArrayList<>();
        listItemKeys= new ArrayList<>();
        ListItemCount = new ArrayList<>();
        NetValue = new ArrayList<>();
        GrossValue = new ArrayList<>();
        ExtraValue =new ArrayList<>();
        TaxValue = new ArrayList<>();
        List_CashierName= new ArrayList<>();
        ListTotal= new ArrayList<>();
        chart = (PieChartView)view. findViewById(R.id.order_chart);
        chart_amount= view.findViewById(R.id.Payment_chart);
        return view;

    }

    /**
     * Attaches all database listeners once the view exists; the value returned by
     * LoginActivity.getDefaults for "CafeName" selects the subtree all three references point
     * into.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getReferance= LoginActivity.getDefaults("CafeName",getView().getContext());
        OrderRef= database.getReference().child(getReferance).child("Orders");
        ExtraRef= FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        PaymentRef= FirebaseDatabase.getInstance().getReference().child(getReferance).child("Payments");

        // Keeps Tax as an int percent; a missing Tax node leaves the previous value because the
        // NullPointerException from getValue() is swallowed.
        TaxListener = ExtraRef.child("Tax").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    Tax = Integer.parseInt(dataSnapshot.getValue().toString());
                }
                catch (NullPointerException ignored){}
                Log.v("tax","tax"+Tax);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Listens to the whole ExtraCharges node and takes only its ServiceCharge child as the
        // Charges percent, so any change under ExtraCharges re-reads it; a missing child keeps the
        // old value.
        ExtraChargesListener = ExtraRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    Charges = Integer.parseInt(dataSnapshot.child("ServiceCharge").getValue().toString());
                }
                catch (NullPointerException ignored){}

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // A second listener on the same Tax path; both write the same field with the same parsed
        // value, so their order does not matter.
        SecondTaxListener = ExtraRef.child("Tax").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    Tax=Integer.parseInt(dataSnapshot.getValue().toString());
                }
                catch (NullPointerException ignored){}
                Log.v("tax","tax"+Tax);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Firebase calls onChildAdded once per existing order when attached and again for each new
        // one, so counts and sums grow incrementally; status changes to existing orders are not
        // picked up because onChildChanged is empty.
        OrdersListener = OrderRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                // Every child counts here, so TotalOrders can exceed served plus pending when a
                // status falls outside 0 to 4.
                Orders.add(String.valueOf(dataSnapshot.getKey()));
                TotalOrders.setText(String.valueOf(Orders.size()));

                // Status is compared as text: 3 and 4 count as served, 0 to 2 as pending, anything
                // else as neither. The first test converts with toString, while the equals tests
                // match only when Status is stored as a string.
                if ("3".equals(dataSnapshot.child("Status").getValue().toString()) || dataSnapshot.child("Status").getValue().equals("4")) {
                        Served.add(String.valueOf(dataSnapshot.getKey()));
                        TotalServedOrders.setText(String.valueOf(Served.size()));
                    // XServed mirrors the served count by parsing the text just written, e.g. "5"
                    // becomes 5.0f.
                    XServed = Float.parseFloat(TotalServedOrders.getText().toString());

                        Total.add(Double.valueOf(dataSnapshot.child("OrderTotal").getValue().toString()));
                        // The raw sum plus tax and charges at the rates held now, recomputed over
                        // all entries: Total [100, 50], Tax 5, Charges 10 gives 150 + 7.5 + 15 =
                        // 172.5.
                        Totalamount.setText(String.valueOf(total() + tax_total() + charges_total()));
                        generateData();
                    }
                else if (dataSnapshot.child("Status").getValue().equals("0") || dataSnapshot.child("Status").getValue().equals("1") || dataSnapshot.child("Status").getValue().equals("2")) {
                    Pending.add(String.valueOf(dataSnapshot.getKey()));
                    TotalPendingOrders.setText(String.valueOf(Pending.size()));
                    XPending = Float.parseFloat(TotalPendingOrders.getText().toString());

                    generateData();
                }


                // A second, independent split of finished orders: status 3 adds to Due, status 4
                // to Paid, each shown with tax and charges added the same way as Totalamount.
                if (dataSnapshot.child("Status").getValue().equals("3")) {
                    Due.add(Double.valueOf(dataSnapshot.child("OrderTotal").getValue().toString()));
                    TotalDue.setText(String.valueOf(due() + tax_due() + charges_due()));
                    // XDue is the displayed due figure including tax and charges, so the amount
                    // pie compares gross due against gross paid.
                    XDue = Float.valueOf(TotalDue.getText().toString());
                    Log.v("dataamont", "dataamount" + XDue);
                    generateAmountData();

                } else if (dataSnapshot.child("Status").getValue().equals("4")) {
                    Paid.add(Double.valueOf(dataSnapshot.child("OrderTotal").getValue().toString()));
                    TotalPaid.setText(String.valueOf(paid() + tax_paid() + charges_paid()));
                    XPaid = Float.valueOf(TotalPaid.getText().toString());
                    generateAmountData();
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
        });
        // currentMonth is characters 3 to 10 of the dd-MMM-yyyy date, i.e. the MMM-yyyy part after
        // "dd-"; order dates are cut the same way, so Date must use that exact format and be at
        // least 11 characters long.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        final String currentDate = sdf.format(new Date());
        final String currentMonth = currentDate.substring(3, 11);
        // Sums OrderTotal per exact Date string for orders of the current month whatever their
        // status, keeping listKeys, ListAmount and the date rows at the same index.
        MonthListener = OrderRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                String dateNew = dataSnapshot.child("Date").getValue().toString();
                String orderMonth = dateNew.substring(3, 11);
                Log.v("Statistics", "datenew" + orderMonth + currentMonth);
                if (orderMonth.equals(currentMonth)) {
                    float Amount = Float.valueOf(dataSnapshot.child("OrderTotal").getValue().toString());

                    // The empty case does the same as the not-found case below: append a new date
                    // with its amount.
                    if (listKeys.size() == 0)

                    {
                        listKeys.add(dateNew);
                        ListAmount.add(Amount);
                        arrayListStatisticsDateAmount.add(new ArrayListStatisticsDateAmount(dateNew,Amount));
                        arrayAdapterStatisticsDateAmount.notifyDataSetChanged();
                    }
                    else
                    {
                        // indexOf uses equals, so a hit means the same date string; its amount is
                        // added to the stored one and both the number and the row are replaced at
                        // that index, e.g. stored 40 plus a new order of 25 gives 65.
                        int index = listKeys.indexOf(dateNew);
                        if (index!=-1 && (listKeys.get(index).contains(dateNew)))
                        {
                            Amount+=ListAmount.get(index);
                            Log.v("this", "index" + Amount);
                            arrayListStatisticsDateAmount.set(index,new ArrayListStatisticsDateAmount(dateNew,Amount));
                            ListAmount.set(index, Amount);
                            arrayAdapterStatisticsDateAmount.notifyDataSetChanged();
                        }
                        else
                        {
                            listKeys.add(dateNew);
                            ListAmount.add(Amount);
                            arrayListStatisticsDateAmount.add(new ArrayListStatisticsDateAmount(dateNew,Amount));
                            arrayAdapterStatisticsDateAmount.notifyDataSetChanged();
                        }
                    }
                    // Values must be copied into the table before the line data is built, because
                    // the chart reads lineValuesTab and linenumberOfPoints.
                    generatelineValuesFornetSales();
                    generatelineDataFornetSales();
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
        });

        // Counts item quantities from finished orders (status 3 or 4) whose ReadyDate equals today
        // in dd-MMM-yyyy form; currentDate1 is fixed when the listener is attached, so it stays on
        // that day while the view stays open.
        SimpleDateFormat ConsumptionDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        final String currentDate1 = ConsumptionDate.format(new Date());
        ItemsListener = OrderRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String s) {
                itemconsumption_status= snapshot.child("Status").getValue().toString();
                if (itemconsumption_status.equals("3") || itemconsumption_status.equals("4")) {
                    itemconsumption_date = snapshot.child("ReadyDate").getValue().toString();
                    if (itemconsumption_date.equals(currentDate1)) {
                        // Each child under Items is keyed by item id and carries Quantity and
                        // Name; quantities for the same id across orders are summed into one row.
                        for (DataSnapshot menuSnapshot : snapshot.child("Items").getChildren()) {
                            frequentlyitemid = menuSnapshot.getKey();
                            frequentlyitemqty = Integer.valueOf(menuSnapshot.child("Quantity").getValue().toString());
                            frequentlyitemname = menuSnapshot.child("Name").getValue().toString();
                            Log.e("!_@@_Key::>",frequentlyitemid + frequentlyitemname + String.valueOf(frequentlyitemqty));
                            if (listItemKeys.size() == 0) {
                                listItemKeys.add(frequentlyitemid);
                                ListItemCount.add(frequentlyitemqty);
                                arrayListStatisticsItemCount.add(new ArrayListStatisticsItemCount(frequentlyitemid, frequentlyitemname, frequentlyitemqty));
                                arrayAdapterStatisticsItemCount.notifyDataSetChanged();
                            } else {
                                // On a hit the new quantity is added to the stored one, e.g. 2
                                // stored plus 3 gives 5, and the row is rebuilt with the latest
                                // name seen for that id.
                                int index = listItemKeys.indexOf(frequentlyitemid);
                                if (index != -1 && (listItemKeys.get(index).contains(frequentlyitemid))) {
                                    frequentlyitemqty += ListItemCount.get(index);
                                    Log.v("this", "index" + String.valueOf(frequentlyitemqty));
                                    arrayListStatisticsItemCount.set(index, new ArrayListStatisticsItemCount(frequentlyitemid, frequentlyitemname, frequentlyitemqty));
                                    ListItemCount.set(index, frequentlyitemqty);
                                    arrayAdapterStatisticsItemCount.notifyDataSetChanged();
                                } else {
                                    listItemKeys.add(frequentlyitemid);
                                    ListItemCount.add(frequentlyitemqty);
                                    arrayListStatisticsItemCount.add(new ArrayListStatisticsItemCount(frequentlyitemid, frequentlyitemname, frequentlyitemqty));
                                    arrayAdapterStatisticsItemCount.notifyDataSetChanged();
                                }
                            }
                        }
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
        });


        // Builds today's net, charge and tax breakdown from payments whose Date equals today's
        // date, formatted fresh on each callback.
        PaymentsListener = PaymentRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String s) {

                SimpleDateFormat da = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                String currentDate = da.format(new Date());
                String paymentDate = snapshot.child("Date").getValue().toString();

                if (paymentDate.equals(currentDate)) {
                    NetValue.add(Double.valueOf(snapshot.child("Net").getValue().toString()));
                    ExtraValue.add(Double.valueOf(snapshot.child("ServiceCharge").getValue().toString()));
                    TaxValue.add(Double.valueOf(snapshot.child("Tax").getValue().toString()));
                    // Each text view shows the full sum of its list and gross is their total, e.g.
                    // net 100, charge 10 and tax 5 show 115.
                    mNetValue.setText(String.valueOf(xNetValue()));
                    mExtraValue.setText(String.valueOf(xChargesValue()));
                    mTaxValue.setText(String.valueOf(xTaxValue()));
                    mGrossValue.setText(String.valueOf(xChargesValue()+xNetValue()+xTaxValue()));
                    // Must run after the text views are set, since this pie reads its slice values
                    // back from them.
                    generateTaxExtaNetAmountData();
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

        // A second listener on Payments groups today's payments by CashierName and sums their
        // Gross into one row per cashier.
        CashiersListener = PaymentRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String s) {

                SimpleDateFormat da = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                String currentDate = da.format(new Date());
                String paymentDate = snapshot.child("Date").getValue().toString();
                if (paymentDate.equals(currentDate)) {
                    CashierName = snapshot.child("CashierName").getValue().toString();
                    CashierTotal=Double.valueOf(snapshot.child("Gross").getValue().toString());

                    // The first cashier is added through the adapter's add, later ones directly to
                    // arrayListStatisticsCashier; List_CashierName and ListTotal get the matching
                    // entry in either case.
                    if(List_CashierName.size()==0)
                    {
                        List_CashierName.add(CashierName);
                        ListTotal.add(CashierTotal);
                        arrayAdapterStatisticsCashier.add(new ArrayListStatisticsCashierTotal(CashierName,CashierTotal));
                        arrayAdapterStatisticsCashier.notifyDataSetChanged();
                        Log.v("CashierTotal","GrossTotal"+CashierTotal);
                    }
                    else {
                        int index = List_CashierName.indexOf(CashierName);
                        // A hit adds this payment's gross to the cashier's stored total, e.g. 120
                        // plus 30 gives 150, replacing both the number at that index and the row.
                        if (index != -1 && (List_CashierName.get(index).contains(CashierName))) {
                            CashierTotal+=ListTotal.get(index);
                            ListTotal.set(index, CashierTotal);
                            arrayListStatisticsCashier.set(index, new ArrayListStatisticsCashierTotal(CashierName,CashierTotal));
                            arrayAdapterStatisticsCashier.notifyDataSetChanged();
                            Log.v("CashierTotal","GrosssecTotal"+ CashierTotal);
                        } else {
                            List_CashierName.add(CashierName);
                            ListTotal.add(CashierTotal);
                            Log.v("CashierTotal","GrossendTotal"+ CashierTotal);
                            arrayListStatisticsCashier.add(new ArrayListStatisticsCashierTotal(CashierName,CashierTotal));
                            arrayAdapterStatisticsCashier.notifyDataSetChanged();
                        }
                    }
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

    }


    /**
     * due, paid and total add up their list with boxed Doubles; an empty list gives 0.0.
     */
    private Double due() {
        Double sum = 0d;
        for (int i = 0; i < Due.size(); i++) {
            sum = sum + Due.get(i);
        }
        return sum;
    }

    private Double paid() {
        Double sum = 0d;
        for (int i = 0; i < Paid.size(); i++) {
            sum = sum + Paid.get(i);
        }
        return sum;
    }

    private Double total() {
        Double sum = 0d;
        for (int i = 0; i < Total.size(); i++) {
            sum = sum + Total.get(i);
        }
        return sum;
    }


    /**
     * Sums the Items list as a double and returns 0 when it is empty.
     */
    public double items() {
        double sum = 0;
        for (int i = 0; i < Items.size(); i++) {
            sum = sum + Items.get(i);
        }

        return sum;
    }

    /**
     * Each rate helper multiplies every entry by the int percent, sums, and divides once by 100:
     * entries 20 and 30 at Tax 5 give (100 + 150) / 100 = 2.5.
     */
    private Double tax_total() {
        Double sum = 0d;
        for (int i = 0; i < Total.size(); i++) {
            sum = sum + Total.get(i) * Tax;
        }

        return sum / 100;
    }

    private Double charges_total() {
        Double sum = 0d;
        for (int i = 0; i < Total.size(); i++) {
            sum += Total.get(i) * Charges;
        }

        return sum / 100;
    }

    /**
     * The due and paid variants apply the same scheme to Due and Paid, using whatever Tax and
     * Charges hold at the moment of the call.
     */
    private Double tax_due() {
        Double sum = 0d;
        for (int i = 0; i < Due.size(); i++) {
            sum += Due.get(i) * Tax;
        }

        return sum / 100;
    }

    private Double charges_due() {
        Double sum = 0d;
        for (int i = 0; i < Due.size(); i++) {
            sum += Due.get(i) * Charges;
        }

        return sum / 100;
    }

    private Double tax_paid() {
        Double sum = 0d;
        for (int i = 0; i < Paid.size(); i++) {
            sum += Paid.get(i) * Tax;
        }

        return sum / 100;
    }

    private Double charges_paid() {
        Double sum = 0d;
        for (int i = 0; i < Paid.size(); i++) {
            sum += Paid.get(i) * Charges;
        }

        return sum / 100;
    }
    /**
     * xNetValue, xTaxValue and xChargesValue add up today's payment parts as primitives; empty
     * lists give 0.0.
     */
    private double xNetValue() {
        double sum = 0;
        for (int i = 0; i < NetValue.size(); i++) {
            sum +=  NetValue.get(i);

        }

        return sum;
    }

    private double xTaxValue() {
        double sum = 0;
        for (int i = 0; i < TaxValue.size(); i++) {
            sum +=  TaxValue.get(i);

        }

        return sum;
    }

    private double xChargesValue() {
        double sum = 0;
        for (int i = 0; i < ExtraValue.size(); i++) {
            sum +=  ExtraValue.get(i);

        }
        return sum;
    }

    /**
     * True whenever the system reports an active network entry; its connected state is not read,
     * and the context comes from getView(), so the view must exist.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getView().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Rebuilds the order-status pie from XPending (orange) and XServed (blue); a new PieChartData
     * replaces the chart's previous data on every call.
     */
    private void generateData() {

            List<SliceValue> values = new ArrayList<SliceValue>(2);
            values.add(new SliceValue(XPending, ChartUtils.COLOR_ORANGE));
            values.add(new SliceValue(XServed, ChartUtils.COLOR_BLUE));

            data = new PieChartData(values);
            data.setHasLabels(hasLabels);
            data.setHasLabelsOnlyForSelected(hasLabelForSelected);
            data.setHasLabelsOutside(hasLabelsOutside);
            data.setHasCenterCircle(hasCenterCircle);
            if (isExploded) {
                data.setSlicesSpacing(24);
            }
            if (hasCenterText1) {
                data.setCenterText1("Hello!");

                // Get roboto-italic font.
                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Italic.ttf");
                data.setCenterText1Typeface(tf);

                // Get font size from dimens.xml and convert it to sp(library uses sp values).
                data.setCenterText1FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
                        (int) getResources().getDimension(R.dimen.pie_chart_text1_size)));

            }

            if (hasCenterText2) {
                data.setCenterText2("Charts (Roboto Italic)");

                // Get roboto-italic font.
                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Italic.ttf");
                data.setCenterText2Typeface(tf);

                // Get font size from dimens.xml and convert it to sp(library uses sp values).
                data.setCenterText2FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
                        (int) getResources().getDimension(R.dimen.pie_chart_text2_size)));
            }

          chart.setPieChartData(data);


    }
    /**
     * Same pie construction for the amount chart, with XDue in blue and XPaid in green.
     */
    private void generateAmountData() {

        List<SliceValue> values = new ArrayList<SliceValue>(2);
        values.add(new SliceValue(XDue, ChartUtils.COLOR_BLUE));
        values.add(new SliceValue(XPaid, ChartUtils.COLOR_GREEN));

        data_amount = new PieChartData(values);
        data_amount.setHasLabels(hasLabels);
        data_amount.setHasLabelsOnlyForSelected(hasLabelForSelected);
        data_amount.setHasLabelsOutside(hasLabelsOutside);
        data_amount.setHasCenterCircle(hasCenterCircle);
        if (isExploded) {
            data_amount.setSlicesSpacing(24);
        }
        if (hasCenterText1) {
            data_amount.setCenterText1("Hello!");

            // Get roboto-italic font.
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Italic.ttf");
            data_amount.setCenterText1Typeface(tf);

            // Get font size from dimens.xml and convert it to sp(library uses sp values).
            data_amount.setCenterText1FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
                    (int) getResources().getDimension(R.dimen.pie_chart_text1_size)));

        }

        if (hasCenterText2) {
            data_amount.setCenterText2("Charts (Roboto Italic)");

            // Get roboto-italic font.
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Italic.ttf");
            data_amount.setCenterText2Typeface(tf);

            // Get font size from dimens.xml and convert it to sp(library uses sp values).
            data_amount.setCenterText2FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
                    (int) getResources().getDimension(R.dimen.pie_chart_text2_size)));
        }

        chart_amount.setPieChartData(data_amount);


    }

    /**
     * Builds the three-slice pie of today's net (blue), service charge (green) and tax (red) from
     * the numbers currently shown, so those text views must hold numeric strings such as "115.0",
     * which Float.valueOf accepts.
     */
    private void generateTaxExtaNetAmountData() {

        List<SliceValue> values = new ArrayList<SliceValue>(3);
        values.add(new SliceValue(Float.valueOf(mNetValue.getText().toString()), ChartUtils.COLOR_BLUE));
        values.add(new SliceValue(Float.valueOf(mExtraValue.getText().toString()), ChartUtils.COLOR_GREEN));
        values.add(new SliceValue(Float.valueOf(mTaxValue.getText().toString()), ChartUtils.COLOR_RED));


        data_nettaxgross = new PieChartData(values);
        data_nettaxgross.setHasLabels(hasLabels);
        data_nettaxgross.setHasLabelsOnlyForSelected(hasLabelForSelected);
        data_nettaxgross.setHasLabelsOutside(hasLabelsOutside);
        data_nettaxgross.setHasCenterCircle(hasCenterCircle);
        if (isExploded) {
            data_amount.setSlicesSpacing(24);
        }
        if (hasCenterText1) {
            data_nettaxgross.setCenterText1("Hello!");

            // Get roboto-italic font.
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Italic.ttf");
            data_nettaxgross.setCenterText1Typeface(tf);

            // Get font size from dimens.xml and convert it to sp(library uses sp values).
            data_nettaxgross.setCenterText1FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
                    (int) getResources().getDimension(R.dimen.pie_chart_text1_size)));

        }

        if (hasCenterText2) {
            data_nettaxgross.setCenterText2("Charts (Roboto Italic)");

            // Get roboto-italic font.
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Italic.ttf");
            data_nettaxgross.setCenterText2Typeface(tf);

            // Get font size from dimens.xml and convert it to sp(library uses sp values).
            data_nettaxgross.setCenterText2FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
                    (int) getResources().getDimension(R.dimen.pie_chart_text2_size)));
        }

        chart_netvatgross.setPieChartData(data_nettaxgross);


    }

    /**
     * Copies the daily amounts of the current month into the line values.
     */
    private void generatelineValuesFornetSales() {
        // The point count becomes the number of distinct dates, but lineValuesTab was sized
        // from the initial 5000 when the field was created. Reassigning this field does not resize
        // the table, so the dates must stay within 5000 columns.
        linenumberOfPoints = listKeys.size();
        // Every row gets the same ListAmount values; amounts [40, 65] fill columns 0 and 1 of all
        // four rows.
        for (int i = 0; i < linemaxNumberOfLines; ++i) {
            for (int j = 0; j < linenumberOfPoints; ++j) {
                lineValuesTab[i][j] = ListAmount.get(j);
                Log.v("lenth","random"+lineValuesTab[i][j]);
            }
        }
    }

    /**
     * Generates data for lines chart.
     */
    private void generatelineDataFornetSales() {

        // Only row 0 of lineValuesTab becomes a line, since the loop runs once; each point's x is
        // its index in listKeys.
        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < 1;++i)
        {
            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < linenumberOfPoints; ++j)
            {

                // The label pairs listKeys.get(j) with ListAmount.get(j); both lists are long
                // enough because linenumberOfPoints was just set from listKeys.size() and the two
                // grow together.
                values.add(new PointValue(j, lineValuesTab[i][j]).setLabel(listKeys.get(j) + " (" + String.valueOf(ListAmount.get(j)) + ")"));
            }

            Line line = new Line(values);
            // With i fixed at 0 the index is 0, so the line takes the first library colour.
            line.setColor(ChartUtils.COLORS[(i *100)]);
            line.setShape(lineshape);
            line.setCubic(lineisCubic);
            line.setFilled(lineisFilled);
            line.setHasLabels(linehasLabels);
            line.setHasLabelsOnlyForSelected(this.hasLabelForSelected);
            line.setHasLines(linehasLines);
            line.setHasPoints(linehasPoints);
            if (linepointsHaveDifferentColor)
            {
                line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
            }




            lines.add(line);
        }

        // A fresh LineChartData replaces the chart's data on each call, so the chart shows every
        // date collected so far.
        LineChartData data = new LineChartData(lines);
        Axis axisX = new Axis();
        Axis axisY = new Axis().setHasLines(true);
        if (linehasAxesNames) {
            axisX.setName("Date");
            axisY.setName("Total Orders");
        }
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        linechart.setLineChartData(data);

    }



    /**
     * Detaches every listener from the location it was added to; a listener left attached would
     * keep writing into views and adapters of a destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        arrayAdapterStatisticsDateAmount.boundRows.release();
        arrayAdapterStatisticsCashier.boundRows.release();
        // ExtraRef.child("Tax") builds a new reference to the same path as the one used when
        // adding, which Firebase matches by location.
        ExtraRef.child("Tax").removeEventListener(TaxListener);
        ExtraRef.removeEventListener(ExtraChargesListener);
        ExtraRef.child("Tax").removeEventListener(SecondTaxListener);
        OrderRef.removeEventListener(OrdersListener);
        OrderRef.removeEventListener(MonthListener);
        OrderRef.removeEventListener(ItemsListener);
        PaymentRef.removeEventListener(PaymentsListener);
        PaymentRef.removeEventListener(CashiersListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, but onCreateView still builds new
        // lists and onViewCreated attaches again the listeners that onDestroyView removed.
        setRetainInstance(true);
        // Asks the host to include this fragment when the options menu is created.
        setHasOptionsMenu(true);
    }

}
