package com.melvorio.cafeteria.ArrayLists;

/**
 * {@link Items} represents a menu item.
 */
public class Items {


    /** Constant value that represents no image was provided for this item */
    private static final int NO_IMAGE_PROVIDED = -1;

    private String mItemName;
    private String mDescription;
    private String mItemID;
    private boolean mCheck;
    /**
     * Stored as the String passed in and never parsed here. Callers compare its text themselves.
     */
    private String mNeedKitchen;
    private int mCurrentStock;

    private double mItemPrice;
    /**
     * No constructor or setter assigns this, so it stays NO_IMAGE_PROVIDED and hasImage() always
     * returns false. Images come only through mImagePath.
     */
    private int mImageResourceId = NO_IMAGE_PROVIDED;
    private String mImagePath;
    /**
     * Boxed Float, so the rating may be null, and unboxing a null rating throws.
     */
    private Float mItemRate;
    /**
     * Create a new Items object.
     *
     * @param IName is the Item Name
     * @param IPrice is the Item Price
     * @param IDescription description of Item
     * @param IID is the database ID of item
     * @param IImagePath is the image path of the item
     * @param IRating is the item rating
     * @param ICheck is the checked state of the item
     * @param IOrderNeed tells whether the item needs the kitchen
     * @param IItemStock is the current stock of the item
     */

    public Items(String IName, double IPrice, String IDescription, String IID,
                 String IImagePath, Float IRating, boolean ICheck, String IOrderNeed,
                 int IItemStock) {
        mItemName = IName;
        mItemPrice = IPrice;
        mDescription = IDescription;
        mItemID = IID;
        mImagePath = IImagePath;
        mItemRate = IRating;
        mCheck = ICheck;
        mNeedKitchen = IOrderNeed;
        mCurrentStock = IItemStock;
    }

    /**
     * Get the Item Name string from the item.
     */
    public String getmItemName() {
        return mItemName;
    }

    /**
     * Get the Item Price of the item.
     */
    public double getmItemPrice() {
        return mItemPrice;
    }

    /**
     * Return the image resource ID of the item.
     */
    public int getImageResourceId() {
        return mImageResourceId;
    }

    public String getDiscription(){return mDescription;}

    public String getmImagePath(){return mImagePath;}

    /**
     * Returns whether or not there is an image for this item.
     */
    public boolean hasImage() {
        return mImageResourceId != NO_IMAGE_PROVIDED;
    }

    /**
     * Get the ItemID string from the item.
     */
    public String getmItemID() {
        return mItemID;
    }

    /**
     * Get the rating of the item.
     */
    public Float getmItemRate() {
        return mItemRate;
    }

    /**
     * The position argument is ignored. The checked flag belongs to this object alone.
     */
    public boolean ismCheck(int position) {
        return mCheck;
    }

    /**
     * The position argument is ignored. Only this object's flag changes.
     */
    public void setmCheck(int position, boolean mCheck) {
        this.mCheck = mCheck;
    }

    /**
     * Returns the value it stored, so a caller can assign it in the same expression. There is no
     * range check, so zero or negative stock is kept as given.
     */
    public int setmCurrentStock(int mCurrentStock) {
        this.mCurrentStock = mCurrentStock;
        return mCurrentStock;
    }

    public String getmNeedKitchen() {
        return mNeedKitchen;
    }

    public int getmCurrentStock() {
        return mCurrentStock;
    }
}
