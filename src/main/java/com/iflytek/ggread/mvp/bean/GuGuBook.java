/*
 * One object serves three roles. The parsers set the server fields through setters, the reader's
 * position is kept in chapterIndex, chapterName, bookmarkOffset, listenLastTime and nextReadTime,
 * and LitePal saves the whole row. toXml writes a flat snapshot of most fields for the shelf
 * files, leaving out id, updated and catalogList. Because the class is Serializable, a book can be
 * put whole into an intent or bundle.
 */
package com.iflytek.ggread.mvp.bean;

import org.litepal.crud.DataSupport;

import java.io.Serializable;
import java.util.List;

/**
 * A book of the GuGu app: the info the servers return (parsed by GuGuBookParser or
 * MiGuBookParser), the reading position the reader keeps on it, and the shelf/history record that
 * is stored through LitePal (the field names are the column names the reader updates) and written
 * to the shelf's ".info" files by {@link #toXml()}.
 */
public class GuGuBook extends DataSupport implements Serializable {

    /**
     * A fixed value keeps serialized copies readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * LitePal's row id, 0 until the record is first saved. It is not written to the shelf file, so
     * the file and the table are linked by contentID.
     */
    private long id;
    private String contentID;
    private String contentName;
    private String writerName;
    private String coverURL;
    private int chapterListSize;
    private int feeChapterIndex;
    private int latestChapterIndex;
    private int contentType;
    private boolean serial;
    private boolean isFinish;
    /** 0 = GuGu (plugin server), 1 = Migu server. */
    private int bookSource;
    private String publishFile;
    private int itemType;
    /**
     * The reading position kept with the book: the chapter, its name and the offset within it.
     */
    private int chapterIndex;
    private String chapterName;
    private int bookmarkOffset;
    private boolean listenLastTime;
    /**
     * HistoryBookManager sorts on this in descending order, so a book with 0 comes after every
     * book with a larger value.
     */
    private long nextReadTime;
    /** Set by the shelf's update check when the catalog has grown; cleared when the book is opened. */
    private boolean updated;
    /**
     * transient keeps the catalog out of Java serialization, and toXml does not write it either,
     * so it does not survive serializing the book.
     */
    private transient List<Chapter> catalogList;

    public long getId() {
        return id;
    }

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public void setWriterName(String writerName) {
        this.writerName = writerName;
    }

    public void setCoverURL(String coverURL) {
        this.coverURL = coverURL;
    }

    public int getChapterListSize() {
        return chapterListSize;
    }

    public void setChapterListSize(int chapterListSize) {
        this.chapterListSize = chapterListSize;
    }

    public int getFeeChapterIndex() {
        return feeChapterIndex;
    }

    public void setFeeChapterIndex(int feeChapterIndex) {
        this.feeChapterIndex = feeChapterIndex;
    }

    public void setLatestChapterIndex(int latestChapterIndex) {
        this.latestChapterIndex = latestChapterIndex;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public boolean isSerial() {
        return serial;
    }

    public void setSerial(boolean serial) {
        this.serial = serial;
    }

    public boolean getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    public int getBookSource() {
        return bookSource;
    }

    public void setBookSource(int bookSource) {
        this.bookSource = bookSource;
    }

    public String getPublishFile() {
        return publishFile;
    }

    public void setPublishFile(String publishFile) {
        this.publishFile = publishFile;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getBookmarkOffset() {
        return bookmarkOffset;
    }

    public void setBookmarkOffset(int bookmarkOffset) {
        this.bookmarkOffset = bookmarkOffset;
    }

    public boolean isListenLastTime() {
        return listenLastTime;
    }

    public void setListenLastTime(boolean listenLastTime) {
        this.listenLastTime = listenLastTime;
    }

    public long getNextReadTime() {
        return nextReadTime;
    }

    public void setNextReadTime(long nextReadTime) {
        this.nextReadTime = nextReadTime;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public void setCatalogList(List<Chapter> catalogList) {
        this.catalogList = catalogList;
    }

    /**
     * The shelf record of this book, one element per field, read back by
     * {@code unnamed.BookInfoReader}.
     */
    public String toXml() {
        // The text is built by hand, so every value passes through element() for escaping. The
        // fields are always written in this fixed order.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<book>\n");
        element(xml, "contentID", contentID);
        element(xml, "contentName", contentName);
        element(xml, "writerName", writerName);
        element(xml, "coverURL", coverURL);
        element(xml, "chapterListSize", chapterListSize);
        element(xml, "feeChapterIndex", feeChapterIndex);
        element(xml, "latestChapterIndex", latestChapterIndex);
        element(xml, "contentType", contentType);
        element(xml, "serial", serial);
        element(xml, "isFinish", isFinish);
        element(xml, "bookSource", bookSource);
        element(xml, "publishFile", publishFile);
        element(xml, "itemType", itemType);
        element(xml, "chapterIndex", chapterIndex);
        element(xml, "chapterName", chapterName);
        element(xml, "bookmarkOffset", bookmarkOffset);
        element(xml, "listenLastTime", listenLastTime);
        element(xml, "nextReadTime", nextReadTime);
        return xml.append("</book>\n").toString();
    }

    /**
     * Boxed primitives are never null, so numbers and booleans always get an element, with
     * booleans written as true or false. Only a null string is left out, and the file then has no
     * tag for it rather than an empty one.
     */
    private static void element(StringBuilder xml, String name, Object value) {
        if (value == null) {
            return;
        }
        // & is replaced first; otherwise the & of each &lt; and &gt; would be escaped again. For
        // example, A&B<1> becomes A&amp;B&lt;1&gt;.
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        xml.append("  <").append(name).append('>').append(text).append("</").append(name).append(">\n");
    }
}
