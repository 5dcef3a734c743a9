/*
 * Starts loading a book's details by book id and returns a CallHandler.
 */
package com.alnedex.hmreader.app.book.e.factory;

import com.iflytek.lab.handler.CallHandler;

public interface ChapterRequestProvider {

    CallHandler startLoad(String bookId);

}
