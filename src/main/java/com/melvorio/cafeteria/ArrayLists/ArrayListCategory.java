/*
 * Value holder for a category: an id, name, description and an optional image path. All are fixed
 * at construction and exposed through getters.
 */
package com.melvorio.cafeteria.ArrayLists;

public class ArrayListCategory {

    private String mName,mID,mDescription,mImagePath;

    /**
     * Leaves mImagePath null, so callers of getmImagePath must handle a category with no image.
     */
    public ArrayListCategory(String iD, String mName, String mDescription) {
        this.mName = mName;
        this.mID = iD;
        this.mDescription = mDescription;

    }
    /**
     * In both constructors the id is the first argument, ahead of the name.
     */
    public ArrayListCategory(String iD, String mName, String mDescription,String url) {
        this.mName = mName;
        this.mID = iD;
        this.mDescription = mDescription;
        this.mImagePath =url;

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

    public String getmImagePath() {
        return mImagePath;
    }
}
