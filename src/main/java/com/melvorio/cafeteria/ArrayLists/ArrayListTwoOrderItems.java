/*
 * Holds one order line's quantity, name and total as strings and passes it between Android
 * components as a Parcelable, packed into one string array and unpacked in the same order.
 */
package com.melvorio.cafeteria.ArrayLists;

import android.os.Parcel;
import android.os.Parcelable;

public class ArrayListTwoOrderItems implements Parcelable{

    private String mName;
    private String mQuantity;
    private String mTotal;

    public ArrayListTwoOrderItems(String Quantity,String Name,String Total){
        mQuantity = Quantity;
        mName = Name;
        mTotal = Total;
    }

    public String getmName() {
        return mName;
    }

    public String getmTotal() {
        return mTotal;
    }

    public String getmQuantity() {
        return mQuantity;
    }

    /**
     * Reads the array writeToParcel wrote; slot order quantity, name, total must match in both
     * methods, or fields swap silently.
     */
    public ArrayListTwoOrderItems(Parcel in) {
        String[] data = new String[3];

        in.readStringArray(data);
        mQuantity = data[0];
        mName = data[1];
        mTotal = data[2];

    }

    /**
     * The framework calls this to rebuild single items and arrays of them when unparcelling.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public ArrayListTwoOrderItems createFromParcel(Parcel parcel) {
            return new ArrayListTwoOrderItems(parcel);
        }

        @Override
        public ArrayListTwoOrderItems[] newArray(int size) {
            return new ArrayListTwoOrderItems[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{
                this.mQuantity,
                this.mName,
                this.mTotal
        });
    }

    /**
     * Zero means the contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
