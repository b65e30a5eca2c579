/*
 * Holds a sub-category's id, name, description and the id of its category.
 */
package com.melvorio.cafeteria.ArrayLists;

public class ArrayListSubCategory {

    private String mImagePath,mName,mID,mDescription,mCatID;

    /**
     * The id comes first and the category id last. All four values are stored as passed and never
     * change afterwards.
     */
    public ArrayListSubCategory(String iD,String mName, String mDescription,String mCatID) {
        this.mName = mName;
        this.mID = iD;
        this.mDescription = mDescription;
        this.mCatID=mCatID;

    }

    public String getmName() {
        return mName;
    }
    public String getmID() {
        return mID;
    }
    public String getmDescription() {
        return mDescription;
    }
    public String getmCatID() {
        return mCatID;
    }

}
