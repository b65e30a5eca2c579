/*
 * Kitchen variant of an order item line: the same eight string fields as ArrayListOrderDetails
 * plus an integer rate. All values come from the constructor and are only read afterwards.
 */
package com.melvorio.cafeteria.ArrayLists;

public class ArrayListOrderDetailsKitchen {

    private String mCurrent_OrderID;
    private String mItemID;
    private String mItemName;
    private String mItemPrice;
    private String mItemQuantity;
    private String mItemTotal;
    private String mItemStatus;
    private String mItemImage;
    /**
     * This is a boxed Integer, so it can be null. Unboxing the getter's result into an int would
     * then throw a NullPointerException.
     */
    private Integer mItemRate;

    /**
     * The rate is the ninth and last argument. The first eight follow the same order as in
     * ArrayListOrderDetails.
     */
    public ArrayListOrderDetailsKitchen(String mCurrent_OrderID, String mItemID, String mItemName,
                                        String mItemPrice, String mItemQuantity, String mItemTotal,
                                        String mItemStatus, String mItemImage,Integer mItemRate) {

        this.mCurrent_OrderID = mCurrent_OrderID;
        this.mItemID = mItemID;
        this.mItemName = mItemName;
        this.mItemPrice = mItemPrice;
        this.mItemQuantity = mItemQuantity;
        this.mItemTotal = mItemTotal;
        this.mItemStatus = mItemStatus;
        this.mItemImage = mItemImage;
        this.mItemRate=mItemRate;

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
        return mItemTotal;
    }
    public String getmItemStatus() { return mItemStatus;    }
    public String getmItemImage() {   return mItemImage;  }
    public Integer getmItemRate() { return mItemRate;  }
}
