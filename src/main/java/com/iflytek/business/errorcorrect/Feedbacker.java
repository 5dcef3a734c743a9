/*
 * Sends reading feedback of a given type through FeedModel, adding the channel, the version code
 * and the stored push device id, and reports the result to an IObserver as a Bundle. The single
 * instance keeps the application context, refreshed on every getInstance call, which getPrefs
 * needs, so getInstance must be called with a context before the record methods are used. Records
 * are ints in a private preferences file, keyed by the book id and the key joined with an
 * underscore.
 */
package com.iflytek.business.errorcorrect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.iflytek.ggread.mvp.model.FeedModel;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.setting.IflySetting;

/**
 * 阅读反馈：催更、书未完结。反馈经 FeedModel 提交到服务器，结果以 Bundle（"isSuccess"）通知观察者；
 * 每本书每种反馈是否已提交记在本地。
 */
public class Feedbacker {

	/** 反馈类型：催更 */
	public static final int FEED_TYPE_URGE_NEW = 1;
	/** 反馈类型：书未完结 */
	public static final int FEED_TYPE_BOOK_NOT_COMPLETE = 2;

	private static final String PREFS_NAME = "Feedbacker";
	private static Feedbacker instance;
	private Context context;

	public static synchronized Feedbacker getInstance(Context context) {
		if (instance == null) {
			instance = new Feedbacker();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * 记录某本书某种反馈的状态
	 */
	public void setFeedbackRecord(String bookId, String key, int value) {
		// For example, book 123 with key urge is stored under 123_urge; apply writes in the
		// background.
		getPrefs().edit().putInt(bookId + "_" + key, value).apply();
	}

	/**
	 * @return 某本书某种反馈的状态，没有记录时为 0
	 */
	public int getFeedbackRecord(String bookId, String key) {
		return getPrefs().getInt(bookId + "_" + key, 0);
	}

	/**
	 * 提交催更反馈
	 */
	public void syncPostBookUrgeInfo(String content, IObserver observer) {
		postFeedback(content, FEED_TYPE_URGE_NEW, observer);
	}

	/**
	 * 提交书未完结反馈
	 */
	public void syncPostBookNotCmplInfo(String content, IObserver observer) {
		postFeedback(content, FEED_TYPE_BOOK_NOT_COMPLETE, observer);
	}

	private void postFeedback(String content, int feedType, final IObserver observer) {
		// The push device id stored in IflySetting goes with every feedback as its guid.
		String guid = IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID");
		new FeedModel().sendFeed(content, IflyHelper.getChannel(), String.valueOf(IflyHelper.getVersionCode()), guid,
				feedType, "", new RequestJSONCallback<String>() {
					@Override
					public void onResponse(String response) {
						// Only success or failure reaches the observer; the response content is
						// not read.
						notifyResult(observer, true);
					}

					@Override
					public void onFailure(GuGuException e) {
						notifyResult(observer, false);
					}
				});
	}

	/**
	 * update gets this Feedbacker as its source; with a null observer the result is dropped.
	 */
	final void notifyResult(IObserver observer, boolean isSuccess) {
		if (observer != null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("isSuccess", isSuccess);
			observer.update(this, bundle);
		}
	}

	private SharedPreferences getPrefs() {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
