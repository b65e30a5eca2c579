/*
 * Shows one list_item_statisticcashiertotal row per cashier, with the cashier's name and gross
 * total followed by the currency symbol. Each bind reads the cafe from CafeName and gives
 * boundRows a CurrencySymbol listener for the row. The listener updates the shared
 * XCurrencySymbol, and the gross line uses whatever value the field holds when the row is bound.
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
import com.melvorio.cafeteria.ArrayLists.ArrayListStatisticsCashierTotal;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

//list_item_statisticcashiertotal
public class ArrayAdapterStatisticsCashierTotal extends ArrayAdapter<ArrayListStatisticsCashierTotal>
{
    public final RowListeners.Rows boundRows = new RowListeners.Rows();

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference ExtraChargesRef = database.getReference();
    private ValueEventListener ExtraCharges;
    public String XCurrencySymbol = " ";
    public String getReferance;

    public ArrayAdapterStatisticsCashierTotal(Context context, ArrayList<ArrayListStatisticsCashierTotal> ArrayListStatisticsCashierTotal)
    {
        super(context, 0, ArrayListStatisticsCashierTotal);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row has both of its TextViews rewritten below, so it shows nothing from the
        // row it replaced.
        View ListItemMenu = convertView;
        if (ListItemMenu == null)
        {
            ListItemMenu = LayoutInflater.from(getContext()).inflate(R.layout.list_item_statisticcashiertotal, parent, false);
        }

        getReferance= LoginActivity.getDefaults("CafeName",getContext());

        ExtraChargesRef= FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        boundRows.of(ListItemMenu).keep(ExtraChargesRef.child("CurrencySymbol"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Every callback overwrites the symbol that all rows share. Rows already on screen
                // keep the text they were bound with.
                try {   XCurrencySymbol = (String) dataSnapshot.getValue();    }
                catch (NullPointerException ignore){}
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {  }
        });

        ArrayListStatisticsCashierTotal StatisticsCashierTotal = getItem(position);

        TextView CashierName = ListItemMenu.findViewById(R.id.statisticsCashiername);
        CashierName.setText(StatisticsCashierTotal.getmCashierName());

        TextView Gross = ListItemMenu.findViewById(R.id.statisticsCashiertotal);
        // doubleValue() gives a double whatever number type the gross is held in, so a gross of
        // 250 with the symbol $ shows as 250.0 $.
        Gross.setText(StatisticsCashierTotal.getmGross().doubleValue() + " " + XCurrencySymbol);

        return ListItemMenu;
    }
}
