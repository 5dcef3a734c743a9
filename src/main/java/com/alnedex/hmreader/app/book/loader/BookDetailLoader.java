/*
 * Loads a book's detail info and, for books whose isThirdNovel() is true, merges per-site update
 * data into it before telling the listener. startLoad creates a MultiCallHandler and a
 * BookDetailCallback. On success that callback may call fetchSiteUpdates, which reads cached site
 * updates; if there are none, fetchBookSites asks the network. Whichever source yields updates,
 * applySiteUpdates picks one entry and copies its fields into the Book via updateBookInfo. The
 * listener field is package-visible so the callback classes report through it.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.MultiCallHandler;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookDetailInfo;
import com.alnedex.hmreader.app.bean.BookSitesUpdate;
import com.alnedex.hmreader.app.book.e.factory.ChapterRequestProvider;
import com.alnedex.hmreader.app.book.view.BookInfoListener;
import com.alnedex.hmreader.app.book.model.BookSitesModel;
import com.alnedex.hmreader.common.config.BookConfig;

import java.util.ArrayList;
import java.util.List;

public class BookDetailLoader implements ChapterRequestProvider {

	/**
	 * May be null; every notifying caller checks for null first.
	 */
	BookInfoListener listener;
	private BookSitesModel sitesModel;

	public BookDetailLoader(BookInfoListener listener) {
		this.listener = listener;
		sitesModel = new BookSitesModel();
	}

	@Override
	public CallHandler startLoad(String bookId) {
		// Collects the network detail call and any later site request, so the caller holds one
		// handle covering both.
		MultiCallHandler callHandler = new MultiCallHandler();

		BookDetailCallback bookInfoCallback = new BookDetailCallback(this, callHandler);
		callHandler.addCallHandler(new NetworkBookDetailLoader(bookInfoCallback).startLoad(bookId));

		return callHandler;
	}

    /**
     * Adds the site request to the existing handler, so it stays under the handle returned from
     * startLoad.
     */
    final void fetchBookSites(final Book book, MultiCallHandler callHandler, final BookDetailInfo bookDetailInfo) {
        BookSitesCallback sitesCallback = new BookSitesCallback(this, bookDetailInfo);
        callHandler.addCallHandler(sitesModel.requestBookSites(book.getBookId(), sitesCallback));
    }

    void fetchSiteUpdates(final Book book, final MultiCallHandler callHandler, final BookDetailInfo bookDetailInfo) {
        // Starts empty and is filled by readSiteUpdates; BookDetailCompleteListener inspects it
        // once reading completes.
        List<BookSitesUpdate> sitesUpdatesFromFile = new ArrayList<>();
        BookSitesModel.readSiteUpdates(book, sitesUpdatesFromFile, true,
                new BookDetailCompleteListener(this, sitesUpdatesFromFile, bookDetailInfo, book, callHandler));
    }

	/**
	 * Chooses the entry to apply. If BookConfig already has a site id for the book, it takes the
	 * entry with that siteId, or none if nothing matches. Otherwise it takes the first entry and
	 * stores its id in BookConfig. E.g. config "12" with entries of siteId 7 and 12 picks the 12
	 * entry; with no config it picks 7 and sets the config to "7". updateCache true writes the
	 * whole list to the file cache.
	 */
	void applySiteUpdates(BookDetailInfo bookDetailInfo, List<BookSitesUpdate> bookSitesUpdates, boolean updateCache) {
		if (bookDetailInfo == null || bookDetailInfo.getBook() == null || ListUtils.isEmpty(bookSitesUpdates)) {
			return;
		}
		Book book = bookDetailInfo.getBook();
		String configSiteId = BookConfig.getSiteId(bookDetailInfo.getBook());
		BookSitesUpdate update;
		if (!StringUtils.isBlank(configSiteId)) {
			update = null;
			for (BookSitesUpdate bookSitesUpdate : bookSitesUpdates) {
				// siteId is compared as a string via String.valueOf, so config "12" matches a
				// numeric 12.
				if (configSiteId.equals(String.valueOf(bookSitesUpdate.siteId))) {
					update = bookSitesUpdate;
					break;
				}
			}
		} else {
			String siteId = String.valueOf(bookSitesUpdates.get(0).siteId);
			update = bookSitesUpdates.get(0);
			BookConfig.setSiteId(bookDetailInfo.getBook(), siteId);
		}

		// The cache write depends only on the flag, so it happens even when no entry matched the
		// configured site.
		if (updateCache) {
			// 缓存到文件
			BookSitesModel.saveSiteUpdates(bookDetailInfo.getBook().getBookId(), bookSitesUpdates);
		}

		// With a configured id that no entry matches, update stays null and the book is left
		// unchanged.
		if (update != null) {
			updateBookInfo(book, update);
		}
	}

	/**
	 * Each field keeps the book's current value when the update's field is null (through ifNull),
	 * except words, which falls back to "".
	 */
	public static final void updateBookInfo(Book book, BookSitesUpdate update) {
		book.latestChapterCount = NumberUtils.ifNull(update.count, book.latestChapterCount);
		book.latestChapterId = NumberUtils.ifNull(update.chId, book.latestChapterId);
		book.latestChapterName = StringUtils.ifNull(update.chName, book.latestChapterName);
		book.words = NumberUtils.ifNull(update.words, "");
		book.updateTime = StringUtils.ifNull(update.upTime, book.updateTime);
		book.serialStatus = StringUtils.ifNull(update.status, book.serialStatus);
		book.siteId = StringUtils.ifNull(String.valueOf(update.siteId), book.siteName);
		book.siteName = StringUtils.ifNull(update.siteName, book.siteName);
	}
}
