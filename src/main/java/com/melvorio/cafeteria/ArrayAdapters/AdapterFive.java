/*
 * Shows the signed-in user's cart lines as rows with name, total, quantity and stock, and turns
 * each row's add, remove and delete controls into writes under that user's node in the cafe's
 * Cart, along with stock changes passed to ItemStock.change. getView builds every database path
 * from the stored CafeName value. It then keeps three listeners on ExtraCharges that fill the
 * ManageStock, EnableNegativeStock and currency fields the click handlers read. Those fields and
 * NewQty belong to the adapter, so all rows share them. Until the settings arrive, both stock
 * flags stay "F", and an add click skips the stock check.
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
 * Each element is one cart line; its key, quantity text, price, total and current stock drive both
 * what the row shows and what the handlers write.
 */
public class AdapterFive extends ArrayAdapter<ArrayListFive> {
    /**
     * One holder serves every row; getView asks it for the listener set that belongs to the view
     * being bound.
     */
    public final RowListeners.Rows boundRows = new RowListeners.Rows();
    /**
     * Resource id 0 is passed because getView inflates list_item_5 itself and never uses
     * ArrayAdapter's default row layout.
     */
    public AdapterFive(@NonNull Context context, ArrayList<ArrayListFive> cartLines) {
        super(context, 0, cartLines);
    }


     /**
      * Read again on every getView; every database path below starts from this cafe name.
      */
     String getReferance;
     FirebaseDatabase database;
    /**
     * CartRef and ItemsStock are reassigned on each getView, and the click handlers read them when
     * clicked, so they use the paths from the latest bind.
     */
    DatabaseReference CartRef;
    DatabaseReference ItemsStock;

    /**
     * Supplies the signed-in user's uid, which keys this adapter's cart.
     */
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();




    @NonNull
    @Override
    public View getView(final int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {
        // A recycled row is reused as it is; otherwise list_item_5 is inflated without attaching
        // it, because the list attaches the returned row itself.
        View listItemView = convertView;
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_item_5, parent, false);

        }


         getReferance = LoginActivity.getDefaults("CafeName", getContext());


         // Cart lines live under <cafe>/Cart/<uid>, so getCurrentUser must return a user here.
         CartRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Cart").child(mAuth.getCurrentUser().getUid())
;

        // A recycled row first removes the listeners it kept for the item it showed before.
        RowListeners rowListeners = boundRows.of(listItemView);
        // Replaces the root reference set by the field initializer; the settings listeners need
        // this node.
        ExtraChargesRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");

        final ArrayListFive currentItem = getItem(position);

        final TextView quanityofitem;

        quanityofitem = listItemView.findViewById(R.id.quantity_Ordered);
        final TextView CurrentStock = listItemView.findViewById(R.id.ItemCurrentStock);

        // Stock counts live under <cafe>/Items/<itemKey>/CurrentStock.
        ItemsStock = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Items")
                ;
        final LinearLayout availability_container = listItemView.findViewById(R.id.availability_container);

        quanityofitem.setText(currentItem.getmQuantity());


        // Each snapshot holds the whole ExtraCharges node. If ManageStock is missing, getValue
        // returns null, toString throws, and the catch keeps the previous value, which starts as
        // "F".
        rowListeners.keep(ExtraChargesRef, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                try{
                    xManageStock = dataSnapshot.child("ManageStock").getValue().toString();
                    Log.v("CafeLogo","Logo"+xManageStock);}
                catch (NullPointerException e)
                {
                }
                // With stock management off, this row's stock count and its container are hidden.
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

                // Reads the same whole-node snapshot as the listener above but takes only
                // EnableNegativeStock; if that key is missing, the field keeps its previous value.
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
                // This listener is on the CurrencySymbol child itself, so the snapshot's value is
                // the symbol; if it is absent, the single-space default stays.
                try{XCurrencySymbol = dataSnapshot.getValue().toString();}
                catch (NullPointerException e)
                {
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // An image id of 0 hides this row's delete control.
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

                // Cancelable false means back presses and outside touches do not close the dialog;
                // only Yes or No does.
                builder.setMessage(getContext().getText(R.string.DeleteMessage))
                        .setCancelable(false)
                        .setPositiveButton(getContext().getText(R.string.Yes),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {

                                        // Returns the line's whole quantity to stock before its
                                        // cart node is removed. For example, a line of 3 passes
                                        // +3. Quantity text that is not an integer makes
                                        // Integer.valueOf throw NumberFormatException.
                                        ItemStock.change(ItemsStock.child(currentItem.getmItemKey()).child("CurrentStock"), Integer.valueOf(currentItem.getmQuantity()));


                                        notifyDataSetChanged();

                                        // Deletes only the database node for this item under the
                                        // user's cart; the adapter's own list is not edited here.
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
                // Runs as soon as the dialog is shown, before the user picks Yes or No.
                Log.v("delete the key", "done" + currentItem.getmItemKey());


            }
        });


        TextView ItemTotal = listItemView.findViewById(R.id.ItemTotal_Ordered);
        // The total comes from the stored item, not from price times quantity.
        ItemTotal.setText(String.valueOf(currentItem.getmTotal()));
        TextView ItemName = listItemView.findViewById(R.id.ItemName_ordered);
        ItemName.setText(currentItem.getmName());


        ImageView removeButton = listItemView.findViewById(R.id.buttonremove);
        ImageView addButton = listItemView.findViewById(R.id.buttonadd);


        // Same view id as quanityofitem; the handlers below read and write the quantity through
        // this view.
        final TextView quanityofitem2 = listItemView.findViewById(R.id.quantity_Ordered);
        quanityofitem2.setText(currentItem.getmQuantity());
        // Shows the stock held in the row's item; the add handler's check reads this same stored
        // value, not a fresh database read.
        CurrentStock.setText(String.valueOf(currentItem.getmCurrentStock()));




        // NewQty is one field shared by all rows, and each handler reloads it from its own row
        // before use.
        NewQty = Integer.valueOf(currentItem.getmQuantity());
        // Only one of three branches raises the quantity by one, chosen by the flags: stock
        // managed without negative stock, stock managed with negative stock, or stock unmanaged. A
        // ManageStock value other than "T" or "F" runs none of them.
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Each click starts from the on-screen quantity, which a quick earlier click has
                // already raised before the cart's change comes back.
                NewQty = Integer.valueOf(quanityofitem2.getText().toString());
                if (xManageStock.equals("T") && xEnableNegativeStock.equals("F")) {
                    // Example: stock 2, quantity 3, price 4 makes the quantity 4, ItemTotal 16 and
                    // a stock change of -1. With stock 0, the toast shows and nothing is written.
                    if (currentItem.getmCurrentStock() > 0) {
                        NewQty++;
                        quanityofitem2.setText(String.valueOf(NewQty));


                        // Quantity is stored as a string, the same form the row shows, while
                        // ItemTotal is price times the new quantity.
                        CartRef.child(currentItem.getmItemKey()).child("Quantity").setValue(String.valueOf(NewQty));
                        CartRef.child(currentItem.getmItemKey()).child("ItemTotal").setValue(currentItem.getmItemPrice() * NewQty);


                        ItemStock.change(ItemsStock.child(currentItem.getmItemKey()).child("CurrentStock"), -1);
                    } else if (currentItem.getmCurrentStock() <= 0) {
                        Toast.makeText(getContext(), "No Negative Stock Allowed!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // When negative stock is allowed, the quantity rises without looking at current
                // stock.
                if (xManageStock.equals("T") && xEnableNegativeStock.equals("T")) {

                    NewQty++;
                    quanityofitem2.setText(String.valueOf(NewQty));


                    CartRef.child(currentItem.getmItemKey()).child("Quantity").setValue(String.valueOf(NewQty));
                    CartRef.child(currentItem.getmItemKey()).child("ItemTotal").setValue(currentItem.getmItemPrice() * NewQty);


                    ItemStock.change(ItemsStock.child(currentItem.getmItemKey()).child("CurrentStock"), -1);
                }


            // This branch also runs before the settings arrive, since the default is "F". It still
            // passes -1 to the stock counter.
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
        // Remove never takes the quantity below 1; dropping the line entirely is left to the
        // delete control.
        removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NewQty = Integer.valueOf(quanityofitem2.getText().toString());
                // Example: an on-screen 1 shows the message and writes nothing, while 3 becomes 2,
                // ItemTotal becomes price times 2, and +1 goes back to stock.
                if (NewQty <= 1) {

                    Toast.makeText(getContext(), getContext().getString(R.string.MassageRemove), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    NewQty--;
                    quanityofitem2.setText(String.valueOf(NewQty));

                    CartRef.child(currentItem.getmItemKey()).child("Quantity").setValue(String.valueOf(NewQty));
                    CartRef.child(currentItem.getmItemKey()).child("ItemTotal").setValue(currentItem.getmItemPrice() * NewQty);

                    // Unlike add, this returns one unit to stock whatever the stock flags say.
                    ItemStock.change(ItemsStock.child(currentItem.getmItemKey()).child("CurrentStock"), 1);


                }
            }
        });

        return listItemView;
    }

    int NewQty;
    /**
     * The initializer also sets database; getView replaces this root reference with the
     * ExtraCharges path before any listener uses it.
     */
    private DatabaseReference ExtraChargesRef = (database = FirebaseDatabase.getInstance()).getReference();
    /**
     * With the "F" defaults, stock counts as unmanaged and negative stock as disallowed until the
     * ExtraCharges listeners report otherwise.
     */
    private String xManageStock = "F";
    /**
     * Public, and a single space until the CurrencySymbol listener sets it.
     */
    public String XCurrencySymbol=" ";
    private String xEnableNegativeStock = "F";

}
