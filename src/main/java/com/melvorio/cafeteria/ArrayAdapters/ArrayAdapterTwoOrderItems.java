/*
 * Fills each order-item row of an invoice list with the item's name, total and quantity. Before
 * each row is drawn, SetAppLocale applies the user's stored language to the context's resources.
 * Any text the layout resolves afterwards then follows that locale.
 */
package com.melvorio.cafeteria.ArrayAdapters;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvorio.cafeteria.ArrayLists.ArrayListTwoOrderItems;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;
import java.util.Locale;

public class ArrayAdapterTwoOrderItems extends ArrayAdapter<ArrayListTwoOrderItems> {
    public ArrayAdapterTwoOrderItems(Context context, ArrayList<ArrayListTwoOrderItems> OrderItems) {
        super(context, 0, OrderItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SetAppLocale(LoginActivity.getDefaults("UserLang",getContext()));
        View listItemView = convertView;
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.customer_invoice_list_order_items, parent, false);
        }

        final ArrayListTwoOrderItems currentItem = getItem(position);
        TextView ItemName = listItemView.findViewById(R.id.ItemName_ordered);
        ItemName.setText(currentItem.getmName());

        TextView ItemTotal = listItemView.findViewById(R.id.ItemTotal_Ordered);
        ItemTotal.setText(currentItem.getmTotal());

        TextView ItemQuantity = listItemView.findViewById(R.id.ItemQuanityordered);
        // Appends "X" to the quantity, so a quantity of 2 shows as "2X".
        ItemQuantity.setText(currentItem.getmQuantity()+"X");

        return listItemView;
    }

    /**
     * Builds a Locale from the lower-cased code (for example, "EN" becomes language "en"), writes
     * it into the resources' Configuration and applies it with updateConfiguration. A null code
     * would throw on toLowerCase.
     */
    private void SetAppLocale(String localeCode)
    {
        Resources resources = getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        Configuration conf = resources.getConfiguration();

        // setLocale exists only from API 17, so older versions assign the public locale field
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            conf.setLocale(new Locale(localeCode.toLowerCase()));
        }
        else
        {
            conf.locale  = new Locale(localeCode.toLowerCase());
        }
        resources.updateConfiguration(conf, dm);

    }
}
