/*
 * Binds one kitchen order line to each row of the list: getView reuses or inflates a
 * list_orderdetailskitchen row, takes the item at that position and fills in its name, image,
 * price and quantity. Picasso loads the image asynchronously and shows a placeholder drawable
 * until it arrives.
 */
package com.melvorio.cafeteria.ArrayAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.ArrayLists.ArrayListOrderDetailsKitchen;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class ArrayAdapterOrderDetailsKitchen extends ArrayAdapter<ArrayListOrderDetailsKitchen>
{
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference ExtraChargesRef = database.getReference();
    private ValueEventListener ExtraCharges;
    private RatingBar RatingBar;
    public String getReferance;

    public ArrayAdapterOrderDetailsKitchen (Context context, ArrayList<ArrayListOrderDetailsKitchen> ArrayListOrderDetailsOrder)
    {
        super(context, 0, ArrayListOrderDetailsOrder);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Reusing convertView saves inflating a row on every scroll, and every view is rewritten
        // below, so a recycled row keeps nothing from the item it showed before.
        View ListItem3 = convertView;
        if (ListItem3 == null)
        {
            ListItem3 = LayoutInflater.from(getContext()).inflate(R.layout.list_orderdetailskitchen, parent, false);
        }

        ArrayListOrderDetailsKitchen ArrayListOrderDetailsOrder = getItem(position);
        // The CafeName value stored through LoginActivity names the top-level database node that
        // the path on the next line is built under.
        getReferance = LoginActivity.getDefaults("CafeName", getContext());

        ExtraChargesRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");

        TextView Name = ListItem3.findViewById(R.id.ListOrderDetails_ItemName);
        Name.setText(ArrayListOrderDetailsOrder.getmItemName());

        ImageView ItemImage = ListItem3.findViewById(R.id.ListOrderDetails_ItemImage);

        // The image is scaled to fit inside 3000x1500 with its aspect kept and its corners rounded
        // with radius 100 and margin 10. The nopicavailable drawable shows while the image loads
        // and stays if loading fails.
        Picasso.get()
                .load(ArrayListOrderDetailsOrder.getmItemImage())
                .centerInside()
                .resize(3000, 1500)
                .transform(new RoundedCornersTransformation(100, 10))
                .placeholder(R.drawable.nopicavailable)
                .error(R.drawable.nopicavailable)
                .into(ItemImage);

        TextView ItemPrice = ListItem3.findViewById(R.id.OrderDetials_ItemPrice);
        // Passing the price through Double.valueOf turns it into Java double text, so a price of 5
        // shows as 5.0 and one of 2.50 shows as 2.5.
        ItemPrice.setText(String.valueOf(Double.valueOf(ArrayListOrderDetailsOrder.getmItemPrice())));

        TextView ItemQuantity = ListItem3.findViewById(R.id.OrderDetials_ItemQuanity);
        ItemQuantity.setText(ArrayListOrderDetailsOrder.getmItemQuantity());

        return ListItem3;
    }

}
