package com.alnedex.hmreader.app.bean;

/**
 * One consumption record of the user: what was bought and what it cost.
 */
public class ConsumeRecordInfo {

    public String userOrderNo;

    public String bookId;

    public String bookName;

    public String chapterId;

    public String chapterName;

    public String amount;

    public String time;
}
