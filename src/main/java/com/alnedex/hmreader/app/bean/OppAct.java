/*
 * Describes one operation activity shown to the user. Its type picks how OppContent.handleClick
 * reacts, while linkUrl, linkContent, content and deepLink carry the target for that type.
 * absoluteCoverUrl returns iconUrl unchanged when it begins with http, and otherwise resolves it
 * through UserSession.
 */
package com.alnedex.hmreader.app.bean;

import com.alnedex.hmreader.common.util.UserSession;

public class OppAct {

    /**
     * Values for type, matched by OppContent.handleClick. For bookRecType, BOOK_REC_TYPE_DETAIL
     * opens the detail page and any other value loads the book and opens the reader.
     */
    public static int TYPE_OPPACT_ACTIVITY_SIGN = 1;

    public static int TYPE_OPPACT_ACTIVITY_BOOKS = 2;

    public static int TYPE_OPPACT_ACTIVITY_SPECIAL = 3;

    public static int TYPE_OPPACT_ACTIVITY_GUIDE = 4;

    public static int TYPE_OPPACT_ACTIVITY_H5 = 5;

    public static int TYPE_OPPACT_ACTIVITY_GIFTS = 6;

    public static int TYPE_OPPACT_ACTIVITY_APPLICATION = 7;

    public static int TYPE_OPPACT_ACTIVITY_BRAND_PROMOTION = 8;

    public static int BOOK_REC_TYPE_DETAIL = 1;

    public static int BOOK_REC_TYPE_READ = 2;

    public static int OPP_TRIGGER_TYPE_RECHARGE = 7;

    public long id;

    public String title;

    public int type;

    public String iconUrl;

    public String linkUrl;

    public String linkContent;

    public String content;

    public boolean isShowIcon;

    public int triggerType;

    public String triggerParam;

    public int frequencyType;

    public int frequencyParam;

    public int bookRecType;

    public String deepLink;

    public String absoluteCoverUrl() {
        // iconUrl must be non-null. A value starting with "https" also takes the first branch,
        // since it begins with "http".
        return iconUrl.startsWith("http") ? this.iconUrl : UserSession.absoluteUrl(this.iconUrl);
    }

    @Override
    public String toString() {
        // deepLink is not included in this text.
        return "OppAct{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", type=" + type +
                ", iconUrl='" + iconUrl + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", linkContent='" + linkContent + '\'' +
                ", content='" + content + '\'' +
                ", isShowIcon=" + isShowIcon +
                ", triggerType=" + triggerType +
                ", triggerParam='" + triggerParam + '\'' +
                ", frequencyType=" + frequencyType +
                ", frequencyParam=" + frequencyParam +
                ", bookRecType=" + bookRecType +
                '}';
    }
}
