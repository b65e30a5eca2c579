/*
 * Renders payment history, one list_item_paymenthistory row per payment, showing the invoice
 * number, date, net, tax, extra charges, gross, cashier name and order numbers. Each getView also
 * rebuilds the reference to CafeName/ExtraCharges/CurrencySymbol and gives boundRows a listener
 * for the row view. That listener keeps the adapter-wide XCurrencySymbol up to date. The other
 * values are copied from the item into their TextViews.
 */
package com.melvorio.cafeteria.ArrayAdapters;

import android.content.Context;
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
import com.melvorio.cafeteria.ArrayLists.ArrayListPaymentHistory;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

//List_item_paymenthistory
public class ArrayAdapterPaymentHistory extends ArrayAdapter<ArrayListPaymentHistory>
{
    public final RowListeners.Rows boundRows = new RowListeners.Rows();
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference ExtraChargesRef = database.getReference();
    private ValueEventListener ExtraCharges;
    public String XCurrencySymbol = " ";
    public String getReferance;

    public ArrayAdapterPaymentHistory(Context context, ArrayList<ArrayListPaymentHistory> ArrayListPaymentHistory)
    {
        super(context, 0, ArrayListPaymentHistory);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Every TextView in the row is overwritten below, so a recycled row shows only the payment
        // at this position.
        View ListItem4 = convertView;
        if (ListItem4 == null)
        {
            ListItem4 = LayoutInflater.from(getContext()).inflate(R.layout.list_item_paymenthistory, parent, false);
        }

        // The stored CafeName picks the cafe node under the database root, and every path this
        // adapter builds starts there.
        getReferance= LoginActivity.getDefaults("CafeName",getContext());

        ExtraChargesRef= FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        boundRows.of(ListItem4).keep(ExtraChargesRef.child("CurrencySymbol"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node yields null, and the cast passes that null through as the shared
                // symbol.
                try {   XCurrencySymbol = (String) dataSnapshot.getValue();    }
                catch (NullPointerException ignore){}
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {  }
        });

        ArrayListPaymentHistory ArrayListPaymentHistory = getItem(position);

        TextView ListPaymentHistory_ID = ListItem4.findViewById(R.id.ListPaymentHistory_Invoice_Number);
        ListPaymentHistory_ID.setText(ArrayListPaymentHistory.getmPaymentID());

        TextView ListPayment_Date = ListItem4.findViewById(R.id.ListPaymentHistory_Invoice_Date);
        ListPayment_Date.setText(ArrayListPaymentHistory.getmPaymentDate());

        TextView ListPayment_Net = ListItem4.findViewById(R.id.ListPaymentHistory_Invoice_Net);
        // Net, tax and extra charges go to setText exactly as their getters return them.
        ListPayment_Net.setText(ArrayListPaymentHistory.getmPaymentNet());

        TextView ListPayment_Tax = ListItem4.findViewById(R.id.ListPaymentHistory_Invoice_Tax);
        ListPayment_Tax.setText(ArrayListPaymentHistory.getmPaymentTax());

        TextView ListPayment_Extra = ListItem4.findViewById(R.id.ListPaymentHistory_Invoice_Extra);
        ListPayment_Extra.setText(ArrayListPaymentHistory.getmPaymentExtraCharges());

        TextView ListPayment_Gross = ListItem4.findViewById(R.id.ListPaymentHistory_Invoice_Gross);
        // Only the gross goes through String.valueOf, so a numeric gross such as 18.5 shows as
        // 18.5 and does not hit the setText(int) resource-id overload.
        ListPayment_Gross.setText(String.valueOf(ArrayListPaymentHistory.getmPaymenttotal()));

        TextView ListPayment_CashierName = ListItem4.findViewById(R.id.ListPaymentHistory_CashierName);
        ListPayment_CashierName.setText(ArrayListPaymentHistory.getmPaymentCashierName());

        TextView ListPayment_OrderNo= ListItem4.findViewById(R.id.ListPaymentHistory_Orders);
        // The order numbers arrive as a single value from the item and are shown unchanged.
        ListPayment_OrderNo.setText(ArrayListPaymentHistory.getmOrderNumbers());


        return ListItem4; //List_item_paymenthistory
    }

}
