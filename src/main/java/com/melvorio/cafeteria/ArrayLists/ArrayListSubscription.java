/*
 * Describes one purchasable product: its title, description, currency and subscription and
 * free-trial periods. It stores the price in three forms (a Double value, a long and display text)
 * and an introductory offer with its own value, period, cycle count, long and text. All of these
 * are set once by the eighteen-argument constructor and read through getters. The only mutable
 * field is the selection flag, changed through setmSelected. Fields are declared after the getters
 * and around the constructor, which Java permits because member order does not affect lookup.
 */
package com.melvorio.cafeteria.ArrayLists;

public class ArrayListSubscription {

    public String getMproductId() {
        return mproductId;
    }

    public String getMtitle() {
        return mtitle;
    }

    public String getMdescription() {
        return mdescription;
    }

    public boolean isMisSubscription() {
        return misSubscription;
    }

    public String getMcurrency() {
        return mcurrency;
    }

    /**
     * Returns a boxed Double that can be null, unlike the primitive introductory value, so check
     * for null before unboxing.
     */
    public Double getMpriceValue() {
        return mpriceValue;
    }

    public String getMsubscriptionPeriod() {
        return msubscriptionPeriod;
    }

    public String getMsubscriptionFreeTrialPeriod() {
        return msubscriptionFreeTrialPeriod;
    }

    /**
     * This flag is stored independently of msubscriptionFreeTrialPeriod. The class never derives
     * one from the other, so the two can disagree if built that way.
     */
    public boolean isMhaveTrialPeriod() {
        return mhaveTrialPeriod;
    }

    public double getMintroductoryPriceValue() {
        return mintroductoryPriceValue;
    }

    public String getMintroductoryPricePeriod() {
        return mintroductoryPricePeriod;
    }

    /**
     * Like the trial flag, this is taken as given rather than computed from the introductory
     * period or cycle count.
     */
    public boolean isMhaveIntroductoryPeriod() {
        return mhaveIntroductoryPeriod;
    }

    public int getMintroductoryPriceCycles() {
        return mintroductoryPriceCycles;
    }

    public long getMpriceLong() {
        return mpriceLong;
    }

    public String getMpriceText() {
        return mpriceText;
    }

    public long getMintroductoryPriceLong() {
        return mintroductoryPriceLong;
    }

    public String getMintroductoryPriceText() {
        return mintroductoryPriceText;
    }

    /**
     * Returns the selection flag held by this object.
     */
    public boolean ismSelected(int position) {
        return mSelected;
    }

    /**
     * Changes only mSelected. Every other field keeps its constructed value.
     */
    public void setmSelected(int position,boolean val) {
        this.mSelected = val;
    }

    /**
     * Starts from the constructor's last argument.
     */
    private boolean mSelected;

    private String mproductId;
    private String mtitle;
    private String mdescription;
    private boolean misSubscription;
    private String mcurrency;

    /**
     * The arguments mix strings, booleans and numbers in a fixed order. The price long and text
     * come after all the introductory fields, the introductory long and text follow them, and the
     * selection flag is last.
     */
    public ArrayListSubscription(String mproductId, String mtitle, String mdescription, boolean misSubscription, String mcurrency, Double mpriceValue, String msubscriptionPeriod, String msubscriptionFreeTrialPeriod, boolean mhaveTrialPeriod, double mintroductoryPriceValue, String mintroductoryPricePeriod, boolean mhaveIntroductoryPeriod, int mintroductoryPriceCycles, long mpriceLong, String mpriceText, long mintroductoryPriceLong, String mintroductoryPriceText, boolean selected) {
        this.mproductId = mproductId;
        this.mtitle = mtitle;
        this.mdescription = mdescription;
        this.misSubscription = misSubscription;
        this.mcurrency = mcurrency;
        this.mpriceValue = mpriceValue;
        this.msubscriptionPeriod = msubscriptionPeriod;
        this.msubscriptionFreeTrialPeriod = msubscriptionFreeTrialPeriod;
        this.mhaveTrialPeriod = mhaveTrialPeriod;
        this.mintroductoryPriceValue = mintroductoryPriceValue;
        this.mintroductoryPricePeriod = mintroductoryPricePeriod;
        this.mhaveIntroductoryPeriod = mhaveIntroductoryPeriod;
        this.mintroductoryPriceCycles = mintroductoryPriceCycles;
        this.mpriceLong = mpriceLong;
        this.mpriceText = mpriceText;
        this.mintroductoryPriceLong = mintroductoryPriceLong;
        this.mintroductoryPriceText = mintroductoryPriceText;
        this.mSelected=selected;
    }

    private Double mpriceValue;
    private String msubscriptionPeriod;
    private String msubscriptionFreeTrialPeriod;
    private boolean mhaveTrialPeriod;
    private double mintroductoryPriceValue;
    private String mintroductoryPricePeriod;
    private boolean mhaveIntroductoryPeriod;
    private int mintroductoryPriceCycles;
    /**
     * Nothing ties mpriceLong, mpriceText and mpriceValue together. Each is returned exactly as
     * supplied, so callers showing or comparing prices must pick one form consistently.
     */
    private long mpriceLong;
    private String mpriceText;
    private long mintroductoryPriceLong;
    private String mintroductoryPriceText;


    }
