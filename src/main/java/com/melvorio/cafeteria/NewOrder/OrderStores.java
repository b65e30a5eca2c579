/*
 * Points the ChildTabs base at the cafe's Stores node and builds an OrderFloors page for each int
 * key it passes.
 */
package com.melvorio.cafeteria.NewOrder;

import androidx.fragment.app.Fragment;

import com.melvorio.cafeteria.Tools.ChildTabs;

/**
 * Shows one tab per store. Each tab's page is an OrderFloors fragment for that store.
 */
public class OrderStores extends ChildTabs {

    @Override
    protected String node() {
        return "Stores";
    }

    @Override
    protected Fragment page(int key) {
        return OrderFloors.getInstance(key);
    }
}
