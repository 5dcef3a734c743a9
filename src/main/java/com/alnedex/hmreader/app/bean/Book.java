/*
 * Holds one book both as a server record and as local reading state, and answers questions about
 * it from its string codes. The constants are the codes the predicate methods compare against.
 * isFree, isChargeByChapter, isChargeByBook, isVt9Book and isThirdNovel each test a single string
 * field. All but isFree use equals on the constant, so a null or unknown code matches nothing. The
 * book travels between Android components as a Parcelable; writeToParcel and the Parcel
 * constructor walk the same 31 fields in the same order.
 */
package com.alnedex.hmreader.app.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.alnedex.hmreader.common.util.UserSession;

/**
 * A book: what the server tells of it (charge settings, latest chapters, source site) and
 * what the app keeps of its reading (position, read type, shelf visibility). Stored in table BOOK;
 * a stored book with visibility true is on the user's bookshelf.
 */
public class Book implements Parcelable {

    /** offShelf: the book is on sale (on the server's shelf) / taken off sale. */
    public static final int ON_THE_SHELF = 0;
    /**
     * offShelf is a plain int, so a value other than these two is stored as given; nothing here
     * checks it.
     */
    public static final int OFF_THE_SHELF = 1;

    /** readType: how the book was last used. */
    public static final int BOOK_READ_TYPE_READ = 1;
    /**
     * These are the values readType holds; a new Book starts with readType 0, which matches none
     * of them.
     */
    public static final int BOOK_READ_TYPE_TTS = 2;
    public static final int BOOK_READ_TYPE_AUDIO = 3;

    /** contentType of a novel read from third-party source sites. */
    public static final String CONTENT_TYPE_THIRD_NOVEL = "3";

    /** chargeMode: free, paid by chapter, paid for the whole book. */
    public static final String CHARGE_MODE_FREE = "0";
    /**
     * A chargeMode outside these three codes, such as "5", is neither free nor charged by chapter
     * or by book in the predicates below.
     */
    public static final String CHARGE_MODE_CHAPTER = "1";
    public static final String CHARGE_MODE_BOOK = "2";

    /** chargeSys of a book sold through the VT9 charge system. */
    public static final String CHARGE_SYS_VT9 = "2";

    /** serialStatus: still being written / finished. */
    public static final String SERIAL_STATUS_SERIAL = "0";
    /**
     * A null or other serialStatus counts as neither serial nor ended in isSerialize and isEnd.
     */
    public static final String SERIAL_STATUS_END = "1";

    public String bookId;

    public String name;

    public String author;

    public String description;

    public String coverUrl;

    public String contentId;

    public String contentType;

    public String chargeMode;

    /**
     * Starts as the empty string instead of null, which isVt9Book treats as not VT9. The full
     * constructor or a parcel can still set it to null, which is also not VT9.
     */
    public String chargeSys = "";

    /**
     * Prices stay as the server's strings; nothing here parses or compares them.
     */
    public String price;

    public String promotionPrice;

    public String startChargeChapter;

    public String storageMedium;

    public int latestChapterCount;

    /**
     * latestChapterId is a string, while readTextChapterId below is an int; converting between
     * them is left to callers.
     */
    public String latestChapterId;

    public String latestChapterName;

    public int audioLatestChapterCount;

    public String words;

    public String updateTime;

    public String serialStatus;

    public String siteId;

    public String siteName;

    public int readType;

    public int readTextChapterId;

    /**
     * Together with readTextChapterId, this offset marks the reading position inside a text
     * chapter.
     */
    public int readTextChapterOffset;

    public int listenAudioChapterId;

    /**
     * Both times are longs; this class does not fix their unit.
     */
    public long listenTime;

    public long lastReadTime;

    public boolean visibility;

    public boolean updateStatus;

    /**
     * Holds ON_THE_SHELF or OFF_THE_SHELF; a new Book starts at 0, which is ON_THE_SHELF.
     */
    public int offShelf;

    /**
     * Leaves every field at its Java default except chargeSys, which starts as ""; fields are then
     * filled one by one.
     */
    public Book() {
    }

    /**
     * Arguments follow field order and are stored as given; a null chargeSys passed here replaces
     * the empty-string default.
     */
    public Book(String bookId, String name, String author, String description, String coverUrl, String contentId, String contentType, String chargeMode, String chargeSys, String price, String promotionPrice, String startChargeChapter, String storageMedium, int latestChapterCount, String latestChapterId, String latestChapterName, int audioLatestChapterCount, String words, String updateTime, String serialStatus, String siteId, String siteName, int readType, int readTextChapterId, int readTextChapterOffset, int listenAudioChapterId, long listenTime, long lastReadTime, boolean visibility, boolean updateStatus, int offShelf) {
        this.bookId = bookId;
        this.name = name;
        this.author = author;
        this.description = description;
        this.coverUrl = coverUrl;
        this.contentId = contentId;
        this.contentType = contentType;
        this.chargeMode = chargeMode;
        this.chargeSys = chargeSys;
        this.price = price;
        this.promotionPrice = promotionPrice;
        this.startChargeChapter = startChargeChapter;
        this.storageMedium = storageMedium;
        this.latestChapterCount = latestChapterCount;
        this.latestChapterId = latestChapterId;
        this.latestChapterName = latestChapterName;
        this.audioLatestChapterCount = audioLatestChapterCount;
        this.words = words;
        this.updateTime = updateTime;
        this.serialStatus = serialStatus;
        this.siteId = siteId;
        this.siteName = siteName;
        this.readType = readType;
        this.readTextChapterId = readTextChapterId;
        this.readTextChapterOffset = readTextChapterOffset;
        this.listenAudioChapterId = listenAudioChapterId;
        this.listenTime = listenTime;
        this.lastReadTime = lastReadTime;
        this.visibility = visibility;
        this.updateStatus = updateStatus;
        this.offShelf = offShelf;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getChargeMode() {
        return chargeMode;
    }

    public void setChargeMode(String chargeMode) {
        this.chargeMode = chargeMode;
    }

    public String getChargeSys() {
        return chargeSys;
    }

    public void setChargeSys(String chargeSys) {
        this.chargeSys = chargeSys;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(String promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public String getStartChargeChapter() {
        return startChargeChapter;
    }

    public void setStartChargeChapter(String startChargeChapter) {
        this.startChargeChapter = startChargeChapter;
    }

    public String getStorageMedium() {
        return storageMedium;
    }

    public void setStorageMedium(String storageMedium) {
        this.storageMedium = storageMedium;
    }

    public int getLatestChapterCount() {
        return latestChapterCount;
    }

    public void setLatestChapterCount(int latestChapterCount) {
        this.latestChapterCount = latestChapterCount;
    }

    public String getLatestChapterId() {
        return latestChapterId;
    }

    public void setLatestChapterId(String latestChapterId) {
        this.latestChapterId = latestChapterId;
    }

    public String getLatestChapterName() {
        return latestChapterName;
    }

    public void setLatestChapterName(String latestChapterName) {
        this.latestChapterName = latestChapterName;
    }

    public int getAudioLatestChapterCount() {
        return audioLatestChapterCount;
    }

    public void setAudioLatestChapterCount(int audioLatestChapterCount) {
        this.audioLatestChapterCount = audioLatestChapterCount;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getSerialStatus() {
        return serialStatus;
    }

    public void setSerialStatus(String serialStatus) {
        this.serialStatus = serialStatus;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public int getReadTextChapterId() {
        return readTextChapterId;
    }

    public void setReadTextChapterId(int readTextChapterId) {
        this.readTextChapterId = readTextChapterId;
    }

    public int getReadTextChapterOffset() {
        return readTextChapterOffset;
    }

    public void setReadTextChapterOffset(int readTextChapterOffset) {
        this.readTextChapterOffset = readTextChapterOffset;
    }

    public int getListenAudioChapterId() {
        return listenAudioChapterId;
    }

    public void setListenAudioChapterId(int listenAudioChapterId) {
        this.listenAudioChapterId = listenAudioChapterId;
    }

    public long getListenTime() {
        return listenTime;
    }

    public void setListenTime(long listenTime) {
        this.listenTime = listenTime;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public boolean getVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    public boolean getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(boolean updateStatus) {
        this.updateStatus = updateStatus;
    }

    public int getOffShelf() {
        return offShelf;
    }

    public void setOffShelf(int offShelf) {
        this.offShelf = offShelf;
    }

    @Override
    public int describeContents() {
        // 0: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract with the Parcel constructor below. Inserting,
        // removing or reordering a field in one method without the other shifts every following
        // read.
        dest.writeString(bookId);
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(description);
        dest.writeString(coverUrl);
        dest.writeString(contentId);
        dest.writeString(contentType);
        dest.writeString(chargeMode);
        dest.writeString(chargeSys);
        dest.writeString(price);
        dest.writeString(promotionPrice);
        dest.writeString(startChargeChapter);
        dest.writeString(storageMedium);
        dest.writeInt(latestChapterCount);
        dest.writeString(latestChapterId);
        dest.writeString(latestChapterName);
        dest.writeInt(audioLatestChapterCount);
        dest.writeString(words);
        dest.writeString(updateTime);
        dest.writeString(serialStatus);
        dest.writeString(siteId);
        dest.writeString(siteName);
        dest.writeInt(readType);
        dest.writeInt(readTextChapterId);
        dest.writeInt(readTextChapterOffset);
        dest.writeInt(listenAudioChapterId);
        dest.writeLong(listenTime);
        dest.writeLong(lastReadTime);
        // Booleans go out as one byte, 1 or 0, and any nonzero byte is read back as true.
        dest.writeByte(visibility ? (byte) 1 : (byte) 0);
        dest.writeByte(updateStatus ? (byte) 1 : (byte) 0);
        dest.writeInt(offShelf);
    }

    protected Book(Parcel in) {
        // Reads mirror the writes above one for one; a null string written with writeString comes
        // back as null.
        bookId = in.readString();
        name = in.readString();
        author = in.readString();
        description = in.readString();
        coverUrl = in.readString();
        contentId = in.readString();
        contentType = in.readString();
        chargeMode = in.readString();
        chargeSys = in.readString();
        price = in.readString();
        promotionPrice = in.readString();
        startChargeChapter = in.readString();
        storageMedium = in.readString();
        latestChapterCount = in.readInt();
        latestChapterId = in.readString();
        latestChapterName = in.readString();
        audioLatestChapterCount = in.readInt();
        words = in.readString();
        updateTime = in.readString();
        serialStatus = in.readString();
        siteId = in.readString();
        siteName = in.readString();
        readType = in.readInt();
        readTextChapterId = in.readInt();
        readTextChapterOffset = in.readInt();
        listenAudioChapterId = in.readInt();
        listenTime = in.readLong();
        lastReadTime = in.readLong();
        visibility = in.readByte() != 0;
        updateStatus = in.readByte() != 0;
        offShelf = in.readInt();
    }

    /**
     * The required CREATOR field, which Android uses to rebuild a Book from a parcel and to size
     * arrays of them.
     */
    public static final Creator<Book> CREATOR = new Creator<Book>() {
        @Override
        public Book createFromParcel(Parcel in) {
            return new Book(in);
        }

        @Override
        public Book[] newArray(int size) {
            return new Book[size];
        }
    };

    public boolean isThirdNovel() {
        // Calling equals on the constant makes a null contentType return false instead of
        // throwing.
        return CONTENT_TYPE_THIRD_NOVEL.equals(contentType);
    }

    /** A book of the app's own licensed catalogue (not from a third-party site). */
    public boolean isGenuineBook() {
        // The plain negation of isThirdNovel, so a null contentType, or any code other than "3",
        // counts as genuine.
        return !isThirdNovel();
    }

    public boolean isVt9Book() {
        // True only for chargeSys "2"; both the default "" and null give false.
        return CHARGE_SYS_VT9.equals(chargeSys);
    }

    public boolean isFree() {
        // Free when chargeMode is null, empty or "0". For example, "1" and "2" are charged, and an
        // unknown code like "5" is neither free nor matched by the two charge checks below.
        return chargeMode == null || chargeMode.length() == 0 || CHARGE_MODE_FREE.equals(chargeMode);
    }

    public boolean isChargeByChapter() {
        return CHARGE_MODE_CHAPTER.equals(chargeMode);
    }

    public boolean isChargeByBook() {
        return CHARGE_MODE_BOOK.equals(chargeMode);
    }

    public boolean hasAudio() {
        // An audioLatestChapterCount above 0 means the book has audio; 0, the default, or a
        // negative count means it has none.
        return audioLatestChapterCount > 0;
    }

    public String absoluteCoverUrl() {
        // Applies to coverUrl the same UserSession conversion that AudioChapter.absoluteAudioUrl
        // uses.
        return UserSession.absoluteStorageUrl(coverUrl);
    }

    public static boolean isEnd(Book book) {
        // Static and null-safe: a null book gives false, and so does a null serialStatus.
        return book != null && SERIAL_STATUS_END.equals(book.serialStatus);
    }

    public static boolean isSerialize(Book book) {
        // For a book whose serialStatus is null, both isSerialize and isEnd are false, so the two
        // are not each other's negation.
        return book != null && SERIAL_STATUS_SERIAL.equals(book.serialStatus);
    }

    @Override
    public String toString() {
        // Prints only the id, name, site and content and charge codes, not the reading state.
        return "Book{bookId='" + bookId + "', name='" + name + "', siteId='" + siteId + "', contentType='"
                + contentType + "', chargeMode='" + chargeMode + "', chargeSys='" + chargeSys + "'}";
    }

}
