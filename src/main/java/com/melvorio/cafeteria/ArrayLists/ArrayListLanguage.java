/*
 * Pairs a language name and id with an optional image resource id.
 */
package com.melvorio.cafeteria.ArrayLists;

public class ArrayListLanguage {


    private String mLangName,mLangID;
    private int mImageID;

    public ArrayListLanguage(String langName, String langID, int imageID ) {
        this.mImageID = imageID;
        this.mLangName = langName;
        this.mLangID = langID;

    }
    /**
     * Leaves mImageID at the int default 0, so getmImageID cannot distinguish a missing image from
     * a real id of 0.
     */
    public ArrayListLanguage(String langName, String langID ) {
        this.mLangName = langName;
        this.mLangID = langID;

    }

    public int getmImageID() {
        return mImageID;
    }
    public String getmLangName() {
        return mLangName;
    }
    public String getmLangID() {
        return mLangID;
    }

}
