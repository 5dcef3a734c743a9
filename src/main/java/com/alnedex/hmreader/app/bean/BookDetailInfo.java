/*
 * Carries the single Book of a server detail answer; getBook returns it unchanged.
 */
package com.alnedex.hmreader.app.bean;

/** The server's detail answer for a book. */
public class BookDetailInfo {

    public Book book;

    public Book getBook() {
        return book;
    }
}
