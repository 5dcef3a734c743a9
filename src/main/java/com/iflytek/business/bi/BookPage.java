package com.iflytek.business.bi;

/**
 * The page ids of the store's channels, by channel name.
 */
public class BookPage {
    private static BookPage instance;

    public static synchronized BookPage getInstance() {
        if (instance == null) {
            instance = new BookPage();
        }
        return instance;
    }

    public void init() {
        BookPageHelper.ids.put("书城", "PAGE_BOOK_STORE");
        BookPageHelper.ids.put("男生", "PAGE_BOOK_MALE");
        BookPageHelper.ids.put("女生", "PAGE_BOOK_FEMALE");
        BookPageHelper.ids.put("分类", "PAGE_BOOK_SORT");
    }
}
