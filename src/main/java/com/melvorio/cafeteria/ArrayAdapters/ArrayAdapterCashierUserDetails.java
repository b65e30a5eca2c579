/*
 * Shows each cashier user entry as a list_item_2 row holding only its user name, reusing a
 * recycled row when the list supplies one.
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

import com.melvorio.cafeteria.ArrayLists.ArrayListCashierUserDetails;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

public class ArrayAdapterCashierUserDetails extends ArrayAdapter<ArrayListCashierUserDetails> {

    public ArrayAdapterCashierUserDetails(@NonNull Context context, ArrayList<ArrayListCashierUserDetails> users) {
        // Resource 0 is passed because getView inflates list_item_2 itself.
        super(context, 0, users);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {
        View listItemView = convertView;

        // The row is inflated unattached, because the list attaches it.
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_item_2, parent, false);
        }

        // Returns the element at this position in the list given to the constructor.
        final ArrayListCashierUserDetails currentItem = getItem(position);

        TextView defaultTextView = listItemView.findViewById(R.id.ListItems_User);
        defaultTextView.setText(currentItem.getmUserName());


        return listItemView;
    }


}
