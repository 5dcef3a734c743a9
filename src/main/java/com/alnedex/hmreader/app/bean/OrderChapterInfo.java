/*
 * Holds an order's type, chapter id and returned chapter; ORDER_TYPE_TEXT is a String, so matching
 * it against orderType needs equals.
 */
package com.alnedex.hmreader.app.bean;

import java.io.Serializable;

/** The result of an order: what was bought (orderType "1" a text chapter) and the chapter got. */
public class OrderChapterInfo implements Serializable {

    public static final String ORDER_TYPE_TEXT = "1";

    public String orderType;
    public String chapterId;
    public TextChapter textChapter;
}
