/*
 * Turns a list of ArrayListManageUsers records into rows of a list widget. The framework calls
 * getView for each visible position. getView either reuses the row view it is given or inflates a
 * new one, then copies four text fields from the record at that position into it. The list passed
 * to the constructor is the data the adapter reads through getItem and getCount.
 */
package com.melvorio.cafeteria.ArrayAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvorio.cafeteria.ArrayLists.ArrayListManageUsers;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

/**
 * Shows each user's name, e-mail, mobile and location in a list_item_manageusers row.
 */
public class ArrayAdapterManageUsers extends ArrayAdapter<ArrayListManageUsers> {

    public ArrayAdapterManageUsers(@NonNull Context context, ArrayList<ArrayListManageUsers> users) {
        // Resource id 0 is passed because getView inflates list_item_manageusers itself.
        super(context, 0, users);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View listItemView = convertView;

        // A recycled convertView already holds the four TextViews, so only fresh rows are
        // inflated. Passing false for attachToRoot leaves adding the row to the list widget
        // itself.
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_item_manageusers, parent, false);
        }

        // getItem reads the backing list at this position, which the framework keeps within
        // 0..getCount()-1.
        ArrayListManageUsers currentItem = getItem(position);

        // All four fields are set on every call, so a recycled row never keeps text from the user
        // it showed before.
        TextView mUserName = listItemView.findViewById(R.id.ManageUsers_Name);
        mUserName.setText(currentItem.getmUserName());
        TextView mUserEmail = listItemView.findViewById(R.id.ManageUsers_Email);
        mUserEmail.setText(currentItem.getmUserEmail());
        TextView mUserMobile = listItemView.findViewById(R.id.ManageUsers_Mobile);
        mUserMobile.setText(currentItem.getmUserMobile());
        TextView mUserLocation = listItemView.findViewById(R.id.ManageUsers_Location);
        mUserLocation.setText(currentItem.getMuserLocation());

        return listItemView;
    }
}
