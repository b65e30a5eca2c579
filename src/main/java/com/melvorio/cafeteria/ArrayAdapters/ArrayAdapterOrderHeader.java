/*
 * Builds one row per order header, showing the order number, a localized status label, the date,
 * the item count and the total followed by the cafe's currency symbol. Each getView reads the cafe
 * node from the stored CafeName and points CartRef at the signed-in user's cart under it. It then
 * gives boundRows a listener on ExtraCharges/CurrencySymbol for that row view. The listener writes
 * the adapter-wide XCurrencySymbol, which every row shares, and a row only shows a newly arrived
 * symbol when it is bound again.
 */
package com.melvorio.cafeteria.ArrayAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.ArrayLists.ArrayListOrderHeader;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

public class ArrayAdapterOrderHeader extends ArrayAdapter<ArrayListOrderHeader>
{
    public final RowListeners.Rows boundRows = new RowListeners.Rows();
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference ExtraChargesRef = database.getReference();
    /**
     * All rows share this field, and each callback of a row's currency listener overwrites it.
     */
    public String XCurrencySymbol = " ";
    /**
     * Holds the label picked by the most recent bind: the status checks write it and setText reads
     * it right after them.
     */
    private String status;
    DatabaseReference CartRef;
    String getReferance;
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();

    public ArrayAdapterOrderHeader(Context context, ArrayList<ArrayListOrderHeader> ArrayListOrderHeaderOrder)
    {
        super(context, 0, ArrayListOrderHeaderOrder);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View OrderHeader = convertView;

        if (OrderHeader == null)
        {
            OrderHeader = LayoutInflater.from(getContext()).inflate(R.layout.list_item_orderheader, parent, false);
        }

        getReferance= LoginActivity.getDefaults("CafeName",getContext());
        // getCurrentUser() returns null when nobody is signed in, so binding a row needs an
        // authenticated session.
        CartRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("CartActivity").child(mAuth.getCurrentUser().getUid());

        ExtraChargesRef= FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        // The symbol arrives asynchronously and each bind replaces the row's listener. A row drawn
        // before the first callback shows the default single space after its total.
        boundRows.of(OrderHeader).keep(ExtraChargesRef.child("CurrencySymbol"), new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // If the CurrencySymbol node is missing, the value is null, and string
                // concatenation then ends the total with the text null.
                try {   XCurrencySymbol = (String) dataSnapshot.getValue();  }
                catch (NullPointerException ignore){}
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {  }
        });

        ArrayListOrderHeader Order = getItem(position);

        TextView OrderNumber = OrderHeader.findViewById(R.id.OrderNumber);
        OrderNumber.setText(Order.getmOrderNumber());
        TextView OrderStatus = OrderHeader.findViewById(R.id.OrderStatus);


        // Status codes map as 0 Pending, 1 Received, 2 Ready, 3 Delivered and 4 Paid. The first
        // four also set the litedarkgrey background, while code 4 sets only the label.
        if (Order.getmOrderStatus().equals("0")){status= getContext().getString(R.string.Pending);OrderStatus.setBackgroundResource(R.color.litedarkgrey);}
        if (Order.getmOrderStatus().equals("1")){status= getContext().getString(R.string.Received);OrderStatus.setBackgroundResource(R.color.litedarkgrey);}
        if (Order.getmOrderStatus().equals("2")){status= getContext().getString(R.string.Ready);OrderStatus.setBackgroundResource(R.color.litedarkgrey);}
        if (Order.getmOrderStatus().equals("3")){status= getContext().getString(R.string.Delivered);OrderStatus.setBackgroundResource(R.color.litedarkgrey);}
        if (Order.getmOrderStatus().equals("4")){status= getContext().getString(R.string.Paid);}

        OrderStatus.setText(status);


        TextView OrderDate = OrderHeader.findViewById(R.id.OrderDate);
        OrderDate.setText(Order.getmOrderDate());

        TextView OrderDishesCount = OrderHeader.findViewById(R.id.OrderItemsCount);
        OrderDishesCount.setText(Order.getmOrderItemsCount());


        TextView OrderTotal = OrderHeader.findViewById(R.id.OrderTotal);
        // Double.valueOf normalises the stored total: a total of 12 with the symbol $ shows 12.0
        // $, and before the first callback it shows 12.0 followed by two spaces.
        Double totalprice=Double.valueOf(Order.getmOrderTotal());

        OrderTotal.setText(totalprice+" "+XCurrencySymbol);

        return OrderHeader;
    }

}
