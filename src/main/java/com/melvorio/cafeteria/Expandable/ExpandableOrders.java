/*
 * Activity that only inflates the activity_expandable_orders layout and has no logic of its own.
 */
package com.melvorio.cafeteria.Expandable;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvorio.cafeteria.R;

public class ExpandableOrders extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expandable_orders);
    }
}
