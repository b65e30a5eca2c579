package com.melvorio.cafeteria.ArrayLists;

/**
 * {@link FavoritesItems} represents a favorite menu item.
 */
public class FavoritesItems {


    /** Constant value that represents no image was provided for this item */
    private static final int NO_IMAGE_PROVIDED = -1;

    private String mItemName;
    private String mDescription;
    private String mItemID;
    private boolean mCheck;

    private double mItemPrice;
    private int mImageResourceId = NO_IMAGE_PROVIDED;
    private String mImagePath;
    /**
     * Boxed Float, so the rating may be null, and unboxing a null rating throws.
     */
    private Float mItemRate;

    private String mNeedKitchen;
    /**
     * Create a new FavoritesItems object.
     *
     * @param IName is the Item Name
     * @param IPrice is the Item Price
     * @param IImage is image resource ID for the item
     * @param IDescription description of Item
     * @param IID is the database ID of item
     * @param IImagePath is the image path of the item
     * @param IRating is the item rating
     */

    public FavoritesItems(String IName, double IPrice, int IImage, String IDescription,
                          String IID, String IImagePath, Float IRating) {
        mItemName = IName;
        mItemPrice = IPrice;
        mImageResourceId = IImage;
        mDescription = IDescription;
        mItemID = IID;
        mImagePath = IImagePath;
        mItemRate = IRating;
    }

    /**
     * Sets no image resource ID, so the item keeps NO_IMAGE_PROVIDED and hasImage() returns false.
     * The image is given only as a path.
     */
    public FavoritesItems(String IName, double IPrice, String IDescription, String IID,String IImage, Float IRate, boolean ICheck) {
        mItemName = IName;
        mItemPrice = IPrice;
        mDescription = IDescription;
        mItemID = IID;
        mImagePath = IImage;
        mItemRate = IRate;
        mCheck = ICheck;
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
        // Checks only the resource ID. An item with an image path but no resource ID still reports
        // no image.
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

    public String getmNeedKitchen() {
        return mNeedKitchen;
    }

    public void setmNeedKitchen(String mNeedKitchen) {
        this.mNeedKitchen = mNeedKitchen;
    }
}
