/*
 * Starts the network request for a book's detail through BookNetworkModel and wraps the returned
 * OkHttp Call in a NetworkHandler, so the caller holds it as a CallHandler. The response goes to a
 * BookInfoCallback constructed with this loader.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.NetworkHandler;
import com.alnedex.hmreader.app.book.e.factory.ChapterRequestProvider;
import com.alnedex.hmreader.app.book.view.BookInfoListener;
import com.alnedex.hmreader.app.book.model.BookNetworkModel;
import okhttp3.Call;

public class NetworkBookDetailLoader implements ChapterRequestProvider {

	/**
	 * The listener that BookDetailLoader passes in, a BookDetailCallback on that path.
	 */
	BookInfoListener listener;
	private BookNetworkModel networkModel;

	public NetworkBookDetailLoader(BookInfoListener listener) {
		this.listener = listener;
		networkModel = new BookNetworkModel();
	}

	@Override
	public CallHandler startLoad(String bookId) {
		Call request = networkModel.requestBookInfo(bookId, new BookInfoCallback(this));
		return new NetworkHandler(request);
	}
}
