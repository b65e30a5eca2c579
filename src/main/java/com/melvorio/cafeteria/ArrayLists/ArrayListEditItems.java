/*
 * Carries one editable item: its details as strings plus a numeric stock count. The values are set
 * only in the constructor and read through getters.
 */
package com.melvorio.cafeteria.ArrayLists;

public class ArrayListEditItems {

    private String mItemName,mItemPrice,mDescription,mAvailable,mImagePath,mItemID,mKitchenNeed,mSubCat;
    private long mStock ;

    /**
     * The argument order differs from the field order. The id is fourth, followed by availability,
     * image path, sub-category, kitchen flag and finally stock, so callers must keep that sequence
     * or values land behind the wrong getters.
     */
    public ArrayListEditItems(String mItemName, String mItemPrice, String mDescription, String itemID,String mAvailable, String mImagePath, String mSubCat, String mKitchenNeed,long mStock) {
        this.mItemName = mItemName;
        // The price is kept as text, so any arithmetic on it needs parsing by the caller.
        this.mItemPrice = mItemPrice;
        this.mDescription = mDescription;
        this.mItemID = itemID;
        this.mAvailable = mAvailable;
        this.mKitchenNeed =mKitchenNeed;
        this.mImagePath =mImagePath;
        this.mSubCat=mSubCat;
        this.mStock=mStock;

    }

    public String getmItemName() {
        return mItemName;
    }
    public String getmItemPrice() {
        return mItemPrice;
    }
    /**
     * Returns mDescription; only the getter's name is spelled differently.
     */
    public String getDiscription() {
        return mDescription;
    }
    public String getmImagePath() {
        return mImagePath;
    }
    public long getmStock() {return mStock;}
    public String getmAvailable() {
        return mAvailable;
    }
    public String getmSubCat() {
        return mSubCat;
    }
    public String getmItemID() {    return mItemID;  }
    public String getmKitchenNeed() {  return mKitchenNeed;  }

}
