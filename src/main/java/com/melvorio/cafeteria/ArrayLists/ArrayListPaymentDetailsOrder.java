/*
 * One line of a paid order, with a name, quantity, total and status. The status is the only field
 * that can change after construction.
 */
package com.melvorio.cafeteria.ArrayLists;

public class ArrayListPaymentDetailsOrder {

private String mItemName;
private String mItemStatus;
private int mItemQuantity;
private double mItemTotal;

    /**
     * The argument order is status, total, name, quantity. The quantity is an int and the total a
     * double, so neither needs parsing.
     */
    public ArrayListPaymentDetailsOrder(String mItemStatus, double mItemTotal, String mItemName, int mItemQuantity) {
        this.mItemQuantity = mItemQuantity;
        this.mItemName = mItemName;
        this.mItemTotal = mItemTotal;
        this.mItemStatus = mItemStatus;
    }

    /**
     * Overwrites the status on this one object. The name, quantity and total stay as constructed.
     */
    public void setmItemStatus(int position, String mItemStatus) {
        this.mItemStatus = mItemStatus;
    }

    public String getmItemStatus() {    return mItemStatus;   }

    public double getmItemTotal() {  return mItemTotal; }

    public String getmItemName() {   return mItemName;  }

    public int getmItemQuantity() {   return mItemQuantity;  }
}
