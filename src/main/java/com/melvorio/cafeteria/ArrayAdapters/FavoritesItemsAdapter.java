package com.melvorio.cafeteria.ArrayAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvorio.cafeteria.ArrayLists.FavoritesItems;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * {@link FavoritesItemsAdapter} is an {@link ArrayAdapter} that can provide the layout for each list
 * based on a data source, which is a list of {@link FavoritesItems} objects.
 */
public class FavoritesItemsAdapter extends ArrayAdapter<FavoritesItems> {
    /**
     * Lists favorite items with add/remove cart buttons. Cart entries live under
     * <CafeName>/Cart/<user uid>.
     */
    private RatingBar ItemRating;

    //Init Count
    private int mCount = 0;
    private String getReferance;
    private int mColorResourceId;
    private DatabaseReference cartRef;
    private FirebaseAuth mAuth;
    /**
     * Create a new {@link FavoritesItemsAdapter} object.
     *
     * @param context        is the current context (i.e. Activity) that the adapter is being created in.
     * @param items          is the list of {@link FavoritesItems}s to be displayed.
     */
    public FavoritesItemsAdapter(Context context, ArrayList<FavoritesItems> items) {
        super(context, 0, items);
        mAuth = FirebaseAuth.getInstance();
    }

    /**
     * Provides a view for an AdapterView (ListView, GridView, etc.)
     *
     * @param position    The position in the list of data that should be displayed in the
     *                    list item view.
     * @param convertView The recycled view to populate.
     * @param parent      The parent ViewGroup that is used for inflation.
     * @return The View for the position in the AdapterView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if the existing view is being reused, otherwise inflate the view
        View listItemView = convertView;
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_item, parent, false);
        }

        // Get the {@link FavoritesItems} object located at this position in the list
        final FavoritesItems currentItem = getItem(position);
        getReferance = LoginActivity.getDefaults("CafeName",getContext());
        // Needs a signed-in user, because the current user's uid becomes part of the cart path.
        cartRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Cart").child(String.valueOf(mAuth.getCurrentUser().getUid()));
        // Set the item name on the TextView
        TextView Item_Name = listItemView.findViewById(R.id.miwok_text_view);
        Item_Name.setText(currentItem.getmItemName());

        ImageView img = listItemView.findViewById(R.id.ItemImage_List);
        // An image is requested only for a non-empty path. Otherwise img shows no picture.
        if (!currentItem.getmImagePath().isEmpty()) {
            Picasso.get()
                    .load(currentItem.getmImagePath())
                    .centerInside().resize(3000, 1500)
                    .transform(new RoundedCornersTransformation(100, 10)).placeholder(R.drawable.nopicavailable)
                    .error(R.drawable.nopicavailable)
                    .into(img);
        } else {
            Picasso.get().cancelRequest(img);
            img.setImageResource(R.drawable.nopicavailable);
        }

        final ImageView add =listItemView.findViewById(R.id.icon);
        final ImageView remove =listItemView.findViewById(R.id.icon_remove);
        ItemRating =listItemView.findViewById(R.id.ListofItems_ratingBar);
        ItemRating.setRating(currentItem.getmItemRate());
        // Which button shows comes from the item's check state for this position. The toast
        // appears on every bind of a checked row.
        if(currentItem.ismCheck(position))
        {
            add.setVisibility(View.GONE);
            Toast.makeText(getContext(), "Item Added!", Toast.LENGTH_SHORT).show();
            remove.setVisibility(View.VISIBLE);
        }else{

            remove.setVisibility(View.GONE);
            add.setVisibility(View.VISIBLE);
        }
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The state is set before the check below so the remove button is the one shown.
                currentItem.setmCheck(position, true);



                //Changing the states of views
                if(currentItem.ismCheck(position))
                {
                    add.setVisibility(View.GONE);
                    remove.setVisibility(View.VISIBLE);
                }else{

                    remove.setVisibility(View.GONE);
                    add.setVisibility(View.VISIBLE);
                }



                // Here we are adding item to the firebase
                Map<String,Object> addtocart = new HashMap<>();
                // With Quantity 1, ItemTotal starts equal to Price, e.g. 4.5 and 4.5.
                addtocart.put("ItemTotal",currentItem.getmItemPrice());
                addtocart.put("Name",currentItem.getmItemName());
                addtocart.put("Price",currentItem.getmItemPrice());
                addtocart.put("Quantity",1);
                addtocart.put("ImageUrl",currentItem.getmImagePath());
                addtocart.put("Status","1");
                addtocart.put("KitchenNeed",currentItem.getmNeedKitchen());
                // updateChildren merges these keys into the item's node and leaves any other keys
                // in place.
                cartRef.child(currentItem.getmItemID()).updateChildren(addtocart);

            }
        });



        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                currentItem.setmCheck(position, false);



                //Changing the states of views
                if(currentItem.ismCheck(position))
                {
                    add.setVisibility(View.GONE);
                    remove.setVisibility(View.VISIBLE);
                }else{

                    remove.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "Item Removed!", Toast.LENGTH_SHORT).show();
                    add.setVisibility(View.VISIBLE);
                }


                // Here we are removing item from the firebase cart
                Map<String,Object> addtocart = new HashMap<>();
                // A null value in updateChildren deletes that key. If the item has no other keys,
                // the whole node disappears.
                addtocart.put("ItemTotal",null);
                addtocart.put("Name",null);
                addtocart.put("Price",null);
                addtocart.put("Quantity",null);
                addtocart.put("ImageUrl",null);
                addtocart.put("Status",null);
                addtocart.put("KitchenNeed",null);
                cartRef.child(currentItem.getmItemID()).updateChildren(addtocart);
            }
        });



        TextView Item_Price = listItemView.findViewById(R.id.default_text_view);
        // Formatted with the device's default currency, e.g. 2.5 becomes "$2.50" under a US
        // locale.
        Item_Price.setText(NumberFormat.getCurrencyInstance().format(currentItem.getmItemPrice()));


        TextView Item_Discription = listItemView.findViewById(R.id.DetailsText);
        Item_Discription.setText(currentItem.getDiscription());

        return listItemView;
    }
}
