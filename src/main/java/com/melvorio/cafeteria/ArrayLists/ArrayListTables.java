package com.melvorio.cafeteria.ArrayLists;

/**
 * {@link ArrayListTables} represents a table with its name and the floor it belongs to.
 */
public class ArrayListTables {

    private String mName;
    private String mTableID;
    private String mFloorID;

    /**
     * Arguments come table ID, name, floor ID, which is not the order the fields are declared in.
     */
    public ArrayListTables(String TableID,String Name,String FloorID){
        mName = Name;
        mTableID = TableID;
        mFloorID = FloorID;
    }

    public String getmName() {
        return mName;
    }

    public String getmTableID() {
        return mTableID;
    }

    public String getmFloorID() {
        return mFloorID;
    }
}
