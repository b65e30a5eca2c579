/*
 * Renders each category row with its name and description, and lets the user delete that category
 * from the Firebase Realtime Database. Every getView call reads the stored cafe name through
 * LoginActivity.getDefaults and rebuilds the adapter-wide reference to that cafe's Categories
 * node, which the delete dialog reads later. Tapping the row's image opens a confirmation dialog,
 * and Yes removes the category's node remotely. The backing list is left for the code that owns it
 * to update.
 */
package com.melvorio.cafeteria.ArrayAdapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvorio.cafeteria.ArrayLists.ArrayListCategory;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

public class ArrayAdapterCategory extends ArrayAdapter<ArrayListCategory> {

    FirebaseDatabase database = FirebaseDatabase.getInstance();

    /**
     * Reassigned on every getView, so it points at the Categories node of the cafe name read
     * during the most recent bind.
     */
    DatabaseReference CategoryRef = database.getReference();

    String getReferance;

    public ArrayAdapterCategory(Context context, ArrayList<ArrayListCategory> categorys) {
        // Resource 0 is passed because getView inflates list_category itself.
        super(context, 0, categorys);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflate only when there is no recycled row; a recycled row keeps its views and gets
            // its texts and listener replaced below.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_category, parent, false);
        }

        getReferance = LoginActivity.getDefaults("CafeName", getContext());

        CategoryRef = database.getReference().child(getReferance).child("Categories");

        final ArrayListCategory currentItem = getItem(position);

        TextView categoryName = convertView.findViewById(R.id.CategoryNamelist);

        categoryName.setText(currentItem.getmName());

        TextView txtdiscription = convertView.findViewById(R.id.categoryDiscriptionlist);

        txtdiscription.setText(currentItem.getmDescription());

        ImageView img = convertView.findViewById(R.id.image1);

        // Setting the listener on every bind replaces the one left from the row's previous item,
        // and the final currentItem makes the click act on this position's category.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder;

                builder = new AlertDialog.Builder(getContext());

                // With setCancelable(false), the back button and outside taps do not close the
                // dialog; only Yes or No do.
                builder.setMessage(getContext().getText(R.string.DeleteMessage))
                        .setCancelable(false)
                        .setPositiveButton(getContext().getText(R.string.Yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int id) {

                                // Deletes the child keyed by the category's id, under whatever
                                // path CategoryRef holds at click time.
                                CategoryRef.child(currentItem.getmID()).removeValue();
                                // Redraws from the local list, which this adapter does not change
                                // itself.
                                notifyDataSetChanged();
                                Toast.makeText(getContext(), "Category Removed!", Toast.LENGTH_SHORT).show();

                            }
                        })
                        .setNegativeButton(getContext().getText(R.string.No), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }

                        });

                AlertDialog alert = builder.create();

                alert.show();

            }
        });

        return convertView;
    }
}
