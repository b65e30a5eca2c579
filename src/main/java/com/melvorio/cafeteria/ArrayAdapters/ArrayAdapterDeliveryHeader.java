/*
 * Fills each delivery order row with the order number, customer name, delivery location, comments,
 * a localized status label and the item count. getView reads the stored cafe name and the
 * signed-in user's uid on every call to build a Cart reference kept in a field. The status label
 * comes from mapping the order's status code, a string from "0" to "3", onto string resources.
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

public class ArrayAdapterDeliveryHeader extends ArrayAdapter<ArrayListKitchenHeader> {

    private String getReferance;

    /**
     * Shared by all rows and overwritten only when the status code matches one of the four known
     * values.
     */
    private String status;

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference CartRef;
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();

    public ArrayAdapterDeliveryHeader(Context context, ArrayList<ArrayListKitchenHeader> KitchenHeaders) {
        super(context, 0, KitchenHeaders);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflate only when no recycled row is passed in; the row's texts are all set again
            // below.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_deliveryheader, parent, false);
        }

        getReferance = LoginActivity.getDefaults("CafeName", getContext());

        // Builds <cafe>/Cart/<uid>, so getCurrentUser must return a signed-in user here.
        CartRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Cart").child(mAuth.getCurrentUser().getUid());

        final ArrayListKitchenHeader currentItem = getItem(position);

        TextView ordernumber = convertView.findViewById(R.id.Listdelivery_OrderNumber);

        TextView username = convertView.findViewById(R.id.ListItems_delivery_username);

        TextView txtaddress = convertView.findViewById(R.id.ListItems_delivery_DeliveryLocation);

        TextView txtcomments = convertView.findViewById(R.id.Listdelivery_OrderComments);

        txtaddress.setText(currentItem.getmDeliveryLocation());

        username.setText(currentItem.getmUserName());

        txtcomments.setText(currentItem.getmOrderComments());

        ordernumber.setText(currentItem.getmOrderNumber());

        TextView OrderStatus = convertView.findViewById(R.id.Listdelivery_OrderStatus);


        // Codes map as 0 Pending, 1 Received, 2 Ready and 3 Delivered, all on the same grey
        // background. For any other code, the label keeps the text left by the last row drawn.
        // Because equals is called on the code, the code must not be null.
        if (currentItem.getmOrderStatus().equals("0")) {

            status = getContext().getString(R.string.Pending);

            OrderStatus.setBackgroundResource(R.color.litedarkgrey);

        } else if (currentItem.getmOrderStatus().equals("1")) {

            status = getContext().getString(R.string.Received);;

            OrderStatus.setBackgroundResource(R.color.litedarkgrey);

        } else if (currentItem.getmOrderStatus().equals("2")) {

            status = getContext().getString(R.string.Ready);

            OrderStatus.setBackgroundResource(R.color.litedarkgrey);

        } else if (currentItem.getmOrderStatus().equals("3")) {

            status = getContext().getString(R.string.Delivered);

            OrderStatus.setBackgroundResource(R.color.litedarkgrey);

        }

        OrderStatus.setText(status);

        TextView txtitems = convertView.findViewById(R.id.Listdelivery_OrderItemsCount);

        // String concatenation turns the count into text, so a count of 3 is shown as " 3".
        txtitems.setText(" " + currentItem.getmOrderItemsCount());

        return convertView;
    }

}
