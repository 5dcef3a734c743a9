/*
 * Maps a count of fee chapters to a price multiplier through two thresholds.
 */
package com.alnedex.hmreader.app.book.loader;

/**
 * The discount of buying many fee chapters at once, as a fraction of the price (1.0: none):
 * 50 chapters and more at 0.9, 100 and more at 0.8.
 */
public class DiscountCalculator {

    /**
     * Example: 75 fails the 100 test and passes the 50 test, so it gives 0.9; 0 or a negative
     * count gives 1.0.
     */
    public float calculate(int chargeChapters) {
        if (chargeChapters >= 100) {
            return 0.8f;
        } else if (chargeChapters >= 50) {
            return 0.9f;
        }
        return 1.0f;
    }
}
