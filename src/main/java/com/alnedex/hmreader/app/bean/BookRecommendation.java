/*
 * Holds plain public fields and is Serializable, so Java serialization can write it whole;
 * recommendIds stays one string as received.
 */
package com.alnedex.hmreader.app.bean;

import java.io.Serializable;

/** Books recommended at the end of a book: the ids, and the web page that shows them. */
public class BookRecommendation implements Serializable {

    public String bookId;
    public String h5Url;
    public String recommendIds;
}
