/*
 * A lazily created singleton whose methods go straight to LitePal. Every lookup and delete matches
 * on contentID, not on the row id.
 */
package com.iflytek.ggread.db.db_manager;

import com.iflytek.ggread.mvp.bean.GuGuBook;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * 阅读记录：读过的书（含阅读位置）存在 LitePal 的 GuGuBook 表中，按 contentID 查找
 */
public class HistoryBookManager {

	private static HistoryBookManager instance;

	public static synchronized HistoryBookManager getIntance() {
		if (instance == null) {
			instance = new HistoryBookManager();
		}
		return instance;
	}

	/**
	 * @return 这本书的记录，没有时为 null
	 */
	public GuGuBook getBookById(String bookId) {
		// A null id returns early instead of reaching the query.
		if (bookId == null) {
			return null;
		}
		return DataSupport.where("contentID = ?", bookId).findFirst(GuGuBook.class);
	}

	/**
	 * 保存一本书的记录
	 */
	public boolean saveHistoryBook(GuGuBook book) {
		return book.save();
	}

	/**
	 * @return 所有记录的书，最近读的在前（未读的按保存顺序在后）
	 */
	public List<GuGuBook> getAllBooks() {
		// With nextReadTime values 500, 0 and 900, the order is 900, 500, 0.
		return DataSupport.where().order("nextReadTime desc, id asc").find(GuGuBook.class);
	}

	/**
	 * 删除这本书的记录
	 */
	public void deleteHistoryBook(String bookId) {
		// Removes every row with this contentID, so duplicates go too. An unknown id removes
		// nothing.
		DataSupport.deleteAll(GuGuBook.class, "contentID = ?", bookId);
	}
}
