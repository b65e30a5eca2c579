/*
 * Lists cashier transactions, one list_item_cashier row each, showing the number, a paid or unpaid
 * label, the date and the total with the currency symbol. Each getView first applies the stored
 * UserLang locale to the context's resources, so the labels it fetches with getString in the same
 * call come out in that language. It also gives boundRows a CurrencySymbol listener for the row,
 * and that listener updates the shared XCurrencySymbol that totals read at bind time.
 */
package com.melvorio.cafeteria.ArrayAdapters;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.ArrayLists.ArrayListPaymentDetails;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;
import java.util.Locale;

//List_item_cashier
public class ArrayAdapterPaymentDetails extends ArrayAdapter<ArrayListPaymentDetails>
{
    public final RowListeners.Rows boundRows = new RowListeners.Rows();

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference ExtraChargesRef = database.getReference();
    private ValueEventListener ExtraCharges;

    private String status;

    /**
     * A single space until a row's listener reports the cafe's symbol, and shared by every row of
     * this adapter.
     */
    public String XCurrencySymbol = " ";

    public String getReferance;


    public ArrayAdapterPaymentDetails(Context context, ArrayList<ArrayListPaymentDetails> ArrayListPaymentDetails)
    {
        super(context, 0, ArrayListPaymentDetails);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        // UserLang must be stored, because SetAppLocale calls toLowerCase on it and a null code
        // throws before the row is built.
        String UserLang=LoginActivity.getDefaults("UserLang",getContext());
        SetAppLocale(UserLang);

        View ListItem = convertView;

        if (ListItem == null) {ListItem = LayoutInflater.from(getContext()).inflate(R.layout.list_item_cashier, parent, false); }

        getReferance= LoginActivity.getDefaults("CafeName",getContext());

        ExtraChargesRef= FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        boundRows.of(ListItem).keep(ExtraChargesRef.child("CurrencySymbol"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {  XCurrencySymbol = (String) dataSnapshot.getValue();   }
                catch (NullPointerException ignore){}
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {  }
        });

        ArrayListPaymentDetails Order = getItem(position);

        TextView OrderNumber = ListItem.findViewById(R.id.PaymentNumber);
        OrderNumber.setText(Order.getmTransactionNumber());

        TextView OrderType = ListItem.findViewById(R.id.PaymentType);

        // Transaction type 3 shows UnPaid and type 4 shows Paid. Both labels come from resources
        // that SetAppLocale has just switched.
        if (Order.getmTransactionType().equals("3")) { status= getContext().getString(R.string.UnPaid);}
        if (Order.getmTransactionType().equals("4")) { status= getContext().getString(R.string.Paid); }

        OrderType.setText(status);

        TextView OrderDate = ListItem.findViewById(R.id.PaymentDate);
        OrderDate.setText(Order.getmTransactionDate());

        TextView OrderTotal = ListItem.findViewById(R.id.TransactionTotal);
        // A total of 7 with the symbol $ reads 7.0 $, because the value goes through Double before
        // it is joined with the symbol.
        Double totalprice=Double.valueOf(Order.getmTransactionTotal());
        OrderTotal.setText(totalprice+" "+XCurrencySymbol);

        return ListItem;
    }
    /**
     * Changes the locale in the context's resource configuration in place. Lowercasing the code
     * means EN and en pick the same locale. API 17 and later use setLocale, while older versions
     * assign the public locale field.
     */
    private void SetAppLocale(String LangCode)
    {
        Resources Resource = getContext().getResources();
        DisplayMetrics displayMetrics = Resource.getDisplayMetrics();
        Configuration configuration = Resource.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {configuration.setLocale(new Locale(LangCode.toLowerCase())); } else { configuration.locale = new Locale(LangCode.toLowerCase()); }
        // updateConfiguration applies the change to these Resources, so later getString calls made
        // through this context use the new language.
        Resource.updateConfiguration(configuration, displayMetrics);
    }
}
