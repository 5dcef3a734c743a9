/*
 * Lazily creates one shared instance that holds the cached book. It also decides, from a book's
 * last free chapter number, whether a given chapter is free.
 */
package com.iflytek.business.content;

import com.iflytek.ggread.mvp.bean.GuGuBook;

/**
 * 书籍管理：当前缓存的书和章节收费判断
 */
public class BookManager {

	private static BookManager instance;
	private GuGuBook cacheBook;

	public static synchronized BookManager getInstance() {
		if (instance == null) {
			instance = new BookManager();
		}
		return instance;
	}

	public void setCacheBook(GuGuBook book) {
		this.cacheBook = book;
	}

	/**
	 * @param chapterIndex    章节序号，从 1 开始
	 * @param feeChapterIndex 最后一个免费章节的序号（其后的章节收费）；空、非数字或不大于 0 表示全书免费
	 * @return 章节是否免费
	 */
	public boolean isChapterFree(int chapterIndex, String feeChapterIndex) {
		int feeIndex;
		try {
			// Integer.parseInt(null) also throws NumberFormatException, so a null value counts as
			// free. With "20", chapter 20 is free and chapter 21 is paid.
			feeIndex = Integer.parseInt(feeChapterIndex);
		} catch (NumberFormatException e) {
			return true;
		}
		return feeIndex <= 0 || chapterIndex <= feeIndex;
	}
}
