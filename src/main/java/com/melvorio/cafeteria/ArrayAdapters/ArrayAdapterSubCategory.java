/*
 * Shows each sub-category in a list row with its name and description, and lets the user delete it
 * from the Firebase Realtime Database through a confirmation dialog. Each getView call re-reads
 * the cafe key and points the shared SubCategoryRef at that cafe's SubCategories node. A row's
 * delete click later removes the child named by that row's ID, under whatever path the field holds
 * at click time.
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

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvorio.cafeteria.ArrayLists.ArrayListSubCategory;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

public class ArrayAdapterSubCategory extends ArrayAdapter<ArrayListSubCategory> {

    FirebaseDatabase database ;
    /**
     * Shared by all rows. The constructor points it at the database root and each getView replaces
     * it, so a delete uses the path set by the most recently drawn row, not a path captured per
     * row.
     */
    DatabaseReference SubCategoryRef ;
    public ArrayAdapterSubCategory(Context context, ArrayList<ArrayListSubCategory> SubCategorys) {
        super(context, 0, SubCategorys);
        database = FirebaseDatabase.getInstance();
        SubCategoryRef = database.getReference();

    }

    String getReferance ;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItemView = convertView;
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_category, parent, false);
        }
        getReferance = LoginActivity.getDefaults("CafeName",getContext());
        // The value LoginActivity.getDefaults returns for "CafeName" names the top-level node, so
        // for a cafe key X this becomes X/SubCategories.
        SubCategoryRef = database.getReference().child(getReferance).child("SubCategories");
        final ArrayListSubCategory currentItem = getItem(position);
        TextView Category_name = listItemView.findViewById(R.id.CategoryNamelist);
        Category_name.setText(currentItem.getmName());
        TextView Category_description = listItemView.findViewById(R.id.categoryDiscriptionlist);
        Category_description.setText(currentItem.getmDescription());

        ImageView img =listItemView.findViewById(R.id.image1);
        img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(getContext().getText(R.string.DeleteMessage))
                            .setCancelable(false)
                            .setPositiveButton(getContext().getText(R.string.Yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Removes the whole sub-category node keyed by the row's ID.
                                    // notifyDataSetChanged only redraws rows from the adapter's
                                    // own list, which this click does not change.
                                    SubCategoryRef.child(currentItem.getmID()).removeValue();
                                    notifyDataSetChanged();
                                    Toast.makeText(getContext(), "Sub-Category Removed!", Toast.LENGTH_SHORT).show();

                                }
                            })
                            .setNegativeButton(getContext().getText(R.string.No),new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel closes the dialog without touching the database.
                                    // setCancelable(false) stops a tap outside from dismissing it,
                                    // so one of the two buttons must be chosen.
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        return listItemView;
    }

}
