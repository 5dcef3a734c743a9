/*
 * Holds public fields only: the prices are strings kept as received, and the two counts are ints
 * that default to 0.
 */
package com.alnedex.hmreader.app.bean;

/**
 * The price of downloading a run of chapters: how many are downloaded, how many of them must be
 * paid, and the total price (and promotion price) of those.
 */
public class ChaptersChargeInfo {

    public String bookId;
    public int downChapters;
    public int chargeChapters;
    public String totalPrice;
    public String totalPromotionPrice;
}
