/*
 * Generic id-and-name pair that cannot change after construction.
 */
package com.melvorio.cafeteria.ArrayLists;

public class ArrayListNameAndID {

 private  String mName ;
 private String mID;

    /**
     * Takes the id first and the name second.
     */
    public ArrayListNameAndID(String mID,String mName ) {

        this.mName = mName;
        this.mID = mID;
    }

    public String getmName() {
        return mName;
    }
    public String getmID() {
        return mID;
    }

}
