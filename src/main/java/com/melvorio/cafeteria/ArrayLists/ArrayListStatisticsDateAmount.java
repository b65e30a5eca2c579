/*
 * Pairs an order date string with a float amount.
 */
package com.melvorio.cafeteria.ArrayLists;

public class ArrayListStatisticsDateAmount {

    private String mOrderDate;
    /**
     * A float holds about seven significant digits, so large amounts lose precision in the cents.
     */
    private float mOrderAmount;

    public ArrayListStatisticsDateAmount(String mOrderDate,float mOrderAmount) {
        this.mOrderDate = mOrderDate;
        this.mOrderAmount = mOrderAmount;
    }

    public String getmOrderDate() {return mOrderDate;}
    public float getmOrderAmount() {return mOrderAmount;   }
}
