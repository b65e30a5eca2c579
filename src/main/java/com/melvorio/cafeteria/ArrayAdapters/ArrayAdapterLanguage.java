/*
 * Supplies the rows of a language picker, each showing a language name and a flag image, and draws
 * the dropdown and closed views the same way through one helper.
 */
package com.melvorio.cafeteria.ArrayAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvorio.cafeteria.ArrayLists.ArrayListLanguage;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

public class ArrayAdapterLanguage extends ArrayAdapter<ArrayListLanguage> {

    private final Context mContext;

    private final ArrayList<ArrayListLanguage> items;

    private final int mResource;
    private final LayoutInflater mInflater;


    public ArrayAdapterLanguage(@NonNull Context context, int resource, @NonNull ArrayList<ArrayListLanguage> objects) {

        // Resource 0 goes to the superclass; the layout actually used is mResource, which must
        // contain R.id.LangName and R.id.flag.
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

        // A new view is inflated on every call and convertView is never reused, so rows never
        // carry state over from another position.
        final View view = mInflater.inflate(mResource, parent, false);

        TextView langName = view.findViewById(R.id.LangName);

        ImageView flag = view.findViewById(R.id.flag);

        ArrayListLanguage currentItem = items.get(position);

        langName.setText(currentItem.getmLangName());

        // A NullPointerException here is swallowed, which leaves the flag from the layout in place
        // while the name still shows.
        try {

            flag.setImageResource(currentItem.getmImageID());

        } catch (NullPointerException ignored) {

        }


        return view;
    }

}
