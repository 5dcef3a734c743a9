/*
 * Plain data holder with an id and a title; toString prints both.
 */
package com.alnedex.hmreader.app.bean;

/**
 * An advert placed in an operation position.
 */
public class Advert {

    public long id;

    public String title;

    @Override
    public String toString() {
        return "Advert{id=" + id + ", title='" + title + "'}";
    }
}
