/*
 * Holds an article's id, name, description and availability as strings, all fixed at construction.
 */
package com.melvorio.cafeteria.ArrayLists;

public class ArrayListManageArticles {

    private String mItemName,mDescription,mAvailable,mItemID;

    /**
     * The id is the first argument, even though it is listed last among the fields.
     */
    public ArrayListManageArticles(String itemID,String mItemName, String mDescription,String mAvailable) {
        this.mItemName = mItemName;
        this.mDescription = mDescription;
        this.mItemID = itemID;
        this.mAvailable = mAvailable;

    }

    public String getmItemName() {
        return mItemName;
    }
    /**
     * Returns mDescription.
     */
    public String getDiscription() {
        return mDescription;
    }
    public String getmAvailable() {
        return mAvailable;
    }
    public String getmItemID() {    return mItemID;  }
}
