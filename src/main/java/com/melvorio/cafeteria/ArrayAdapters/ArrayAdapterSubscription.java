/*
 * Lists subscription plans. Each row shows a shortened title, a price and a radio button. The host
 * picks the chosen position through setSelectedIndex, and getView checks only the row whose
 * position equals it, so at most one row appears checked. Each getView call also reads the cafe
 * name stored at login and rebuilds a reference to the signed-in user's cart under that cafe.
 */
package com.melvorio.cafeteria.ArrayAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvorio.cafeteria.ArrayLists.ArrayListSubscription;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

/**
 * Subscription list adapter that marks a single row as selected with a radio button.
 */
public class ArrayAdapterSubscription extends ArrayAdapter<ArrayListSubscription> {

    /**
     * Handles obtained once, when the adapter is built. getReferance and CartRef are overwritten
     * on every getView call, so they hold whatever the latest row computed.
     */
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    String getReferance;
    DatabaseReference CartRef;

    /**
     * -1 means no row is selected. A new index is only drawn when getView runs again.
     */
    int selectedIndex = -1;

    public ArrayAdapterSubscription(Context context, ArrayList<ArrayListSubscription> subscriptions) {
        super(context, 0, subscriptions);
    }


    /**
     * Any int is accepted. A value outside 0..getCount()-1, such as the initial -1, leaves every
     * row unchecked, because no position matches it.
     */
    public void setSelectedIndex(int ind)
    {
        selectedIndex = ind;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Check if the existing view is being reused, otherwise inflate the view
        View listItemView = convertView;
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_item_subscription, parent, false);
        }

        // get the referance of the cafe
        getReferance = LoginActivity.getDefaults("CafeName", getContext());

        // The path is <cafe name>/Cart/<uid of the signed-in user>. The cafe name is the value
        // LoginActivity stored under CafeName after sign-in.
        CartRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Cart").child(mAuth.getCurrentUser().getUid());

        // Get the object located at this position in the list
        ArrayListSubscription currentItem = getItem(position);

        // Get the Subscription Title
        TextView TitleText = listItemView.findViewById(R.id.quantity_Ordered);
        // Drops the last 25 characters of the title, so a 40-character title shows its first 15. A
        // title shorter than 25 characters throws StringIndexOutOfBoundsException.
        TitleText.setText(currentItem.getMtitle().substring(0, currentItem.getMtitle().length() - 25));

        // Get the Subscription price
        TextView PriceText = listItemView.findViewById(R.id.ItemTotal_Ordered);
        // The price string is shown exactly as stored, with no formatting.
        PriceText.setText(currentItem.getMpriceText());

        // Get the Radio Button Widget
        RadioButton radiochecker = listItemView.findViewById(R.id.radiochecker);

        // Set the view to the radio button when it's selected!
        if (selectedIndex == position) {
            // Both branches set the state, because a recycled view may still carry the previous
            // row's check.
            radiochecker.setChecked(true);
        }else{
            radiochecker.setChecked(false);
        }

        // The same view is returned whether it was recycled or freshly inflated; all three widgets
        // are refreshed for this position first.
        return listItemView;
    }

}
