/*
 * Holds the two balances exactly as the server sends them, as strings; nothing here parses them or
 * does arithmetic on them.
 */
package com.alnedex.hmreader.app.bean;

/**
 * The signed-in user's money on the server: the balance of the app's own books and the balance of
 * the VT9 charge system, both as the server writes them ("12.50").
 */
public class Account {

    public String balance;
    public String vt9Balance;

    public String getBalance() {
        return balance;
    }

    public String getVt9Balance() {
        return vt9Balance;
    }
}
