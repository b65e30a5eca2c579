/*
 * Stores a kitchen-side order header as nine strings: number, status, date, item count, total,
 * customer name, delivery location, user id and comments. Compared with ArrayListOrderHeader it
 * adds who ordered, where to deliver and free-text comments. Nothing is parsed or validated.
 */
package com.melvorio.cafeteria.ArrayLists;

public class ArrayListKitchenHeader {

private String mOrderNumber,mOrderStatus,mOrderDate,mOrderItemsCount,mOrderTotal,mUserName,mDeliveryLocation
,mUserID,mOrderComments;

    /**
     * Fields are assigned by name, so the body's ordering has no effect. Callers must still pass
     * the arguments in the order number, status, date, count, total, name, location, user id,
     * comments.
     */
    public ArrayListKitchenHeader(String mOrderNumber, String mOrderStatus, String mOrderDate, String mOrderItemsCount, String mOrderTotal,String mUserName,String mDeliveryLocation,String mUserID,String mOrderComments) {
        this.mOrderDate = mOrderDate;
        this.mOrderItemsCount = mOrderItemsCount;
        this.mOrderNumber = mOrderNumber;
        this.mOrderStatus = mOrderStatus;
        this.mOrderTotal = mOrderTotal;
        this.mUserName = mUserName;
        this.mDeliveryLocation = mDeliveryLocation;
        this.mUserID=mUserID;
        this.mOrderComments=mOrderComments;
    }

    public String getmOrderNumber() {
        return mOrderNumber;
    }
    public String getmOrderTotal() {
        // The total and count come back as the raw strings supplied, with no numeric formatting
        // applied.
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
    public String getmUserName() {
        return mUserName;
    }
    public String getmDeliveryLocation() {
        return mDeliveryLocation;
    }
    public String getmUserID() {
        return mUserID;
    }
    public String getmOrderComments() {
        return mOrderComments;
    }
}
