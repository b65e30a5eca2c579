/*
 * Lists item names and filters them by a search string. The constructor keeps the caller's list as
 * the full source and copies it into a second list. getCount, getItem and getView all read that
 * copy, so the filter changes only what is shown while the source stays whole.
 */
package com.melvorio.cafeteria.ArrayAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvorio.cafeteria.ArrayLists.ArrayListEditItems;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

public class ArrayAdapterEditItems extends ArrayAdapter<ArrayListEditItems> {

    // Declare Variables

    Context mContext;

    LayoutInflater inflater;

    /**
     * The full, unfiltered list; filter always rebuilds the shown list from it.
     */
    private ArrayList<ArrayListEditItems> Itemslist;

    /**
     * The items currently shown, kept as a separate list so that clearing it during filtering
     * leaves Itemslist intact.
     */
    private ArrayList<ArrayListEditItems> arraylist;


    public ArrayAdapterEditItems(Context context, ArrayList<ArrayListEditItems> items) {
        super(context, 0, items);

        mContext = context;

        inflater = LayoutInflater.from(mContext);

        this.Itemslist = items;

        arraylist = new ArrayList<ArrayListEditItems>();

        arraylist.addAll(items);
    }

    /**
     * Caches the row's views in the row's tag so recycled rows skip findViewById; only mItemName
     * is filled in getView.
     */
    public class ViewHolder {

        TextView mItemName;

        TextView mDescription;
        TextView mItemPrice;
        TextView mAvailable;
        TextView mItemID;
        TextView mImagePath;
        TextView mSubCat;
        TextView mKitchenNeed;

    }

    @Override
    public int getCount() {

        return arraylist.size();

    }

    @Override
    public ArrayListEditItems getItem(int position) {

        return arraylist.get(position);

    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so ids follow the filtered order rather than the item.
        return position;

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;

        if (view == null) {

            holder = new ViewHolder();

            view = inflater.inflate(R.layout.list_edititem, null);

            // Locate the item name TextView

            holder.mItemName = view.findViewById(R.id.edititem_itemname);

            view.setTag(holder);

        } else {

            holder = (ViewHolder) view.getTag();

        }
        // Set the results into TextViews

        holder.mItemName.setText(arraylist.get(position).getmItemName());

        return view;
    }

    // Filters the shown items by name, case-insensitively

    public void filter(String charText) {

        // Lowercasing both the query and each name makes the match case-insensitive: "CA" finds
        // "Cake" but not "Tea".
        charText = charText.toLowerCase();

        arraylist.clear();

        // An empty query restores every item.
        if (charText.length() == 0) {

            arraylist.addAll(Itemslist);

        } else {

            for (ArrayListEditItems wp : Itemslist) {

                if (wp.getmItemName().toLowerCase().contains(charText)) {

                    arraylist.add(wp);

                }
            }
        }

        // Tells the list view that the shown set changed so it redraws.
        notifyDataSetChanged();

    }

}
