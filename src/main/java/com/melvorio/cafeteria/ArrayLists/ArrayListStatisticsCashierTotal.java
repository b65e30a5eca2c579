/*
 * Pairs a cashier name with a gross amount.
 */
package com.melvorio.cafeteria.ArrayLists;

public class ArrayListStatisticsCashierTotal {
private String mCashierName;
/**
 * This boxed Double may be null, and unboxing a null to double throws.
 */
private Double mGross;

    public ArrayListStatisticsCashierTotal(String mCashierName, Double mGross) {
        this.mCashierName = mCashierName;
        this.mGross = mGross;
    }

    public String getmCashierName() {   return mCashierName;  }
    public Double getmGross() {  return mGross;   }
}
