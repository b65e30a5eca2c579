/*
 * Pairs an item id and name with an integer quantity, all set once.
 */
package com.melvorio.cafeteria.ArrayLists;

public class ArrayListStatisticsItemCount {

    private String mItemId;
    private String mItemName;
    private int mItemQty;

    /**
     * The id comes before the name. The quantity is a primitive int, so it is never null and
     * defaults nowhere.
     */
    public ArrayListStatisticsItemCount(String mItemId, String mItemName,int mItemQty) {
        this.mItemId = mItemId;
        this.mItemName = mItemName;
        this.mItemQty = mItemQty;
    }

    public String getmItemId() {return mItemId;}
    public String getmItemName() {return mItemName;   }
    public int getmItemQty() {return mItemQty;   }
}
