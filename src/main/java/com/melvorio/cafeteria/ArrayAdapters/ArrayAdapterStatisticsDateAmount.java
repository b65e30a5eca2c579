/*
 * Shows one list_item_statisticdateamount row per date, with the date and its order amount
 * followed by the currency symbol. getView reads the cafe node from the stored CafeName, gives
 * boundRows a CurrencySymbol listener for the row view and reads the shared XCurrencySymbol that
 * the listener writes. A row shows only the symbol that had arrived when it was last bound.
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
import com.melvorio.cafeteria.ArrayLists.ArrayListStatisticsDateAmount;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

// list_item_statisticdateamount
//Date and Amount
public class ArrayAdapterStatisticsDateAmount extends ArrayAdapter<ArrayListStatisticsDateAmount>
{
    public final RowListeners.Rows boundRows = new RowListeners.Rows();
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference ExtraChargesRef = database.getReference();
    private ValueEventListener ExtraCharges;
    public String XCurrencySymbol = " ";
    public String getReferance;

    public ArrayAdapterStatisticsDateAmount (Context context, ArrayList<ArrayListStatisticsDateAmount> ArrayListStatisticsDateAmount)
    {
        super(context, 0, ArrayListStatisticsDateAmount);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Reusing convertView skips inflation; the date and amount are both rewritten, so nothing
        // from the previous binding remains.
        View ListItemMenu = convertView;
        if (ListItemMenu == null)
        {
            ListItemMenu = LayoutInflater.from(getContext()).inflate(R.layout.list_item_statisticdateamount, parent, false);
        }

        getReferance= LoginActivity.getDefaults("CafeName",getContext());

        ExtraChargesRef= FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        boundRows.of(ListItemMenu).keep(ExtraChargesRef.child("CurrencySymbol"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The shared symbol changes for all rows at once but only appears on rows drawn
                // afterwards.
                try {   XCurrencySymbol = (String) dataSnapshot.getValue();    }
                catch (NullPointerException ignore){}
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {  }
        });

        ArrayListStatisticsDateAmount StatisticsDateAmount = getItem(position);

        TextView DateWithNum = ListItemMenu.findViewById(R.id.statisticsdate);
        DateWithNum.setText(StatisticsDateAmount.getmOrderDate());

        TextView Amount = ListItemMenu.findViewById(R.id.statisticsamount);
        // String.valueOf keeps the amount in its own type's text form before the space and symbol
        // are added, so 42.5 with the symbol $ gives 42.5 $.
        Amount.setText(String.valueOf(StatisticsDateAmount.getmOrderAmount())+ " " + XCurrencySymbol);

        return ListItemMenu;
    }
}
