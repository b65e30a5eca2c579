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
 * Same menu list as ItemsAdapter, but it adds items to a table's cart instead of the signed-in
 * user's cart. Status also depends on whether the kitchen must prepare the item.
 */
public class OrderItemsAdapter extends ArrayAdapter<Items> {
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
     * Both flags start as "F", so until the ExtraCharges listener answers, a click takes the
     * unmanaged-stock branch.
     */
    private String xManageStock = "F", xEnableNegativeStock = "F";


    /**
     * Every add writes Quantity 1 and lowers stock by this amount.
     */
    private int CurrentQuantity = 1;

    private String TableID;


    public OrderItemsAdapter(Context context, ArrayList<Items> arrayItems, String tableid)
    {
        super(context, 0, arrayItems);
        // The table id is the cart key, in place of a user uid.
        TableID = tableid; // the table id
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

        // Every row of this adapter writes under the same table's cart.
        cartRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Cart").child(TableID); // the cart of the table

        ExtraChargesRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");

        ItemsStock = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Items");

        /**
         * Find the TextView in the list_item.xml layout with the ID miwok_text_view.
         */
        TextView MenuItemText = itemview.findViewById(R.id.miwok_text_view);
        // Show the item name
        MenuItemText.setText(currentItem.getmItemName());

        // Get the Current Stock
        final TextView MenuItemStock = itemview.findViewById(R.id.Menu_Item_Stock);


        MenuItemStock.setText(String.valueOf(currentItem.getmCurrentStock()));

        // Get the image path
        ImageView mMenuImageView = itemview.findViewById(R.id.ItemImage_List);
        // With an empty path no load starts and the view shows no picture, as a new row does.
        // getmImagePath() must not return null.
        if(!currentItem.getmImagePath().isEmpty())
        {
            // Scales the image to fit inside 3000x1500 without cropping, then rounds the corners
            // with radius 100 and margin 10.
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
                    // A missing ManageStock makes toString() throw on null. The exception is
                    // caught and the previous value is kept.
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
                // Cart children are keyed by item ID, so a matching key means this item is on the
                // table's cart.
                if(dataSnapshot.getKey().equals(currentItem.getmItemID()))
                {
                    // onChildAdded also fires for children already present when the listener
                    // attaches, which restores the remove icon for carted items.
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
        // previous row's icons.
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
                        // "F" matches none of them.
                        currentItem.setmCheck(position, true);
                        // The decrement is made on the value the database holds, not the local
                        // Items copy. A stock of 5 becomes 4.
                        ItemStock.change(ItemsStock.child(currentItem.getmItemID()).child("CurrentStock"), -CurrentQuantity);
                    }else if(currentItem.getmCurrentStock() <= 0)
                    {
                        Toast.makeText(getContext(),"Item Stock Is Zero!",Toast.LENGTH_SHORT).show();
                        // Returning here keeps an out-of-stock item off the table's cart.
                        return;
                    }
                }

                // When negative stock is allowed the write always happens. A stock of 0 becomes
                // -1.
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

                // if needs to be prepared in kitchen
                children.put("ImageUrl",currentItem.getmImagePath());
                children.put("KitchenNeed",currentItem.getmNeedKitchen());
                // getmNeedKitchen() must not be null here. Only the exact string "1" counts as
                // needing the kitchen.
                if(currentItem.getmNeedKitchen().equals("1"))
                {
                    // Status "0" is written for kitchen items, and "1" for everything else.
                    children.put("Status","0");
                }else{
                    children.put("Status","1");
                }

                // add the items to the table's cart
                cartRef.child(currentItem.getmItemID()).updateChildren(children);
            }
        });

        Removeicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only shows a toast. The cart entry is left in place.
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
