/*
 * Parcelable data holder for one audio chapter, so it can be passed between Android components.
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order,
 * and Android uses CREATOR to rebuild the object. absoluteAudioUrl turns the stored audioUrl into
 * a full address through UserSession.
 */
package com.alnedex.hmreader.app.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.alnedex.hmreader.common.util.UserSession;

/**
 * A recorded-audio chapter of a book; it covers the text chapters from startTextChapterId to
 * endTextChapterId, and its lyrics (lrcUrl) tie the audio to their text.
 */
public class AudioChapter implements Parcelable {

    private Long id;

    private String bookId;

    /**
     * chapterId numbers the audio chapter, while startTextChapterId and endTextChapterId below are
     * text chapter ids; a chapter with start 3 and end 5 spans text chapters 3 to 5.
     */
    private int chapterId;

    private String name;

    private String audioUrl;

    private String lrcUrl;

    private int startTextChapterId;

    private int endTextChapterId;

    private long duration;

    public AudioChapter() {
    }

    public AudioChapter(Long id, String bookId, int chapterId, String name, String audioUrl, String lrcUrl, int startTextChapterId, int endTextChapterId, long duration) {
        this.id = id;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.name = name;
        this.audioUrl = audioUrl;
        this.lrcUrl = lrcUrl;
        this.startTextChapterId = startTextChapterId;
        this.endTextChapterId = endTextChapterId;
        this.duration = duration;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getLrcUrl() {
        return lrcUrl;
    }

    public void setLrcUrl(String lrcUrl) {
        this.lrcUrl = lrcUrl;
    }

    public int getStartTextChapterId() {
        return startTextChapterId;
    }

    public void setStartTextChapterId(int startTextChapterId) {
        this.startTextChapterId = startTextChapterId;
    }

    public int getEndTextChapterId() {
        return endTextChapterId;
    }

    public void setEndTextChapterId(int endTextChapterId) {
        this.endTextChapterId = endTextChapterId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, so a null id survives the round trip; writeLong
        // with unboxing would throw instead.
        dest.writeValue(id);
        dest.writeString(bookId);
        dest.writeInt(chapterId);
        dest.writeString(name);
        dest.writeString(audioUrl);
        dest.writeString(lrcUrl);
        dest.writeInt(startTextChapterId);
        dest.writeInt(endTextChapterId);
        dest.writeLong(duration);
    }

    protected AudioChapter(Parcel in) {
        // Reads must follow the exact write order above. A field added to one method must be added
        // at the same place in the other, or every later field is read from the wrong bytes.
        id = (Long) in.readValue(Long.class.getClassLoader());
        bookId = in.readString();
        chapterId = in.readInt();
        name = in.readString();
        audioUrl = in.readString();
        lrcUrl = in.readString();
        startTextChapterId = in.readInt();
        endTextChapterId = in.readInt();
        duration = in.readLong();
    }

    /**
     * Android looks this field up by name to rebuild the object from a parcel and to create arrays
     * of it.
     */
    public static final Creator<AudioChapter> CREATOR = new Creator<AudioChapter>() {
        @Override
        public AudioChapter createFromParcel(Parcel in) {
            return new AudioChapter(in);
        }

        @Override
        public AudioChapter[] newArray(int size) {
            return new AudioChapter[size];
        }
    };

    public String absoluteAudioUrl() {
        // UserSession does the conversion to a full address; this method adds nothing to it.
        return UserSession.absoluteStorageUrl(audioUrl);
    }

}
