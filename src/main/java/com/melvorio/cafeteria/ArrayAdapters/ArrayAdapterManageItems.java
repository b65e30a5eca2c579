/*
 * Renders each menu item row with its name and description, and lets the user delete the item from
 * the Firebase Realtime Database. Each getView reads the stored cafe name and repoints the
 * adapter-wide ItemsRef at that cafe's Items node. The delete dialog and the availability switch
 * both read this field when they fire. The switch is hidden, but its listener still writes 1 or 0
 * to the item's Available child whenever its state changes.
 */
package com.melvorio.cafeteria.ArrayAdapters;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvorio.cafeteria.ArrayLists.ArrayListEditItems;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

public class ArrayAdapterManageItems extends ArrayAdapter<ArrayListEditItems> {

    FirebaseDatabase database = FirebaseDatabase.getInstance();

    /**
     * Replaced on every bind, so handlers use the cafe read during the most recent getView.
     */
    DatabaseReference ItemsRef = database.getReference();

    String getReferance;

    public ArrayAdapterManageItems(Context context, ArrayList<ArrayListEditItems> Items) {
        // Resource 0 is passed because getView inflates listmanageitems itself.
        super(context, 0, Items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listmanageitems, parent, false);
        }

        getReferance = LoginActivity.getDefaults("CafeName", getContext());

        ItemsRef = database.getReference().child(getReferance).child("Items");

        final ArrayListEditItems currentItem = getItem(position);

        TextView ItemsName = convertView.findViewById(R.id.ItemsNamelist);
        ItemsName.setText(currentItem.getmItemName());


        final Switch itemswitch = convertView.findViewById(R.id.availablity);
        // Hiding the switch on every bind keeps it hidden on recycled rows as well.
        itemswitch.setVisibility(View.GONE);


        TextView txtdiscription = convertView.findViewById(R.id.ItemsDiscriptionlist);

        txtdiscription.setText(currentItem.getDiscription());

        ImageView img = convertView.findViewById(R.id.image1);


        // Logs the item's availability at verbose level under the tag currnetitem.
        Log.v("currnetitem", "id" + currentItem.getmAvailable());

        // Replaced on each bind, so a recycled row acts only on the item captured in currentItem
        // for this position.
        img.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                AlertDialog.Builder builder;

                builder = new AlertDialog.Builder(getContext());

                // Not cancelable, so only Yes or No closes the dialog.
                builder.setMessage(getContext().getText(R.string.DeleteMessage))
                        .setCancelable(false)
                        .setPositiveButton(getContext().getText(R.string.Yes), new DialogInterface.OnClickListener() {

                            public void onClick(@NonNull DialogInterface dialog, int id) {

                                // Removes <cafe>/Items/<itemID> remotely; the local list behind
                                // this adapter is left to its owner to update.
                                ItemsRef.child(currentItem.getmItemID()).removeValue();
                                notifyDataSetChanged();
                                Toast.makeText(getContext(), "Item Removed!", Toast.LENGTH_SHORT).show();

                            }
                        })
                        .setNegativeButton(getContext().getText(R.string.No), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }

                        });

                AlertDialog alert = builder.create();

                alert.show();

            }
        });


        itemswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The switch's state here equals isChecked: checked writes 1 and unchecked writes
                // 0 to Available. The setChecked that follows passes the state the switch already
                // has, so CompoundButton fires no second change event.
                if (itemswitch.isChecked()) {

                    ItemsRef.child(currentItem.getmItemID()).child("Available").setValue(1);

                    itemswitch.setChecked(true);

                } else {

                    ItemsRef.child(currentItem.getmItemID()).child("Available").setValue(0);

                    itemswitch.setChecked(false);
                }
            }
        });

        return convertView;
    }

}
