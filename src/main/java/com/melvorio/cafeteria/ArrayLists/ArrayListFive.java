package com.melvorio.cafeteria.ArrayLists;

public class ArrayListFive {

    private String mName;
    private String mQuanity;
    private double mTotal;
    private int mImageid;
    private double mItemPrice;
    private String mItemKey,mItemNeedKitche;
    private long mCurrentStock;

    private String mSign;

    /**
     * Total and price are passed separately, and the total is never derived from quantity times
     * price.
     */
    public ArrayListFive(String mItemKey, String mQuanity, String mName, double mTotal,double mItemPrice, int mImageid,String mItemNeedKitche,long mCurrentStock) {

        this.mName = mName;
        this.mQuanity = mQuanity;
        this.mTotal = mTotal;
        this.mImageid = mImageid;
        this.mItemPrice=mItemPrice;
        this.mItemKey=mItemKey;
        this.mItemNeedKitche=mItemNeedKitche;
        this.mCurrentStock=mCurrentStock;
    }

    public String getmName() {
        return mName;
    }
    public double getmTotal() {
        return mTotal;
    }
    public String getmQuanity() {
        return mQuanity;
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
    public String getmItemNeedKitche() {
        return mItemNeedKitche;
    }

    public long getmCurrentStock() {
        return mCurrentStock;
    }
}
