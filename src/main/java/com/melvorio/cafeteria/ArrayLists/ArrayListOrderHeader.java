/*
 * Summary of an order: its number, status, date, item count and total, kept as strings that are
 * set once.
 */
package com.melvorio.cafeteria.ArrayLists;

public class ArrayListOrderHeader {

private String mOrderNumber,mOrderStatus,mOrderDate,mOrderItemsCount,mOrderTotal;

    /**
     * Callers pass number, status, date, count and total in that order. The body assigns the
     * fields in a different sequence, but by name, so that sequence has no effect.
     */
    public ArrayListOrderHeader(String mOrderNumber, String mOrderStatus, String mOrderDate, String mOrderItemsCount, String mOrderTotal) {
        this.mOrderDate = mOrderDate;
        this.mOrderItemsCount = mOrderItemsCount;
        this.mOrderNumber = mOrderNumber;
        this.mOrderStatus = mOrderStatus;
        this.mOrderTotal = mOrderTotal;

    }

    public String getmOrderNumber() {
        return mOrderNumber;
    }
    public String getmOrderTotal() {
        return mOrderTotal;
    }
    public String getmOrderItemsCount() {
        return mOrderItemsCount;
    }
    public String getmOrderDate() {
        return mOrderDate;
    }
    public String getmOrderStatus() {
        return mOrderStatus;
    }
}
