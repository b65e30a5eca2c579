/*
 * Sells the cafe's subscription plans through in-app billing and records a paid plan in the
 * Firebase Realtime Database as an "ExpiryDate" plus an "Active" flag set to "T". onCreate builds
 * the list of four product ids, listens to the cafe's database node and creates the billing
 * processor. Once billing initializes, the store details for those ids fill the ListView and
 * check() grants access again for any auto-renewing plan already owned. Tapping a row stores its
 * product id, and onClick starts the purchase for it. Whenever the node's "Active" value reads
 * "T", the activity hands over to NavDrawerMain, so every grant path ends in that redirect.
 */
package com.melvorio.cafeteria;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterSubscription;
import com.melvorio.cafeteria.ArrayLists.ArrayListSubscription;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Subscription extends AppCompatActivity {


    private static final String LOG_TAG = "Subscription";

    // PRODUCT & SUBSCRIPTION IDS
    private String SKU_GOLD_MONTHLY = "cafeteria_monthly_subscription_01";
    private String SKU_GOLD_QUARTERLY = "cafeteria_quarterly_subscription_02";
    private String SKU_GOLD_YEARLY = "cafeteria_annually_subscription_03";
    private String SKU_GOLD_HALF_YEARLY = "cafeteria_half_annually_subscription_04";
    /**
     * Holds the product id of the tapped row; a single space is the "nothing chosen" marker that
     * onClick tests for, so it must never match a real product id.
     */
    private static String SUBSCRIPTION_ID = " ";
    /**
     * Set only by onBillingInitialized; onClick refuses to start a purchase until it is true.
     */
    private boolean readyToPurchase = false;

    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY"; // PUT YOUR LICENSE KEY HERE
    // put your Google merchant id here
    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";

    private BillingProcessor billingProcessor;

    /**
     * Node of the current cafe; every grant writes its "ExpiryDate" and "Active" children, and the
     * listener in onCreate reads "Active" back.
     */
    private DatabaseReference LegalityRef;
    private String getReferance;

    /**
     * Last "Active" value seen from the database, or null before the first snapshot arrives;
     * onBackPressed reads it.
     */
    private String LoginActive;

    //for subscription period
    private Integer SubsciptionPeriod;
    /**
     * Today's date as dd-MM-yyyy, fixed when onCreate runs; every expiry date is counted forward
     * from it, so it must use the same pattern addMonths parses.
     */
    private String currentDate;

    /**
     * Billing processor from the project's Tools package; created in onCreate, used by check() and
     * the purchase flow, and released in onDestroy.
     */
    private com.melvorio.cafeteria.Tools.BillingProcessor bp;

    // For Array List & Adapters
    private ArrayList<ArrayListSubscription> newlist;
    private ArrayList<String> sub;
    private List<SkuDetails> subs;

    private ListView subscriptionlist;

    private static final String ACTIVITY_NUMBER = "activity_num";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hh);

        //firebase part

        getReferance = LoginActivity.getDefaults("CafeName", getApplicationContext());

        // The child path comes from the stored "CafeName" value, so each cafe reads and writes its
        // own node.
        LegalityRef = FirebaseDatabase.getInstance().getReference().child(getReferance);

        //for current date
        String pattern = "dd-MM-yyyy";
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat(pattern, Locale.US);
        // Locale.US keeps the digits and pattern stable so addMonths can parse this string back.
        currentDate = simpleDateFormat.format(new Date());

        subscriptionlist = findViewById(R.id.sublist);

        // for subscription list

        sub = new ArrayList<String>();
        // The order added here is the order in which listing details are requested when the list
        // is filled.
        sub.add(SKU_GOLD_MONTHLY);        // MONTHLY
        sub.add(SKU_GOLD_QUARTERLY);  //QUARTERLY
        sub.add(SKU_GOLD_HALF_YEARLY);  //Half YEARLY
        sub.add(SKU_GOLD_YEARLY);          //YEARLY


        // Stays attached for the activity's life, so it fires once with the current value and
        // again after any write, including the "Active" write made after a purchase.
        LegalityRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                LoginActive = (String) dataSnapshot.child("Active").getValue();
                Log.v("Active","Login"+LoginActive);
                if("T".equals(LoginActive)){

                    Intent user_allow = new Intent(Subscription.this, NavDrawerMain.class);
                    // Clearing the task removes this screen from the back stack, so the user
                    // cannot return to the plan list.
                    user_allow.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Subscription.this.startActivity(user_allow);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });





        //listview of subscription
        newlist = new ArrayList<ArrayListSubscription>();
        final ArrayAdapterSubscription adapter = new ArrayAdapterSubscription(this, newlist);
        subscriptionlist.setAdapter(adapter);




        // Only warns; the processor is still created below either way.
        if (!com.melvorio.cafeteria.Tools.BillingProcessor.isIabServiceAvailable(this)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }

        bp = new com.melvorio.cafeteria.Tools.BillingProcessor(this, LICENSE_KEY, MERCHANT_ID, new com.melvorio.cafeteria.Tools.BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {


                // Maps the bought product id to a day count; an id outside these four leaves
                // SubsciptionPeriod unchanged.
                if (productId.equals(SKU_GOLD_MONTHLY)){

                    SubsciptionPeriod = 33;


                }else if(productId.equals(SKU_GOLD_QUARTERLY)){

                    SubsciptionPeriod = 95;

                }else if (productId.equals(SKU_GOLD_HALF_YEARLY)){

                    SubsciptionPeriod =  185;

                }else if(productId.equals(SKU_GOLD_YEARLY)){

                    SubsciptionPeriod = 368;
                }


                try {
                    // Expiry is today plus the mapped days; if parsing fails the error is only
                    // printed, and "Active" is not written because it follows inside the same try.
                    LegalityRef.child("ExpiryDate").setValue(addMonths(currentDate,SubsciptionPeriod));

                    //set Active T
                    LegalityRef.child("Active").setValue("T");

                    // Shows the number of days granted, for example 95 for the quarterly plan.
                    Toast.makeText(Subscription.this,"Wow, you got: " + String.valueOf(SubsciptionPeriod)+ " Day!",Toast.LENGTH_SHORT).show();

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onBillingError(int errorCode, Throwable error) {
                // Shows only the numeric code; the Throwable is neither shown nor logged.
                showToast("onBillingError: " + Integer.toString(errorCode));
            }

            @Override
            public void onBillingInitialized() {
                showToast("Ready To Go!");
                readyToPurchase = true;

                // Grants access again for an already-owned plan before the list is built.
                check();

                subs = bp.getSubscriptionListingDetails(sub);

                // Each SkuDetails returned is copied field by field into an ArrayListSubscription
                // row, with a final false argument, and added to the adapter, which redraws after
                // every row.
                for (SkuDetails skuDetails : bp.getSubscriptionListingDetails(sub)) {
                    String mproductId = skuDetails.productId;
                    String mtitle = skuDetails.title;

                    String mdescription = skuDetails.description;
                    boolean misSubscription = skuDetails.isSubscription;
                    String mcurrency = skuDetails.currency;
                    Double mpriceValue = skuDetails.priceValue;
                    String mSubscriptionPeriod = skuDetails.subscriptionPeriod;

                    String mSubscriptionFreeTrialPeriod = skuDetails.subscriptionFreeTrialPeriod;
                    boolean mhaveTrialPeriod = skuDetails.haveTrialPeriod;
                    double mIntroductoryPriceValue = skuDetails.introductoryPriceValue;
                    String mintroductoryPricePeriod = skuDetails.introductoryPricePeriod;
                    boolean mhaveIntroductoryPeriod = skuDetails.haveIntroductoryPeriod;
                    int mIntroductoryPriceCycles = skuDetails.introductoryPriceCycles;

                    long mpriceLong = skuDetails.priceLong;
                    String mprice = skuDetails.priceText;
                    long mintroductoryPriceLong = skuDetails.introductoryPriceLong;
                    String mintroductoryPriceText = skuDetails.introductoryPriceText;


                    ArrayListSubscription item = new ArrayListSubscription(mproductId,mtitle,mdescription,misSubscription,mcurrency,mpriceValue,mSubscriptionPeriod,mSubscriptionFreeTrialPeriod,mhaveTrialPeriod,mIntroductoryPriceValue,mintroductoryPricePeriod,mhaveIntroductoryPeriod,mIntroductoryPriceCycles,mpriceLong,mprice,mintroductoryPriceLong,mintroductoryPriceText,false);
                    adapter.add(item);
                    adapter.notifyDataSetChanged();

                }



            }

            @Override
            public void onPurchaseHistoryRestored() {
                showToast("onPurchaseHistoryRestored");
                // Logs each owned subscription id, then runs the same grant check as
                // initialization.
                for(String sku : bp.listOwnedSubscriptions())
                    Log.d("Subscription", "Owned Subscription: " + sku);

                check();
            }
        });



        //for check

        if (bp.isSubscribed(SKU_GOLD_MONTHLY) && bp.getSubscriptionTransactionDetails(SKU_GOLD_MONTHLY).purchaseInfo.purchaseData.autoRenewing) {

            // This startup check runs right after the processor is constructed, and only the
            // monthly branch writes to the database; the other plans are only logged.
            SubsciptionPeriod = 33;
            try {
                LegalityRef.child("ExpiryDate").setValue(addMonths(currentDate,SubsciptionPeriod));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            //set Active T
            LegalityRef.child("Active").setValue("T");
            Log.v("Subsciption", "Monthly" + bp.getSubscriptionTransactionDetails(SKU_GOLD_MONTHLY).purchaseInfo.purchaseData.purchaseState
                    + "subsciption from google" + bp.loadOwnedPurchasesFromGoogle());

        }else if (bp.isSubscribed(SKU_GOLD_QUARTERLY)) {

            Log.v("Subsciption", "Quarterly:" + bp.getSubscriptionTransactionDetails(SKU_GOLD_QUARTERLY).purchaseInfo.purchaseData.autoRenewing);
        }else if (bp.isSubscribed(SKU_GOLD_HALF_YEARLY)){

            Log.v("Subsciption", "Half Year:" + bp.getSubscriptionTransactionDetails(SKU_GOLD_HALF_YEARLY).purchaseInfo.purchaseData.autoRenewing);

        }else if (bp.isSubscribed(SKU_GOLD_YEARLY)){

            Log.v("Subsciption", "Yearly" + bp.getSubscriptionTransactionDetails(SKU_GOLD_YEARLY).purchaseInfo.purchaseData.autoRenewing);
        }

        //subscription click
        subscriptionlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row as selected and redraws so the highlight moves to it.
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();
                SUBSCRIPTION_ID = adapter.getItem(position).getMproductId();

                // The shown name is the store title minus its last 25 characters; a 40-character
                // title leaves its first 15.
                String storeTitle = adapter.getItem(position).getMtitle();

                // drop the trailing 25 characters of the store title
                String planTitle = adapter.getItem(position).getMtitle().substring(0, storeTitle.length() - 25);


                Toast.makeText(Subscription.this,"" + planTitle,Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // bp is null only if onCreate did not reach its construction.
        if (bp != null)
            bp.release();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor sees the result first; it goes to the superclass only when the processor
        // does not claim it.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Starts a purchase for the selected plan, but only once billing is ready, only for the
     * subscribe button, and only after a row has been tapped.
     */
    public void onClick(View v) {

        if (!readyToPurchase) {
            showToast("Billing not initialized.");
            return;
        }

        if (v.getId() == R.id.subscribeButton){

            if (SUBSCRIPTION_ID.equals(" ")){

                Toast.makeText(this,"No Plan Selected!",Toast.LENGTH_SHORT).show();

            }else {
                bp.subscribe(this, SUBSCRIPTION_ID);
            }
        }
    }

    //used for add days in current date and get final date
    public String addMonths(String d, int number) throws ParseException {
        // Adds number days, not months: parses d with the same pattern it later formats with, adds
        // through DAY_OF_YEAR so the month and year roll over, and returns dd-MM-yyyy; "28-01" of
        // a non-leap year plus 33 days gives "02-03". Throws ParseException when d does not match
        // the pattern.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Date date = simpleDateFormat.parse(d);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR,number);
        Date date1 = cal.getTime();
        String enddate = simpleDateFormat.format(date1);
        System.out.println(simpleDateFormat.format(date1));
        return simpleDateFormat.format(date1);
    }
    @Override
    public void onBackPressed() {
        // Back is ignored until the node's "Active" value is "T"; only then does the usual back
        // behaviour run.
        if(! "T".equals(LoginActive)){

        }else {
            super.onBackPressed();
        }
    }

    /**
     * Grants access again for the first plan, in monthly, quarterly, half-yearly, yearly order,
     * that is subscribed, auto-renewing and confirmed by loadOwnedPurchasesFromGoogle returning
     * true. Each branch writes a fresh expiry counted from currentDate with that plan's days and
     * sets "Active" to "T". Called from onBillingInitialized and onPurchaseHistoryRestored.
     */
    private void check() {


        // The conditions short-circuit, so transaction details are read only for a subscribed
        // product, and the owned-purchases reload runs only after both earlier checks pass.
        if (bp.isSubscribed(SKU_GOLD_MONTHLY) && bp.getSubscriptionTransactionDetails(SKU_GOLD_MONTHLY).purchaseInfo.purchaseData.autoRenewing && bp.loadOwnedPurchasesFromGoogle()) {

            SubsciptionPeriod = 33;
            try {
                LegalityRef.child("ExpiryDate").setValue(addMonths(currentDate,SubsciptionPeriod));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            //set Active T
            LegalityRef.child("Active").setValue("T");
            Log.v("Subsciption", "Monthly checker" + bp.getSubscriptionTransactionDetails(SKU_GOLD_MONTHLY).purchaseInfo.purchaseData.purchaseState
                    + "subsciption from google" + bp.loadOwnedPurchasesFromGoogle());

        }else if (bp.isSubscribed(SKU_GOLD_QUARTERLY) && bp.getSubscriptionTransactionDetails(SKU_GOLD_QUARTERLY).purchaseInfo.purchaseData.autoRenewing && bp.loadOwnedPurchasesFromGoogle()) {

            // Uses 95 days from currentDate, the same count onProductPurchased gives this plan.
            SubsciptionPeriod = 95;
            try {
                LegalityRef.child("ExpiryDate").setValue(addMonths(currentDate,SubsciptionPeriod));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            //set Active T
            LegalityRef.child("Active").setValue("T");
            Log.v("Subsciption", "Quarterly:" + bp.getSubscriptionTransactionDetails(SKU_GOLD_QUARTERLY).purchaseInfo.purchaseData.autoRenewing);
        }else if (bp.isSubscribed(SKU_GOLD_HALF_YEARLY) && bp.getSubscriptionTransactionDetails(SKU_GOLD_HALF_YEARLY).purchaseInfo.purchaseData.autoRenewing && bp.loadOwnedPurchasesFromGoogle()){

            SubsciptionPeriod =  185;
            try {
                LegalityRef.child("ExpiryDate").setValue(addMonths(currentDate,SubsciptionPeriod));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            //set Active T
            LegalityRef.child("Active").setValue("T");
            Log.v("Subsciption", "Half Year:" + bp.getSubscriptionTransactionDetails(SKU_GOLD_HALF_YEARLY).purchaseInfo.purchaseData.autoRenewing);

        }else if (bp.isSubscribed(SKU_GOLD_YEARLY) && bp.getSubscriptionTransactionDetails(SKU_GOLD_YEARLY).purchaseInfo.purchaseData.autoRenewing && bp.loadOwnedPurchasesFromGoogle()){

            // Uses 368 days, matching onProductPurchased for the yearly plan.
            SubsciptionPeriod = 368;

            try {
                LegalityRef.child("ExpiryDate").setValue(addMonths(currentDate,SubsciptionPeriod));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            //set Active T
            LegalityRef.child("Active").setValue("T");

            Log.v("Subsciption", "Yearly" + bp.getSubscriptionTransactionDetails(SKU_GOLD_YEARLY).purchaseInfo.purchaseData.autoRenewing);
        }
    }

}
