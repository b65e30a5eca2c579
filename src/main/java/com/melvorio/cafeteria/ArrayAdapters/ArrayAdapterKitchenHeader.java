/*
 * Fills each kitchen order row with the order number, comments, a localized status label, the
 * order date and the item count. Each getView reads the stored cafe name and the signed-in user's
 * uid to build a Cart reference held in a field. The status code, a string from "0" to "3", picks
 * the label from string resources.
 */
package com.melvorio.cafeteria.ArrayAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvorio.cafeteria.ArrayLists.ArrayListKitchenHeader;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

public class ArrayAdapterKitchenHeader extends ArrayAdapter<ArrayListKitchenHeader> {

    private String getReferance;

    /**
     * Shared across rows and set only when the code matches a known value, so an unknown code
     * leaves the previous row's label in place.
     */
    private String status;

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference CartRef;
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();

    public ArrayAdapterKitchenHeader(Context context, ArrayList<ArrayListKitchenHeader> KitchenHeaders) {
        super(context, 0, KitchenHeaders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses a recycled row when given one; every text on it is set again below.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_kitchenheader, parent, false);
        }

        getReferance = LoginActivity.getDefaults("CafeName", getContext());

        // The path is <cafe>/Cart/<uid>, which needs a signed-in user.
        CartRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Cart").child(mAuth.getCurrentUser().getUid());

        final ArrayListKitchenHeader currentItem = getItem(position);

        TextView ordernumber = convertView.findViewById(R.id.ListKitchen_OrderNumber);

        TextView txtcomments = convertView.findViewById(R.id.ListKitchen_OrderComments);

        txtcomments.setText(currentItem.getmOrderComments());

        ordernumber.setText(currentItem.getmOrderNumber());

        TextView OrderStatus = convertView.findViewById(R.id.ListKitchen_OrderStatus);


        // Codes map as 0 Pending, 1 Received, 2 Ready and 3 Delivered, each on the litedarkgrey
        // background. Because equals is called on the code, the code must not be null.
        if (currentItem.getmOrderStatus().equals("0")) {

            status = getContext().getString(R.string.Pending);;

            OrderStatus.setBackgroundResource(R.color.litedarkgrey);

        } else if (currentItem.getmOrderStatus().equals("1")) {

            status = getContext().getString(R.string.Received);;

            OrderStatus.setBackgroundResource(R.color.litedarkgrey);

        } else if (currentItem.getmOrderStatus().equals("2")) {

            status = getContext().getString(R.string.Ready);;

            OrderStatus.setBackgroundResource(R.color.litedarkgrey);

        } else if (currentItem.getmOrderStatus().equals("3")) {

            status = getContext().getString(R.string.Delivered);;

            OrderStatus.setBackgroundResource(R.color.litedarkgrey);

        }

        OrderStatus.setText(status);

        TextView txtdate = convertView.findViewById(R.id.ListKitchen_OrderDate);

        txtdate.setText(currentItem.getmOrderDate());

        TextView txtitems = convertView.findViewById(R.id.ListKitchen_OrderItemsCount);

        // Concatenation with a leading space turns the count into text, so 5 is shown as " 5".
        txtitems.setText(" " + currentItem.getmOrderItemsCount());

        return convertView;
    }

}
