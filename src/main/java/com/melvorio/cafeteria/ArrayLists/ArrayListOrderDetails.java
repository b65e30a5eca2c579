/*
 * Describes one item line inside an order: the owning order id, item id, name, price, quantity,
 * line total, status and image reference. Every value is a String, so the class neither computes
 * the total from price and quantity nor checks that they agree. It only returns what it was given.
 */
package com.melvorio.cafeteria.ArrayLists;

public class ArrayListOrderDetails {

    private String mCurrent_OrderID;
    private String mItemID;
    private String mItemName;
    private String mItemPrice;
    private String mItemQuantity;
    private String mItemTotal;
    private String mItemStatus;
    private String mItemImage;

    /**
     * The eight arguments map one-to-one onto the fields in the order they are declared.
     */
    public ArrayListOrderDetails(String mCurrent_OrderID, String mItemID, String mItemName,
                                 String mItemPrice, String mItemQuantity, String mItemTotal,
                                 String mItemStatus, String mItemImage) {

        this.mCurrent_OrderID = mCurrent_OrderID;
        this.mItemID = mItemID;
        this.mItemName = mItemName;
        this.mItemPrice = mItemPrice;
        this.mItemQuantity = mItemQuantity;
        this.mItemTotal = mItemTotal;
        this.mItemStatus = mItemStatus;
        this.mItemImage = mItemImage;

    }

    public String getmCurrent_OrderID() {     return mCurrent_OrderID;  }
    public String getmItemID() {     return mItemID;  }
    public String getmItemName() {
        return mItemName;
    }
    public String getmItemPrice() {
        return mItemPrice;
    }
    public String getmItemQuantity() {
        return mItemQuantity;
    }
    public String getmItemTotal() {
        // Returned exactly as supplied. For example, a price of "2.50" and a quantity of "3" yield
        // "7.50" here only if the caller passed "7.50".
        return mItemTotal;
    }
    public String getmItemStatus() { return mItemStatus;    }
    public String getmItemImage() {   return mItemImage;  }
}
