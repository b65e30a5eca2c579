/*
 * Keeps the same five string fields as ArrayListCashierUserDetails (name, uid, email, mobile and
 * location) as an immutable value with getters only.
 */
package com.melvorio.cafeteria.ArrayLists;

public class ArrayListManageUsers {

    private String mUserName,mUid,mUserEmail,mUserMobile,muserLocation;

    /**
     * Values are stored exactly as passed. Null or empty strings are kept and returned unchanged.
     */
    public ArrayListManageUsers(String mUserName, String mUid, String mUserEmail, String mUserMobile,String muserLocation) {
        this.mUserName = mUserName;
        this.mUid = mUid;
        this.mUserEmail = mUserEmail;
        this.mUserMobile = mUserMobile;
        this.muserLocation=muserLocation;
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
