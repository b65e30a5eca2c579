/*
 * Shows item sales counts in list_item_statisticitemcount rows, one per item, with its name and
 * quantity; unlike the other statistics adapters it reads nothing from the database and adds no
 * currency.
 */
package com.melvorio.cafeteria.ArrayAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.melvorio.cafeteria.ArrayLists.ArrayListStatisticsItemCount;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

//list_item_statisticitemcount
public class ArrayAdapterStatisticsItemCount extends ArrayAdapter<ArrayListStatisticsItemCount>
{
    FirebaseDatabase database = FirebaseDatabase.getInstance();

    public ArrayAdapterStatisticsItemCount (Context context, ArrayList<ArrayListStatisticsItemCount> ArrayListStatisticsItemCount)
    {
        super(context, 0, ArrayListStatisticsItemCount);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Both TextViews are rewritten below, so a recycled row keeps nothing from its earlier
        // item.
        View ListItemMenu = convertView;
        if (ListItemMenu == null)
        {
            ListItemMenu = LayoutInflater.from(getContext()).inflate(R.layout.list_item_statisticitemcount, parent, false);
        }

        ArrayListStatisticsItemCount StatisticsItemCount = getItem(position);

        TextView ItemName = ListItemMenu.findViewById(R.id.statisticsname);
        ItemName.setText(StatisticsItemCount.getmItemName());

        TextView Count = ListItemMenu.findViewById(R.id.statisticstotal);
        // String.valueOf turns a quantity of 12 into the text 12 and keeps it away from the
        // setText(int) overload, which would take the number as a string resource id.
        Count.setText(String.valueOf(StatisticsItemCount.getmItemQty()));

        return ListItemMenu;
    }
}
