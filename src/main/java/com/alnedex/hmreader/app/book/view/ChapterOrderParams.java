/*
 * Immutable holder of one chapter order's inputs, built in a single constructor call and read
 * through its public final fields.
 */
package com.alnedex.hmreader.app.book.view;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;

/**
 * What one order of a chapter asks for: the book and chapter, the order type ("1" a text chapter),
 * the price the reader agreed to pay, and whether later chapters are bought on (goOn).
 */
public class ChapterOrderParams {

    public final Book book;
    public final TextChapter chapter;
    /**
     * The constructor checks none of its arguments, so a null book, chapter, order type or price
     * passes straight through to whoever reads these fields.
     */
    public final String orderType;
    public final String price;
    public final boolean goOn;

    public ChapterOrderParams(Book book, TextChapter chapter, String orderType, String price, boolean goOn) {
        this.book = book;
        this.chapter = chapter;
        this.orderType = orderType;
        this.price = price;
        this.goOn = goOn;
    }
}
