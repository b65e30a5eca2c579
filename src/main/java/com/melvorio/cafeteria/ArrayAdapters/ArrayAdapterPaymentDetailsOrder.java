/*
 * Shows the items of an order in list_items_3 rows: the name, a two-icon status indicator, the
 * quantity and the item total with the currency symbol. getView builds the
 * ExtraCharges/CurrencySymbol reference under the stored CafeName and gives boundRows a listener
 * for that row view. The listener writes the adapter-wide XCurrencySymbol, which ItemTotal reads
 * when the row is bound.
 */
package com.melvorio.cafeteria.ArrayAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.ArrayLists.ArrayListPaymentDetailsOrder;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

public class ArrayAdapterPaymentDetailsOrder extends ArrayAdapter<ArrayListPaymentDetailsOrder>
{
    public final RowListeners.Rows boundRows = new RowListeners.Rows();
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference ExtraChargesRef = database.getReference();
    private ValueEventListener ExtraCharges;

    private String status;

    public String XCurrencySymbol = " ";

    public String getReferance;


    public ArrayAdapterPaymentDetailsOrder(Context context, ArrayList<ArrayListPaymentDetailsOrder> ArrayListPaymentDetailsOrder)
    {
        super(context, 0, ArrayListPaymentDetailsOrder);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Reused rows carry over their earlier icon visibility, which is why both branches of the
        // status check below set both icons.
        View ListItem3 = convertView;
        if (ListItem3 == null) {
            ListItem3 = LayoutInflater.from(getContext()).inflate(R.layout.list_items_3, parent, false);
        }

        getReferance= LoginActivity.getDefaults("CafeName",getContext());

        ExtraChargesRef= FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        boundRows.of(ListItem3).keep(ExtraChargesRef.child("CurrencySymbol"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each callback replaces the symbol for every row, but only rows bound after it
                // show the new value.
                try {  XCurrencySymbol = (String) dataSnapshot.getValue();   }
                catch (NullPointerException ignore){}
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {  }
        });

        ArrayListPaymentDetailsOrder Order = getItem(position);

        TextView ItemName = ListItem3.findViewById(R.id.ItemName_ordered);
        ItemName.setText(Order.getmItemName());

        ImageView ItemStatus1 = ListItem3.findViewById(R.id.ItemStatus);
        ImageView ItemStatus2 = ListItem3.findViewById(R.id.ItemStatus2);

        // Status "1" hides the first icon and shows the second. Other values leave both icons as
        // the layout has them, also in a recycled row.
        if (Order.getmItemStatus().equals("1"))
        {
            ItemStatus1.setVisibility(View.GONE);
            ItemStatus2.setVisibility(View.VISIBLE);
        }
        else
        {
            // Any status other than 1 shows the first icon and hides the second, which also resets
            // a recycled row that last showed status 1.
            ItemStatus1.setVisibility(View.VISIBLE);
            ItemStatus2.setVisibility(View.GONE);
        }

        TextView ItemQuantity = ListItem3.findViewById(R.id.quantity_Ordered);
        // String.valueOf makes the quantity text, so a number such as 3 shows as 3 and never
        // reaches the setText(int) overload, which expects a string resource id.
        ItemQuantity.setText(String.valueOf(Order.getmItemQuantity()));

        TextView ItemTotal = ListItem3.findViewById(R.id.ItemTotal_Ordered);
        // The item total is joined to the symbol with a space and skips Double.valueOf, so it
        // keeps whatever text form its getter's value has.
        ItemTotal.setText(Order.getmItemTotal() + " " + XCurrencySymbol);

        return ListItem3;//List_Item_3
    }
}
