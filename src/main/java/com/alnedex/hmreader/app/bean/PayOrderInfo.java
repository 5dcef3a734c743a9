package com.alnedex.hmreader.app.bean;

/**
 * A pay order the server created: its number, amount and state.
 */
public class PayOrderInfo {
}
