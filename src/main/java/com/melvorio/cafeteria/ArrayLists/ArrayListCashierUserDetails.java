/*
 * Immutable record of one cashier user's name, uid, email, mobile number and location. All five
 * values are strings set once by the constructor and only read back through getters, since no
 * field has a setter.
 */
package com.melvorio.cafeteria.ArrayLists;

public class ArrayListCashierUserDetails {

    private String mUserName, mUid, mUserEmail, mUserMobile,muserLocation;

    /**
     * The location is the fifth argument and is stored in muserLocation. Null or empty strings are
     * kept and returned unchanged.
     */
    public ArrayListCashierUserDetails(String mUserName, String mUid, String mUserEmail, String mUserMobile, String userLocation) {
        this.mUserName = mUserName;
        this.mUid = mUid;
        this.mUserEmail = mUserEmail;
        this.mUserMobile = mUserMobile;
        this.muserLocation=userLocation;
    }

    public String getmUserName() {
        return mUserName;
    }

    public String getmUid() {
        return mUid;
    }

    public String getmUserEmail() {
        return mUserEmail;
    }

    public String getmUserMobile() {
        return mUserMobile;
    }

    public String getMuserLocation() {
        return muserLocation;
    }
}
