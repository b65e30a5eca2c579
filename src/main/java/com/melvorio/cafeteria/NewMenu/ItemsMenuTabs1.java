/*
 * Fills in the ChildTabs base with the database node to list and the page to build for each int
 * key the base passes.
 */
package com.melvorio.cafeteria.NewMenu;

import androidx.fragment.app.Fragment;

import com.melvorio.cafeteria.Tools.ChildTabs;

/**
 * Shows one tab per menu category; each tab pages to a ViewPagerChild holding that category's
 * subcategories.
 */
public class ItemsMenuTabs1 extends ChildTabs {

    @Override
    protected String node() {
        return "Categories";
    }

    /**
     * The key comes from ChildTabs and is handed on unchanged.
     */
    @Override
    protected Fragment page(int key) {
        return ViewPagerChild.getInstance(key);
    }
}
