/*
 * Two int fields, gift type and amount, both 0 when never set.
 */
package com.alnedex.hmreader.app.bean;

/**
 * The result of taking part in an operation activity (sign-in, gifts): the gift won.
 */
public class ParticipateOppActInfo {

    public int giftType;

    public int giftAmount;
}
