/*
 * Shows the cart lines for one table and edits them the same way as the per-user cart adapter,
 * except that the cart path ends in the table id given to the constructor instead of a user id.
 * getView resolves the cafe root from the stored CafeName value. It then keeps three listeners on
 * ExtraCharges whose results set the stock flags and the currency symbol. Add and remove clicks
 * write Quantity and ItemTotal under <cafe>/Cart/<tableID>/<itemKey> and pass ±1 to
 * ItemStock.change. Delete returns the whole quantity to stock and removes the line.
 */
package com.melvorio.cafeteria.ArrayAdapters;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.ArrayLists.ArrayListFive;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

/**
 * Each element is one cart line of the table; its key, quantity text, price, total and current
 * stock drive display and writes.
 */
public class AdapterFiveCart extends ArrayAdapter<ArrayListFive> {
    /**
     * One holder for all rows; it hands getView the listener set of the view being bound.
     */
    public final RowListeners.Rows boundRows = new RowListeners.Rows();


    /**
     * Re-read on every getView; all paths start from this cafe name.
     */
    String getReferance;
    FirebaseDatabase database;
    /**
     * Rebuilt on each bind and read by the handlers at click time.
     */
    DatabaseReference CartRef;
    DatabaseReference ItemsStock;
    /**
     * Final segment of the cart path; unlike AdapterFive, the signed-in uid plays no part in it.
     */
    private String TableID;

    private FirebaseAuth mAuth = FirebaseAuth.getInstance();

    @NonNull
    @Override
    public View getView(final int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {
        // A recycled row is reused; otherwise list_item_5 is inflated unattached, because the list
        // attaches the returned row.
        View listItemView = convertView;
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_item_5, parent, false);

        }


        getReferance = LoginActivity.getDefaults("CafeName", getContext());

        // Any two adapters built with the same table id read and write the same cart node.
        CartRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Cart").child(TableID)
        ;

        // A recycled row first removes the listeners it kept for the item it showed before.
        RowListeners rowListeners = boundRows.of(listItemView);
        // Replaces the root reference from the field initializer with the settings node the
        // listeners watch.
        ExtraChargesRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");

        // Stock counts live under <cafe>/Items/<itemKey>/CurrentStock.
        ItemsStock = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Items");


        final ArrayListFive currentItem = getItem(position);

        final TextView quanityofitem;

        quanityofitem = listItemView.findViewById(R.id.quantity_Ordered);
        final TextView CurrentStock = listItemView.findViewById(R.id.ItemCurrentStock);
        // Shows the stock stored in the row's item; the add check later uses this same stored
        // value.
        CurrentStock.setText(String.valueOf(currentItem.getmCurrentStock()));

        final LinearLayout availability_container = listItemView.findViewById(R.id.availability_container);

        // The quantity is a string and is shown as it is.
        quanityofitem.setText(currentItem.getmQuantity());

        //----------------Manage Stock-----------------
        rowListeners.keep(ExtraChargesRef, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // The snapshot is the whole ExtraCharges node; a missing ManageStock throws on
                // toString, and the catch leaves the previous value, starting at "F".
                try{
                    xManageStock = dataSnapshot.child("ManageStock").getValue().toString();
                    Log.v("CafeLogo","Logo"+xManageStock);}
                catch (NullPointerException e)
                {
                }
                // When stock is not managed, both the count and its container are hidden for this
                // row.
                if (xManageStock.equals("F")) {
                    CurrentStock.setVisibility(View.GONE);
                    availability_container.setVisibility(View.GONE);

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }

        });

        //----------------Enable Negative Stock-----------------
        rowListeners.keep(ExtraChargesRef, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Takes only EnableNegativeStock from the same snapshot; if it is missing, the
                // field keeps its old value.
                try{
                    xEnableNegativeStock = dataSnapshot.child("EnableNegativeStock").getValue().toString();
                    Log.v("CafeLogo","Logo"+xEnableNegativeStock);}
                catch (NullPointerException e)
                {
                }


            }


            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }

        });
        //---------Currency symbol-----------------------------

        rowListeners.keep(ExtraChargesRef.child("CurrencySymbol"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try{
                    // The snapshot is the CurrencySymbol child, so its value is the symbol itself;
                    // if it is absent, the single space stays.
                    XCurrencySymbol = dataSnapshot.getValue().toString();
                   }
                catch (NullPointerException e)
                {
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        // An image id of 0 hides the delete control.
        final ImageView deleteImage = listItemView.findViewById(R.id.image1);
        if (currentItem.getmImageid() == 0) {
            deleteImage.setVisibility(View.GONE);
        }

        deleteImage.setImageResource(currentItem.getmImageid());
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setup the alert builder
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                // Only Yes or No closes the dialog; back presses and outside touches are ignored.
                builder.setMessage(getContext().getText(R.string.DeleteMessage))
                        .setCancelable(false)
                        .setPositiveButton(getContext().getText(R.string.Yes),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {

                                        // Puts the line's whole quantity back into stock before
                                        // removing it; for example, quantity 2 passes +2.
                                        // Non-numeric quantity text throws NumberFormatException.
                                        ItemStock.change(ItemsStock.child(currentItem.getmItemKey()).child("CurrentStock"), Integer.valueOf(currentItem.getmQuantity()));

                                        notifyDataSetChanged();

                                        // Removes the item's node under this table's cart; the
                                        // adapter's list itself is not changed here.
                                        CartRef.child(currentItem.getmItemKey()).removeValue();
                                        notifyDataSetChanged();

                                        Toast.makeText(getContext(), "Item Removed!", Toast.LENGTH_SHORT).show();
                                    }
                                })
                        .setNegativeButton(getContext().getText(R.string.No),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();


            }
        });


        TextView ItemTotal = listItemView.findViewById(R.id.ItemTotal_Ordered);
        // Total comes from the stored item as it is.
        ItemTotal.setText(String.valueOf(currentItem.getmTotal()));
        TextView ItemName = listItemView.findViewById(R.id.ItemName_ordered);
        ItemName.setText(currentItem.getmName());

        ImageView removeButton = listItemView.findViewById(R.id.buttonremove);
        ImageView addButton = listItemView.findViewById(R.id.buttonadd);


        // Same view as quanityofitem; the handlers use it as the running quantity.
        final TextView quanityofitem2 = listItemView.findViewById(R.id.quantity_Ordered);
        quanityofitem2.setText(currentItem.getmQuantity());
        // NewQty is shared by all rows, and each handler reloads it from its own row.
        NewQty = Integer.valueOf(currentItem.getmQuantity());

        //------------------Buttons--------------------------------
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each click starts from the on-screen quantity, which a quick earlier click has
                // already raised before the cart's change comes back.
                NewQty = Integer.valueOf(quanityofitem2.getText().toString());
                // Only one branch raises the quantity, chosen by the flags; a ManageStock value
                // other than "T" or "F" leaves the click doing nothing.
                if (xManageStock.equals("T") && xEnableNegativeStock.equals("F")) {
                    // Example: stock 1, quantity 2, price 5 writes quantity 3, ItemTotal 15 and a
                    // stock change of -1; stock 0 only shows the toast.
                    if (currentItem.getmCurrentStock() > 0) {
                        NewQty++;
                        quanityofitem2.setText(String.valueOf(NewQty));


                        // Quantity is written as a string, and ItemTotal as price times the new
                        // quantity.
                        CartRef.child(currentItem.getmItemKey()).child("Quantity").setValue(String.valueOf(NewQty));
                        CartRef.child(currentItem.getmItemKey()).child("ItemTotal").setValue(currentItem.getmItemPrice() * NewQty);


                        ItemStock.change(ItemsStock.child(currentItem.getmItemKey()).child("CurrentStock"), -1);
                    } else if (currentItem.getmCurrentStock() <= 0) {
                        Toast.makeText(getContext(), "No Negative Stock Allowed!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Negative stock allowed: the quantity rises without checking stock.
                if (xManageStock.equals("T") && xEnableNegativeStock.equals("T")) {

                    NewQty++;
                    quanityofitem2.setText(String.valueOf(NewQty));


                    CartRef.child(currentItem.getmItemKey()).child("Quantity").setValue(String.valueOf(NewQty));
                    CartRef.child(currentItem.getmItemKey()).child("ItemTotal").setValue(currentItem.getmItemPrice() * NewQty);


                    ItemStock.change(ItemsStock.child(currentItem.getmItemKey()).child("CurrentStock"), -1);
                }

                // Also covers the state before the settings arrive, since the flag starts at "F".
                if(xManageStock.equals("F"))
                {
                    NewQty++;
                    quanityofitem2.setText(String.valueOf(NewQty));


                    CartRef.child(currentItem.getmItemKey()).child("Quantity").setValue(String.valueOf(NewQty));
                    CartRef.child(currentItem.getmItemKey()).child("ItemTotal").setValue(currentItem.getmItemPrice() * NewQty);


                    ItemStock.change(ItemsStock.child(currentItem.getmItemKey()).child("CurrentStock"), -1);
                }
            }
        });
        // Remove stops at 1; clearing a line is left to the delete control.
        removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NewQty = Integer.valueOf(quanityofitem2.getText().toString());
                // Example: 1 shows the message with no write, while 4 becomes 3, ItemTotal becomes
                // price times 3, and one unit goes back to stock.
                if (NewQty <= 1) {

                    Toast.makeText(getContext(), getContext().getString(R.string.MassageRemove), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    NewQty--;
                    quanityofitem2.setText(String.valueOf(NewQty));

                    CartRef.child(currentItem.getmItemKey()).child("Quantity").setValue(String.valueOf(NewQty));
                    CartRef.child(currentItem.getmItemKey()).child("ItemTotal").setValue(currentItem.getmItemPrice() * NewQty);

                    // Stock is returned here whatever the stock flags say.
                    ItemStock.change(ItemsStock.child(currentItem.getmItemKey()).child("CurrentStock"), 1);


                }
            }
        });

        return listItemView;
    }

    /**
     * Written in getView and reloaded from the row's view on each click.
     */
    int NewQty;
    /**
     * The initializer also sets database; getView replaces this root reference before any listener
     * uses it.
     */
    private DatabaseReference ExtraChargesRef = (database = FirebaseDatabase.getInstance()).getReference();
    /**
     * Both flags start as "F": stock is unmanaged and negative stock is disallowed until a
     * listener reports.
     */
    private String xManageStock = "F";
    /**
     * Public; holds a single space until the CurrencySymbol listener fills it.
     */
    public String XCurrencySymbol = " ";
    private String xEnableNegativeStock = "F";


    /**
     * tableID becomes the cart key for every row this adapter writes.
     */
    public AdapterFiveCart(@NonNull Context context, ArrayList<ArrayListFive> cartLines, String tableID) {
        // Resource 0 is enough because getView inflates its own layout.
        super(context, 0, cartLines);
        // getView builds the cart path from this value, so it fixes which table's cart every row
        // edits.
        TableID = tableID;
    }
}
