/*
 * Holds one selected item line: its key, name, quantity as text, unit price and total as doubles,
 * an image resource id, a kitchen flag and a stock level. Every field used here is assigned once
 * in the constructor and only read afterwards.
 */
package com.melvorio.cafeteria.ArrayLists;

public class ArrayListFive {

    private String mName;
    private String mQuantity;
    private double mTotal;
    private int mImageid;
    private double mItemPrice;
    private String mItemKey,mItemNeedKitchen;
    private long mCurrentStock;

    private String mSign;

    /**
     * Total and price are passed separately, and the total is never derived from quantity times
     * price.
     */
    public ArrayListFive(String mItemKey, String mQuantity, String mName, double mTotal,double mItemPrice, int mImageid,String mItemNeedKitchen,long mCurrentStock) {

        this.mName = mName;
        // The quantity stays a String while price and total are doubles, so summing or comparing
        // quantities needs parsing first.
        this.mQuantity = mQuantity;
        this.mTotal = mTotal;
        this.mImageid = mImageid;
        this.mItemPrice=mItemPrice;
        this.mItemKey=mItemKey;
        this.mItemNeedKitchen=mItemNeedKitchen;
        // The stock is a primitive long copied in at construction, so later stock changes
        // elsewhere do not reach this object.
        this.mCurrentStock=mCurrentStock;
    }

    public String getmName() {
        return mName;
    }
    public double getmTotal() {
        return mTotal;
    }
    public String getmQuantity() {
        return mQuantity;
    }
    public int getmImageid() {
        return mImageid;
    }
    public double getmItemPrice() {
        return mItemPrice;
    }
    public String getmItemKey() {
        return mItemKey;
    }
    public String getmItemNeedKitchen() {
        return mItemNeedKitchen;
    }

    public long getmCurrentStock() {
        return mCurrentStock;
    }
}
