/*
 * Records one transaction's type, total, number and date as strings, with getters only.
 */
package com.melvorio.cafeteria.ArrayLists;

public class ArrayListPaymentDetails {

private String mTransactionNumber,mTransactionDate,mTransactionTotal,mTransactionType;

    /**
     * Takes the type first and the date last, unlike the declared field order. Because all four
     * arguments are strings, swapping two of them compiles and silently mislabels the values.
     */
    public ArrayListPaymentDetails(String mTransactionType, String mTransactionTotal,
                                   String mTransactionNumber, String mTransactionDate) {
        this.mTransactionDate = mTransactionDate;
        this.mTransactionNumber = mTransactionNumber;
        this.mTransactionTotal = mTransactionTotal;
        this.mTransactionType = mTransactionType;
    }

    public String getmTransactionType() {  return mTransactionType;   }
    public String getmTransactionTotal() {    return mTransactionTotal; }
    public String getmTransactionNumber() {   return mTransactionNumber;   }
    public String getmTransactionDate() {  return mTransactionDate;  }
}
