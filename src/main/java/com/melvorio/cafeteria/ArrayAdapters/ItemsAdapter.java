package com.melvorio.cafeteria.ArrayAdapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.ArrayLists.Items;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * Menu list adapter for the signed-in user. Each row shows an item, and its add icon writes that
 * item into the user's cart under the cafe's node, adjusting the item's stock on the way.
 */
public class ItemsAdapter extends ArrayAdapter<Items> {
    public final RowListeners.Rows boundRows = new RowListeners.Rows();

    private int mCount = 0;
    private DatabaseReference cartRef;

    private RatingBar ItemRating;

    private int mColorResourceId;

    // Initialize the Firebase Components
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    private String getReferance;


    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference ExtraChargesRef = database.getReference();
    DatabaseReference ItemsStock;
    private ValueEventListener ExtraCharges;
    /**
     * Both flags start as "F", so until the ExtraCharges listener delivers values, a click takes
     * the unmanaged-stock branch.
     */
    private String xManageStock = "F", xEnableNegativeStock = "F";


    /**
     * Every add writes Quantity 1 and lowers stock by this amount.
     */
    private int CurrentQuantity = 1;


    public ItemsAdapter(Context context, ArrayList<Items> arrayItems)
    {
        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0, arrayItems);
    }

    public View getView(int position, View convertView, ViewGroup parent){

        // Check if the existing view is being reused, otherwise inflate the view
        View itemview = convertView;
        if(itemview == null){
            itemview = LayoutInflater.from(getContext()).inflate(R.layout.list_item,parent,false);
        }
        // Get the object located at this position in the list
        final Items currentItem = getItem(position);

        // The cafe name is the root key for the cart, ExtraCharges and Items paths, and it is read
        // again on every getView.
        getReferance = LoginActivity.getDefaults("CafeName", getContext());

        // Cart entries are keyed by the signed-in user's uid, so getCurrentUser() must not be null
        // when rows are drawn.
        cartRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Cart").child(String.valueOf(mAuth.getCurrentUser().getUid()));

        ExtraChargesRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");

        ItemsStock = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Items");

        // Get the item name text
        TextView MenuItemText = itemview.findViewById(R.id.miwok_text_view);

        // Get the Current Stock
        final TextView MenuItemStock = itemview.findViewById(R.id.Menu_Item_Stock);

        MenuItemText.setText(currentItem.getmItemName());

        MenuItemStock.setText(String.valueOf(currentItem.getmCurrentStock()));

        // Get the image path
        ImageView mMenuImageView = itemview.findViewById(R.id.ItemImage_List);
        // With an empty path no load starts and the view shows no picture, as a new row does.
        // getmImagePath() must not return null.
        if(!currentItem.getmImagePath().isEmpty())
        {
            // centerInside with resize scales the image to fit inside a 3000x1500 box without
            // cropping. A 600x600 source becomes 1500x1500. Corners get radius 100 and margin 10.
            Picasso.get().load(currentItem.getmImagePath()).centerInside().resize(3000,1500).transform(new RoundedCornersTransformation(100,10)).placeholder(R.drawable.nopicavailable).error(R.drawable.nopicavailable).into(mMenuImageView);
        }else{
            Picasso.get().cancelRequest(mMenuImageView);
            mMenuImageView.setImageResource(R.drawable.nopicavailable);
        }

        // Initialize the Add icons
        final ImageView Addicon = itemview.findViewById(R.id.icon);

        // Initialize the Remove Icon
        final ImageView Removeicon = itemview.findViewById(R.id.icon_remove);

        // Initialize the Star Rating Bar
        ItemRating = itemview.findViewById(R.id.ListofItems_ratingBar);

        // Set the rating
        ItemRating.setRating(currentItem.getmItemRate());

        // A recycled row first removes the listeners it kept for the item it showed before.
        RowListeners rowListeners = boundRows.of(itemview);
        // Read whether the stock is managed
        rowListeners.keep(ExtraChargesRef, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try{
                    // A missing ManageStock gives getValue() null, and toString() then throws.
                    // That is caught, so the previous flag value stays.
                    xManageStock = dataSnapshot.child("ManageStock").getValue().toString();
                    Log.v("CafeLogo","Logo" + xManageStock);
                }catch (NullPointerException e)
                {
                }


                // ManageStock
                if(xManageStock.equals("T"))
                {
                    // This only ever shows the stock view. Its hidden state comes from the layout.
                    MenuItemStock.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Read whether negative stock is allowed
        rowListeners.keep(ExtraChargesRef, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try{
                    xEnableNegativeStock = dataSnapshot.child("EnableNegativeStock").getValue().toString();
                    Log.v("CafeLogo","Logo" + xEnableNegativeStock);
                }catch (NullPointerException e)
                {
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Track whether this item is in the cart to switch the add/remove icons
        rowListeners.keep(cartRef, new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s)
            {
                // Cart children are keyed by item ID, so a matching key means this row's item is
                // in the cart.
                if(dataSnapshot.getKey().equals(currentItem.getmItemID()))
                {
                    // onChildAdded fires once for each child already present when the listener
                    // attaches, so items already in the cart switch to the remove icon.
                    currentItem.setmCheck(position,true);
                    Addicon.setVisibility(View.GONE);
                    Removeicon.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {


            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot)
            {
                // remove the check true/false value for mcheck when the element is removed from the cart.
                if(dataSnapshot.getKey().equals(currentItem.getmItemID()))
                {
                    currentItem.setmCheck(position,false);
                    Addicon.setVisibility(View.VISIBLE);
                    Removeicon.setVisibility(View.GONE);
                }
            }



            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // Set the icons from the stored mCheck right away, because a recycled view still shows the
        // previous row's icons until a callback arrives.
        if (currentItem.ismCheck(position)) {
            Addicon.setVisibility(View.GONE);
            Removeicon.setVisibility(View.VISIBLE);
        }
        else {
            Removeicon.setVisibility(View.GONE);
            Addicon.setVisibility(View.VISIBLE);
        }

        Addicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // check stock is managed and negative quantity is not allowed
                if(xManageStock.equals("T") && xEnableNegativeStock.equals("F"))
                {
                    // check current stock vs quantity needed
                    if(currentItem.getmCurrentStock() > 0){
                        // The three stock checks are separate ifs. A flag value other than "T" or
                        // "F" matches none of them and leaves mCheck unchanged.
                        currentItem.setmCheck(position, true);
                        // The stock is lowered from the value the database holds, not from the
                        // local Items copy. A stock of 5 becomes 4.
                        ItemStock.change(ItemsStock.child(currentItem.getmItemID()).child("CurrentStock"), -CurrentQuantity);
                    }else if(currentItem.getmCurrentStock() <= 0)
                    {
                        Toast.makeText(getContext(),"Item Stock Is Zero!",Toast.LENGTH_SHORT).show();
                        // Returning here keeps an out-of-stock item out of the cart and leaves the
                        // icons alone.
                        return;
                    }
                }

                // When negative stock is allowed the decrement always runs. A stock of 0 is
                // written as -1.
                if(xManageStock.equals("T") && xEnableNegativeStock.equals("T")){
                    currentItem.setmCheck(position, true);
                    ItemStock.change(ItemsStock.child(currentItem.getmItemID()).child("CurrentStock"), -CurrentQuantity);
                }

                if(xManageStock.equals("F")){
                    currentItem.setmCheck(position, true);
                    ItemStock.change(ItemsStock.child(currentItem.getmItemID()).child("CurrentStock"), -CurrentQuantity);
                }



                // switch the icons depending on whether the item was added
                if(currentItem.ismCheck(position)){
                    // The "Item Added!" toast shows only when mCheck is set.
                    Addicon.setVisibility(View.GONE);
                    Toast.makeText(getContext(),"Item Added!",Toast.LENGTH_SHORT).show();
                    Removeicon.setVisibility(View.VISIBLE);
                }
                else {
                    Removeicon.setVisibility(View.GONE);
                    Addicon.setVisibility(View.VISIBLE);
                }


                // Adding the Items to cart
                // Array map adds the key value pair
                Map<String, Object> children = new HashMap<>(); // Map
                // ItemTotal equals Price because the quantity is always 1.
                children.put("ItemTotal",currentItem.getmItemPrice());
                children.put("Name",currentItem.getmItemName());
                children.put("Price",currentItem.getmItemPrice());
                children.put("Quantity",CurrentQuantity);
                children.put("ImageUrl",currentItem.getmImagePath());
                // This adapter always writes Status "1".
                children.put("Status","1");
                children.put("KitchenNeed",currentItem.getmNeedKitchen());
                // add the items to the current user
                cartRef.child(currentItem.getmItemID()).updateChildren(children);
            }
        });

        Removeicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only shows a toast. The cart entry itself is left in place.
                Toast.makeText(getContext(),"Item Can Be Removed From Cart!",Toast.LENGTH_SHORT).show();
            }
        });

        // Get the default text for the price of each item
        TextView DefaultText = itemview.findViewById(R.id.default_text_view);

        // setting a number for the price
        DefaultText.setText(String.valueOf(currentItem.getmItemPrice()));

        // Getting the item description section and connecting it with the value that is stored in firebase
        TextView DescriptionText = itemview.findViewById(R.id.DetailsText);
        DescriptionText.setText(currentItem.getDiscription());

        return itemview;

    }
}
