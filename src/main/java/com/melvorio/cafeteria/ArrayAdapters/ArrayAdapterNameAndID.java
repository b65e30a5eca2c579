/*
 * Supplies spinner rows that show only an entry's name, drawing the closed view and the dropdown
 * rows through the same helper.
 */
package com.melvorio.cafeteria.ArrayAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvorio.cafeteria.ArrayLists.ArrayListNameAndID;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

public class ArrayAdapterNameAndID extends ArrayAdapter<ArrayListNameAndID> {

    private final Context mContext;

    private final ArrayList<ArrayListNameAndID> items;

    private final int mResource;
    private final LayoutInflater mInflater;


    public ArrayAdapterNameAndID(@NonNull Context context, int resource, @NonNull ArrayList<ArrayListNameAndID> objects) {

        // The superclass gets resource 0; mResource is the layout actually inflated, and it must
        // hold a TextView with id R.id.Name.
        super(context, 0, objects);

        mContext = context;

        mInflater = LayoutInflater.from(mContext);

        mResource = resource;

        items = objects;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return createItemView(position, convertView, parent);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return createItemView(position, convertView, parent);
    }


    private View createItemView(int position, View convertView, ViewGroup parent) {

        // Inflates a fresh view on each call without reusing convertView, so nothing carries over
        // from another position.
        final View view = mInflater.inflate(mResource, parent, false);

        TextView name = view.findViewById(R.id.Name);


        ArrayListNameAndID currentItem = items.get(position);

        name.setText(currentItem.getmName());

        return view;
    }

}
