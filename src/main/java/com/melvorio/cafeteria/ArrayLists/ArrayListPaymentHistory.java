/*
 * Holds one payment record: its id, date, the order numbers it covers, net, tax, extra charges,
 * total and cashier name. All amounts are strings, so the class never checks that net plus tax
 * plus extras equals the total. For example, a net of "10", tax of "1.5" and extras of "0" show a
 * total of "11.5" only if that was supplied.
 */
package com.melvorio.cafeteria.ArrayLists;

public class ArrayListPaymentHistory {

    private String mPaymentID,mPaymentDate,mOrderNumbers,mPaymentNet,mPaymentTax
            ,mPaymentExtraCharges,mPaymenttotal,mPaymentCashierName;
    public ArrayListPaymentHistory(String mPaymentID, String mPaymentDate,
                                   String mOrderNumbers, String mPaymentNet,
                                   String mPaymentTax, String mPaymentExtraCharges,
                                   String mPaymenttotal,String mPaymentCashierName) {

        this.mPaymentID = mPaymentID;
        this.mPaymentDate = mPaymentDate;
        // The order numbers are one single string, so a payment covering several orders needs them
        // combined into that string by the caller.
        this.mOrderNumbers = mOrderNumbers;
        this.mPaymentNet = mPaymentNet;
        this.mPaymentTax = mPaymentTax;
        this.mPaymentExtraCharges = mPaymentExtraCharges;
        this.mPaymenttotal = mPaymenttotal;
        this.mPaymentCashierName=mPaymentCashierName;

    }

    public String getmPaymentID() {   return mPaymentID;  }
    public String getmPaymentDate() {  return mPaymentDate;  }
    public String getmOrderNumbers() {  return mOrderNumbers;  }
    public String getmPaymentNet() {  return mPaymentNet;  }
    public String getmPaymentTax() {   return mPaymentTax;  }
    public String getmPaymentExtraCharges() {   return mPaymentExtraCharges;  }
    public String getmPaymenttotal() {  return mPaymenttotal;  }
    public String getmPaymentCashierName() {   return mPaymentCashierName;  }
}
