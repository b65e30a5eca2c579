/*
 * Shows one signed-in user's order statistics for a cafe, built live from Firebase Realtime
 * Database listeners. onCreateView finds the views and creates empty lists, and onViewCreated then
 * attaches four listeners that fill those lists. One listener on the cafe's Orders sorts each of
 * the user's orders by Status into pending ("0"–"2") or served ("3", "4"), and each served order
 * into due ("3") or paid ("4"); later status changes move an order between those lists. Amount
 * texts add the Tax and ServiceCharge percentages read by two ExtraCharges listeners, and the
 * results feed two pie charts. A second Orders listener groups this month's orders by Date string
 * into list rows and a line chart, and onDestroyView removes all four listeners.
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
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterStatisticsDateAmount;
import com.melvorio.cafeteria.ArrayLists.ArrayListStatisticsDateAmount;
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
 * Fragment that shows the signed-in user's order counts, due, paid and total amounts, and this
 * month's spending per date. Everything comes from Firebase listeners that add to in-memory lists;
 * an order served or paid while the view is alive moves between them.
 */
public class Statistics extends Fragment {
    /**
     * Log tag used by the month listener.
     */
    private static final String MY_FRAGMENT_TAG = "Statistics";
    /**
     * Both references are built in onViewCreated from the stored cafe name, so they are null until
     * then.
     */
    private DatabaseReference OrderRef, ExtraRef;
    private String Userid,CartItemName;
    /**
     * The amount views hold the text of a double, and that text is parsed back into the X fields
     * that feed the pie charts.
     */
    private TextView TotalOrders,TotalPendingOrders,TotalServedOrders,TotalDue,TotalPaid,Totalamount,TotalItems;
    private ArrayList<String>Orders;
    /**
     * Due and DueKeys are parallel lists: index i holds the OrderTotal and the key of the same
     * status-"3" order, and both lists are added to and removed from together.
     */
    private ArrayList<Double>Due;
    private ArrayList<Integer> DueKeys;
    private ArrayList<Double>Paid;
    /**
     * Holds the OrderTotal of each served order (status "3" or "4"); each value added here is also
     * added to Due or Paid, and a later move from Due to Paid leaves Total unchanged.
     */
    private ArrayList<Double>Total;
    /**
     * Served and Pending hold order keys parsed with Integer.valueOf, so each order key must be a
     * numeric string or the parse throws NumberFormatException.
     */
    private ArrayList<Integer> Served;
    private ArrayList<Integer> Pending;
    /**
     * Parallel to listKeys and to the adapter's rows: index i is the summed OrderTotal for the
     * date at listKeys index i.
     */
    private ArrayList<Float> ListAmount;
    private ArrayList<Integer> Items;
    /**
     * Service charge percentage taken from ExtraCharges/ServiceCharge; it stays 0 until the
     * listener has read a value.
     */
    private int Charges;
    private String getReferance;
    private SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy  hh:mm:ss", Locale.US);

    /**
     * Rows of the date/amount list; row i always describes the same date as listKeys index i,
     * because rows are added and replaced together with listKeys.
     */
    private ArrayList<ArrayListStatisticsDateAmount>arrayListStatisticsDateAmount;
    private ArrayAdapterStatisticsDateAmount arrayAdapterStatisticsDateAmount;
    private ExpandedListView ordertotal;
    private DatabaseReference statisticRef;
    private String key;
    /**
     * Distinct Date strings of this month's orders for this user, in the order they were first
     * seen.
     */
    private ArrayList<String> listKeys;
    /**
     * The listeners are kept so onDestroyView can detach exactly the instances that were added.
     */
    private ValueEventListener TaxListener,ChargesListener;
    private ChildEventListener OrdersListener,MonthListener;



    /**
     * Tax percentage from ExtraCharges/Tax, applied like Charges; it is 0 until first read.
     */
    private int Tax;
    private PieChartView chart,chart_amount;
    private PieChartData data,data_amount;


    private LineChartView linechart;
    private LineChartData linedata;
    /**
     * One line is drawn, while generatelineValues fills all four rows of lineValuesTab.
     */
    private int linenumberOfLines = 1;
    private int linemaxNumberOfLines = 4;
    private int linenumberOfPoints = 5000;
    /**
     * Field initialisers run in order, so this array is sized with the starting values of 4 rows
     * and 5000 columns; later changes to linenumberOfPoints do not resize it.
     */
    float[][] lineValuesTab = new float[linemaxNumberOfLines][linenumberOfPoints];

    /**
     * Style switches read by generatelineData each time the line chart is rebuilt.
     */
    private boolean linehasAxes = true;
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
     * Pie chart switches read by generateData and generateAmountData; as set here, only the label
     * of a selected slice is shown and the centre-text branches are skipped.
     */
    private boolean hasLabels = false;
    private boolean hasLabelsOutside = false;
    private boolean hasCenterCircle = false;
    private boolean hasCenterText1 = false;
    private boolean hasCenterText2 = false;
    private boolean isExploded = false;
    private boolean hasLabelForSelected = true;


    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    /**
     * Pie slice values; each is the count or amount most recently parsed from its TextView, and 0
     * until an order of that kind arrives.
     */
    private float XPending = 0;private float XServed = 0;private float XDue = 0;private float XPaid = 0;


    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public Statistics() {



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_user_statistics, container, false);
        // A user must be signed in here, because getUid() is called on the result of
        // getCurrentUser() without a check.
        Userid = mAuth.getCurrentUser().getUid();
        TotalOrders = v.findViewById(R.id.userstatisticsTotalOrders);
        TotalPendingOrders = v.findViewById(R.id.TotalPendingOrders);
        TotalServedOrders = v.findViewById(R.id.ServedOrders);
        TotalDue = v.findViewById(R.id.due);
        TotalPaid = v.findViewById(R.id.paid);
        Totalamount = v.findViewById(R.id.total);


        // Only these four texts start at "0"; TotalOrders and Totalamount keep their layout text
        // until a matching order arrives.
        TotalPendingOrders.setText("0");
        TotalServedOrders.setText("0");
        TotalDue.setText("0");
        TotalPaid.setText("0");


        linechart = v.findViewById(R.id.linechart);

        // The adapter is given this same list, so later add/set calls on it show up after
        // notifyDataSetChanged.
        arrayListStatisticsDateAmount = new ArrayList<ArrayListStatisticsDateAmount>();
        arrayAdapterStatisticsDateAmount = new ArrayAdapterStatisticsDateAmount(getContext(), arrayListStatisticsDateAmount);
        ordertotal = v.findViewById(R.id.userstatisticsDateAmount);
        ordertotal.setAdapter(arrayAdapterStatisticsDateAmount);

        // The lists are created here, before onViewCreated attaches the listeners that fill them;
        // a new view starts empty, and Firebase delivers onChildAdded for every existing child, so
        // the totals are rebuilt from scratch.
        Orders = new ArrayList<>();
        Items = new ArrayList<>();
        Served = new ArrayList<>();
        Pending = new ArrayList<Integer>();

        Due = new ArrayList<Double>();
        DueKeys = new ArrayList<Integer>();
        Paid = new ArrayList<Double>();
        Total = new ArrayList<Double>();
        listKeys = new ArrayList<String>();
        ListAmount = new ArrayList<Float>();
        chart = v.findViewById(R.id.order_chart);


        chart_amount = v.findViewById(R.id.Payment_chart);


        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cafe name stored at login is the root child under which Orders and ExtraCharges are
        // read.
        getReferance = LoginActivity.getDefaults("CafeName",getView().getContext());
        OrderRef = database.getReference().child(getReferance).child("Orders");
        Log.v("Reference", String.valueOf(OrderRef));
        // Same path as OrderRef; a second listener here receives every order again, separately,
        // for the monthly breakdown.
        statisticRef = database.getReference().child(getReferance).child("Orders");
        ExtraRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        TaxListener = ExtraRef.child("Tax").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try{

                    // A missing Tax node gives a null value, so toString throws
                    // NullPointerException, which is caught and leaves Tax at its previous value.
                    // A present value must be an integer string.
                    Tax = Integer.valueOf(snapshot.getValue().toString());

                }catch (NullPointerException error){
                }
                Log.v("tax","tax"+Tax);



            }



            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


        // This listener covers the whole ExtraCharges node, so it also fires when Tax changes and
        // only reads ServiceCharge.
        ChargesListener = ExtraRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try{
                    Charges = Integer.valueOf(snapshot.child("ServiceCharge").getValue().toString());
                }catch (NullPointerException error){
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


        // Every order of the cafe reaches this listener, and the UserID test keeps only the
        // signed-in user's orders. Tax and Charges are used as they stand when an amount is
        // computed; a later rate change updates the texts only at the next order event.
        OrdersListener = OrderRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Each order must have UserID and Status children: getValue() returns null for a
                // missing child, and calling equals on it would throw.
                if (snapshot.child("UserID").getValue().equals(Userid)) {
                    Orders.add(String.valueOf(snapshot.getKey()));
                    TotalOrders.setText(String.valueOf(Orders.size()));
                }
                // Statuses "3" and "4" both count as served, so a served order adds its OrderTotal
                // to Total whether it is due or paid.
                if ((snapshot.child("Status").getValue().equals("3") || snapshot.child("Status").getValue().equals("4")) && snapshot.child("UserID").getValue().equals(Userid)) {
                    Served.add(Integer.valueOf(snapshot.getKey()));
                    if(Served.size() <=0)
                    {
                        TotalServedOrders.setText("0");
                    }
                    TotalServedOrders.setText(String.valueOf(Served.size()));
                    // The count is read back from the text so the pie slice matches what is shown.
                    XServed = Float.valueOf(TotalServedOrders.getText().toString());
                    Total.add(Double.valueOf(snapshot.child("OrderTotal").getValue().toString()));
                    // Each sum is the amounts plus Tax and Charges percent of them. For served
                    // totals 100 and 50 with Tax 5 and Charges 10, the text is 150 + 7.5 + 15 =
                    // 172.5.
                    Totalamount.setText(String.valueOf(total() + tax_total() + charges_total()));
                    generateData();

                }
                // Statuses "0", "1" and "2" count as pending; only the count is kept, with no
                // amount.
                if((snapshot.child("Status").getValue().equals("0") || snapshot.child("Status").getValue().equals("1") || snapshot.child("Status").getValue().equals("2")) && snapshot.child("UserID").getValue().equals(Userid)){
                    Pending.add(Integer.valueOf(snapshot.getKey()));

                    if(Pending.size() <=0)
                    {
                        TotalPendingOrders.setText("0");
                    }
                    TotalPendingOrders.setText(String.valueOf(Pending.size()));
                    XPending = Float.valueOf(TotalPendingOrders.getText().toString());
                    generateData();

                }
                // Because of the else-if, status "3" feeds Due and "4" feeds Paid; any other
                // status touches neither list.
                if (snapshot.child("Status").getValue().equals("3") && snapshot.child("UserID").getValue().equals(Userid)) {
                    Due.add(Double.valueOf(snapshot.child("OrderTotal").getValue().toString()));
                    DueKeys.add(Integer.valueOf(snapshot.getKey()));
                    // For Due [100] with Tax 5 and Charges 10, this shows 100 + 5.0 + 10.0 =
                    // 115.0.
                    TotalDue.setText(String.valueOf(due() + tax_due() + charges_due()));
                    XDue = Float.valueOf(TotalDue.getText().toString());
                    Log.v("dataamont","dataamount"+XDue);
                    if(Due.size() <=0)
                    {
                        TotalDue.setText("0");
                    }
                    generateAmountData();

                } else if (snapshot.child("Status").getValue().equals("4") && snapshot.child("UserID").getValue().equals(Userid)) {
                    Paid.add(Double.valueOf(snapshot.child("OrderTotal").getValue().toString()));
                    TotalPaid.setText(String.valueOf(paid() + tax_paid() + charges_paid()));
                    XPaid = Float.valueOf(TotalPaid.getText().toString());
                    if(Paid.size() <=0)
                    {
                        TotalPaid.setText("0");
                    }
                    generateAmountData();
                }

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // An order still held in Pending is moved to Served, and to Due or Paid, here; a due
                // order that is paid moves from Due to Paid.
                if (Pending.contains(Integer.valueOf(snapshot.getKey()))) {
                    // A pending order only moves when its new Status is "3" or "4"; a change
                    // between "0", "1" and "2" leaves all lists as they are.
                    if ((snapshot.child("Status").getValue().equals("3") || snapshot.child("Status").getValue().equals("4")) && snapshot.child("UserID").getValue().equals(Userid)) {
                        // The position from indexOf is passed as an int, so remove(int) deletes by
                        // index; passing the Integer key would instead call remove(Object).
                        int i = Pending.indexOf(Integer.valueOf(snapshot.getKey()));
                        Pending.remove(i);
                        if (Pending.size() <= 0) {
                            TotalPendingOrders.setText("0");
                        }
                        TotalPendingOrders.setText(String.valueOf(Pending.size()));
                        XPending = Float.valueOf(TotalPendingOrders.getText().toString());


                        Served.add(Integer.valueOf(snapshot.getKey()));
                        if (Served.size() <= 0) {
                            TotalServedOrders.setText("0");
                        }
                        TotalServedOrders.setText(String.valueOf(Served.size()));
                        XServed = Float.valueOf(TotalServedOrders.getText().toString());
                        Total.add(Double.valueOf(snapshot.child("OrderTotal").getValue().toString()));
                        Totalamount.setText(String.valueOf(total() + tax_total() + charges_total()));

                        generateData();
                        // Status "3" goes to Due with its key kept in DueKeys; otherwise the
                        // status is "4" and the order goes to Paid.
                        if (snapshot.child("Status").getValue().equals("3")) {
                            Due.add(Double.valueOf(snapshot.child("OrderTotal").getValue().toString()));
                            DueKeys.add(Integer.valueOf(snapshot.getKey()));
                            TotalDue.setText(String.valueOf(due() + tax_due() + charges_due()));
                            XDue = Float.valueOf(TotalDue.getText().toString());
                        } else {
                            Paid.add(Double.valueOf(snapshot.child("OrderTotal").getValue().toString()));
                            TotalPaid.setText(String.valueOf(paid() + tax_paid() + charges_paid()));
                            XPaid = Float.valueOf(TotalPaid.getText().toString());
                        }
                        generateAmountData();
                    }

                } else if (DueKeys.contains(Integer.valueOf(snapshot.getKey())) && snapshot.child("Status").getValue().equals("4")) {
                    // Removing the same index from DueKeys and Due keeps the two parallel lists
                    // aligned. Total is left alone because the order was already counted as
                    // served.
                    int i = DueKeys.indexOf(Integer.valueOf(snapshot.getKey()));
                    DueKeys.remove(i);
                    Due.remove(i);
                    TotalDue.setText(String.valueOf(due() + tax_due() + charges_due()));
                    XDue = Float.valueOf(TotalDue.getText().toString());
                    Paid.add(Double.valueOf(snapshot.child("OrderTotal").getValue().toString()));
                    TotalPaid.setText(String.valueOf(paid() + tax_paid() + charges_paid()));
                    XPaid = Float.valueOf(TotalPaid.getText().toString());
                    generateAmountData();
                }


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


        //Getting date to compare with user specific date to get statistics of current month
        final String currentdate = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date());
        // Characters 3 to 10 of a "dd-MMM-yyyy" string are the month and year, so an order from
        // the same month of an earlier year does not match. Each order's Date must have the same
        // "dd-MMM-yyyy" layout for the substring below to line up.
        final String currentMonth = currentdate.substring(3,11);

        // Only additions are handled here, so the monthly rows reflect order totals as they stood
        // when each order was first delivered.
        MonthListener = statisticRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Every order needs UserID, Date and OrderTotal children, or toString() on a null
                // value throws.
                final String userid = snapshot.child("UserID").getValue().toString();
                String date = snapshot.child("Date").getValue().toString();
                final String orderMonth = date.substring(3,11);
                Log.v(MY_FRAGMENT_TAG, "datenew" + orderMonth + currentMonth);
                if (userid.equals(Userid) && orderMonth.equals(currentMonth)) {
                    // OrderTotal must parse as a float; it is summed per date below.
                    float price = Float.valueOf(snapshot.child("OrderTotal").getValue().toString());

                    // The first matching order starts the list with its own date row.
                    if (listKeys.size() == 0) {
                        listKeys.add(date);
                        ListAmount.add(price);
                        // Getting value of date and total amount of each order
                        arrayListStatisticsDateAmount.add(new ArrayListStatisticsDateAmount(date, price));
                        arrayAdapterStatisticsDateAmount.notifyDataSetChanged();
                    } else {
                        // Orders are grouped by the exact Date string, and indexOf needs a full
                        // match. Two orders with the same Date and totals 120 and 80 end up as one
                        // row of 200.
                        int index = listKeys.indexOf(date);
                        if (index != -1 && listKeys.get(index).contains(date)) {
                            // Adds this order's total to the running sum held at the same index.
                            float updatedAmount = ListAmount.get(index) + price;
                            Log.v("this", "index" + updatedAmount);
                            // Updating the date and total amount of each order
                            arrayListStatisticsDateAmount.set(index, new ArrayListStatisticsDateAmount(date, updatedAmount));
                            ListAmount.set(index, updatedAmount);
                            arrayAdapterStatisticsDateAmount.notifyDataSetChanged();
                            generatelineValues();
                            generatelineData();
                        } else {
                            // A new date is appended to all three parallel lists, and the line
                            // chart is then rebuilt from them.
                            listKeys.add(date);
                            ListAmount.add(price);
                            // Getting date and total amount of each order
                            arrayListStatisticsDateAmount.add(new ArrayListStatisticsDateAmount(date, price));
                            arrayAdapterStatisticsDateAmount.notifyDataSetChanged();
                            generatelineValues();
                            generatelineData();
                        }

                    }
                    Log.v("Children", "children" + String.valueOf(arrayListStatisticsDateAmount));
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
     * Applies the service charge percentage to every served total. With Total [100, 50] and
     * Charges 10, the sum is 1000 + 500 = 1500, and dividing by 100 gives 15.0. An empty list
     * gives 0.0.
     */
    private Double charges_total() {
        Double totalcharges = 0.0;
        for (int i = 0; i < Total.size(); i++) {
            totalcharges = totalcharges + (Total.get(i) * Charges);
        }

        return (totalcharges) / 100;
    }

    /**
     * Same calculation as charges_total, over the due amounts only.
     */
    private Double charges_due() {
        Double totalcharges = 0.0;
        for (int i = 0; i < Due.size(); i++) {
            totalcharges = totalcharges + (Due.get(i) * Charges);
        }

        return (totalcharges) / 100;
    }

    /**
     * Same calculation as charges_total, over the paid amounts only.
     */
    private Double charges_paid() {
        Double totalcharges = 0.0;
        for (int i = 0; i < Paid.size(); i++) {
            totalcharges = totalcharges + (Paid.get(i) * Charges);
        }

        return (totalcharges) / 100;
    }
    /**
     * Tax percentage of the paid amounts: each amount times Tax, summed, then divided by 100 once.
     */
    private Double tax_paid() {
        Double totaltax = 0.0;
        for (int i = 0; i < Paid.size(); i++) {
            totaltax = totaltax + (Paid.get(i) * Tax);
        }

        return (totaltax) / 100;
    }


    /**
     * Tax percentage of the due amounts, calculated as in tax_paid.
     */
    private Double tax_due() {
        Double totaltax = 0.0;
        for (int i = 0; i < Due.size(); i++) {
            totaltax = totaltax + (Due.get(i) * Tax);
        }

        return (totaltax) / 100;
    }

    /**
     * Tax percentage of all served amounts. With Total [100, 50] and Tax 5, the result is 750 /
     * 100 = 7.5.
     */
    private Double tax_total() {
        Double totaltax = 0.0;
        for (int i = 0; i < Total.size(); i++) {
            totaltax = totaltax + (Total.get(i) * Tax);
        }

        return (totaltax) / 100;
    }

    private double items()
    {   double total =0;
        for(int i=0; i<Items.size(); i++)
        {
            total = total + Items.get(i);
        }
        return total ;
    }
    /**
     * Plain sum of the due OrderTotals without tax or charges; 0.0 when the list is empty.
     */
    private Double due() {
        Double due = 0.0;
        for (int i = 0; i < Due.size(); i++) {
            due = due + Due.get(i);
        }
        return due;
    }

    /**
     * Plain sum of the paid OrderTotals.
     */
    private Double paid() {
        Double paid = 0.0;
        for (int i = 0; i < Paid.size(); i++) {
            paid = paid + Paid.get(i);
        }
        return paid;
    }

    /**
     * Plain sum of all served OrderTotals.
     */
    private Double total() {
        Double total = 0.0;
        for (int i = 0; i < Total.size(); i++) {
            total = total + Total.get(i);
        }
        return total;
    }

    /**
     * Returns true when the connectivity service reports any active network; it calls getView(),
     * so it needs the view to exist.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getView().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Rebuilds the order pie from the pending and served counts, replacing the chart data on each
     * call rather than updating slices.
     */
    private void generateData() {

        List<SliceValue> values = new ArrayList<SliceValue>(2);
        SliceValue sliceValue = new SliceValue(XPending, ChartUtils.COLOR_ORANGE);
        values.add(sliceValue);
        SliceValue sliceValue2 = new SliceValue(XServed, ChartUtils.COLOR_BLUE);
        values.add(sliceValue2);


        data = new PieChartData(values);
        data.setHasLabels(hasLabels);
        data.setHasLabelsOnlyForSelected(hasLabelForSelected);
        data.setHasLabelsOutside(hasLabelsOutside);
        data.setHasCenterCircle(hasCenterCircle);

        if (isExploded) {
            data.setSlicesSpacing(24);
        }

        // The centre-text branches load Roboto-Italic.ttf from assets and size the text from
        // dimens, but they run only when their flags are set to true.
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

            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Italic.ttf");
            data.setCenterText2Typeface(tf);
            data.setCenterText2FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
                    (int) getResources().getDimension(R.dimen.pie_chart_text2_size)));
        }

        chart.setPieChartData(data);


    }

    /**
     * Rebuilds the amount pie from the due and paid amounts, both including tax and charges, in
     * the same way as generateData.
     */
    private void generateAmountData() {

        List<SliceValue> values = new ArrayList<SliceValue>(2);
        SliceValue sliceValue = new SliceValue(XDue, ChartUtils.COLOR_BLUE);
        values.add(sliceValue);
        SliceValue sliceValue2 = new SliceValue(XPaid, ChartUtils.COLOR_GREEN);
        values.add(sliceValue2);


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

            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Italic.ttf");
            data_amount.setCenterText2Typeface(tf);
            data_amount.setCenterText2FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
                    (int) getResources().getDimension(R.dimen.pie_chart_text2_size)));
        }

        chart_amount.setPieChartData(data_amount);


    }

    /**
     * Copies the per-date sums into the first columns of every row. With ListAmount [200, 80],
     * each row starts 200, 80.
     */
    private void generatelineValues() {
        // The point count follows the number of distinct dates, which must stay within the 5000
        // columns of lineValuesTab.
        linenumberOfPoints =listKeys.size();

        for (int i = 0; i < linemaxNumberOfLines; ++i) {
            for (int j = 0; j < linenumberOfPoints ; ++j) {
                lineValuesTab[i][j] = ListAmount.get(j);
                Log.v("lenth","random"+(lineValuesTab[i][j]));

            }
        }
    }

    /**
     * Draws one point per distinct date: x is the date's index and y is its summed amount, so the
     * points follow first-seen order, not calendar order.
     */
    private void generatelineData() {

        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < linenumberOfLines; ++i) {

            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < linenumberOfPoints ; ++j) {

                // The label pairs the date with its sum; an amount of 200 gives a label ending in
                // " (200.0)".
                values.add(new PointValue(j, lineValuesTab[i][j]).setLabel(listKeys.get(j)+" ("+String.valueOf(ListAmount.get(j))+")"));
            }

            Line line = new Line(values);
            // With a single line i is 0, so this picks the first library colour.
            line.setColor(ChartUtils.COLORS[(i * 100) ]);
            line.setShape(lineshape);
            line.setCubic(lineisCubic);
            line.setFilled(lineisFilled);
            line.setHasLabels(linehasLabels);
            line.setHasLabelsOnlyForSelected(hasLabelForSelected);
            line.setHasLines(linehasLines);
            line.setHasPoints(linehasPoints);
            if (linepointsHaveDifferentColor){
                line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
            }

            lines.add(line);
        }

        linedata = new LineChartData(lines);

        // The axes are named "Date" and "Total Orders" when linehasAxesNames is true; with axes
        // off, both are set to null.
        if (linehasAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(true);
            if (linehasAxesNames) {
                axisX.setName("Date");
                axisY.setName("Total Orders");
            }
            linedata.setAxisXBottom(axisX);
            linedata.setAxisYLeft(axisY);
        } else {
            linedata.setAxisXBottom(null);
            linedata.setAxisYLeft(null);
        }

        linedata.setBaseValue(Float.NEGATIVE_INFINITY);
        linechart.setLineChartData(linedata);

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        arrayAdapterStatisticsDateAmount.boundRows.release();
        // The Tax listener was attached to the child path, so it has to be removed from
        // ExtraRef.child("Tax"), not from ExtraRef.
        ExtraRef.child("Tax").removeEventListener(TaxListener);
        ExtraRef.removeEventListener(ChargesListener);
        OrderRef.removeEventListener(OrdersListener);
        statisticRef.removeEventListener(MonthListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
}
