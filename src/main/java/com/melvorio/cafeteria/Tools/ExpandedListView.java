/*
 * ListView subclass whose onMeasure keeps the parent's width spec but swaps the height spec for
 * AT_MOST with the largest size allowed, so the list reports the summed height of all its rows
 * instead of being clipped to what the parent offered.
 */
package com.melvorio.cafeteria.Tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that measures tall enough for all of its rows, so a scrolling parent shows the whole
 * list instead of a one-row window.
 */
public class ExpandedListView extends ListView {

    public ExpandedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a measure spec holds, given as AT_MOST, lets the list take the height
        // of every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
