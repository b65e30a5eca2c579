/*
 * Shows each item of an order with its name, image, price with currency symbol and quantity, and
 * lets the user rate it. Each getView rebuilds the cafe's ExtraCharges reference from the stored
 * cafe name and subscribes the row to its CurrencySymbol value through boundRows. That callback
 * writes one adapter-wide field, which price texts read when rows are drawn. Moving a row's rating
 * bar writes the rating under the item's Rate node, keyed by the signed-in user's uid.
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

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.ArrayLists.ArrayListOrderDetails;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class ArrayAdapterOrderDetails extends ArrayAdapter<ArrayListOrderDetails> {
    /**
     * Tracks one database listener per row view, used in getView through of(row).keep(ref,
     * listener).
     */
    public final RowListeners.Rows boundRows = new RowListeners.Rows();

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    private DatabaseReference RateRef;
    private String getReferance;
    private RatingBar ratingBar;
    private float rate;
    private ValueEventListener ExtraCharges;
    private DatabaseReference ExtraChargesRef = database.getReference();
    /**
     * Shared by every row and starts as a single space, so prices drawn before the first callback
     * still end with a suffix.
     */
    public String XCurrencySymbol = " ";

    public ArrayAdapterOrderDetails(Context context, ArrayList<ArrayListOrderDetails> CurrentOrderDetials) {
        super(context, 0, CurrentOrderDetials);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_orderdetails, parent, false);
        }

        // Get current user cafe
        getReferance = LoginActivity.getDefaults("CafeName", getContext());

        // The path is <cafe>/ExtraCharges, and the symbol lives at its CurrencySymbol child.
        ExtraChargesRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        // Each getView call replaces the row's listener. The value arrives asynchronously, so
        // rows drawn before the first callback show the initial space. Rows already drawn are not
        // refreshed.
        boundRows.of(convertView).keep(ExtraChargesRef.child("CurrencySymbol"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
try {
    // Cast to String, so the node is expected to hold text.
    XCurrencySymbol = (String) dataSnapshot.getValue();
}catch (NullPointerException ignore){}
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        ratingBar = convertView.findViewById(R.id.ratingBar);

        final ArrayListOrderDetails CurrentOrderDetials = getItem(position);

        // A step size of 1 limits ratings to whole stars.
        ratingBar.setStepSize(1.0f);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            // Runs on every rating change whether or not fromUser is true. It reads getReferance
            // when it fires, so it uses the cafe name from the latest bind.
            @Override
            public void onRatingChanged(final RatingBar ratingBar, float ratingvalue, boolean fromUser) {

                float rating = ratingBar.getRating();

                RateRef = database.getReference().child(getReferance).child("Items").child(CurrentOrderDetials.getmItemID()).child("Rate");

                // Writes <cafe>/Items/<itemID>/Rate/<uid>/Rate, one value per user per item, so a
                // later rating replaces an earlier one; this needs a signed-in user.
                RateRef.child(mAuth.getCurrentUser().getUid()).child("Rate").setValue(rating);


            }
        });

        TextView ItemName = convertView.findViewById(R.id.ListOrderDetails_ItemName);

        ItemName.setText(CurrentOrderDetials.getmItemName());

        ImageView image = convertView.findViewById(R.id.ListOrderDetails_ItemImage);

        // Picasso fits the image inside a 3000 by 1500 box with centerInside, keeping its aspect
        // ratio, then rounds the corners with radius 100 and margin 10. nopicavailable shows while
        // loading and on failure.
        Picasso.get().load(CurrentOrderDetials.getmItemImage()).centerInside().resize(3000, 1500).transform(new RoundedCornersTransformation(100, 10)).placeholder(R.drawable.nopicavailable)
                .error(R.drawable.nopicavailable).into(image);

        TextView ItemPrice = convertView.findViewById(R.id.OrderDetials_ItemPrice);

        // Double.valueOf gives the price a decimal form, so 12 is shown as "12.0", followed by a
        // space and the current symbol.
        ItemPrice.setText(Double.valueOf(CurrentOrderDetials.getmItemPrice())+" "+XCurrencySymbol);

        TextView ItemQuanity = convertView.findViewById(R.id.OrderDetials_ItemQuanity);

        ItemQuanity.setText(CurrentOrderDetials.getmItemQuantity());

        return convertView;
    }

}
