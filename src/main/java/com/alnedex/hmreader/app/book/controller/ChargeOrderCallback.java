/*
 * Reacts to the outcome of a chapter or book order. On success it tells the fragment's callback,
 * locks the button into the downloading state, reloads the account, starts the download and
 * reports the payment. On failure it restores the button, shows a toast and reports the error
 * code.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.loader.OrderListener;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.util.PayStatistics;
import com.alnedex.hmreader.common.widget.ToastHelper;

class ChargeOrderCallback implements OrderListener {
	
	final ChapterDownloadFragment host;
	final ChaptersChargeInfo chargeInfo;
	
	ChargeOrderCallback(ChapterDownloadFragment host, ChaptersChargeInfo chargeInfo) {
		this.host = host;
		this.chargeInfo = chargeInfo;
	}

	@Override
	public void onPayStart() {
	}

	@Override
	public void onPaySuccess(TextChapter startChapter, OrderChapterInfo orderChapterInfo) {
		
		// The purchased chapter is passed on only when the order returned one and a callback is
		// set.
		if(startChapter != null && host.callback != null) {
			host.callback.onChapterPurchased(startChapter);
		}
		
		// With updateButton false, the price redraws caused by the account reload below leave this
		// "downloading 0" text alone.
		host.updateButton = false;
		host.payButton.setText(host.getString(R.string.chapters_downloading, 0f));
	 	host.payButton.setBackgroundResource(R.drawable.download_text_solid_round_selector);
		
		//重新拉取信息
		host.fetchAccount(null);
		
		if (host.book.isChargeByChapter()) {
			host.downloadChapters(host.startChapter, chargeInfo.downChapters);
		} else if (host.book.isChargeByBook()) {
			TextChapter startChapter1 = new TextChapter();
			// downloadChapters changes a by-book start chapter to id 1 and the count to the whole
			// book, so this 0 becomes 1.
			startChapter1.chapterId = 0;
			host.downloadChapters(startChapter1, host.book.latestChapterCount);
		}
		
		// The statistics report needs the activity, and it casts the activity to BaseActivity.
		if(host.getActivity() != null) {
			PayStatistics.report(((BaseActivity)host.getActivity()).getSourcePage(), host.book, chargeInfo.chargeChapters, 
					host.payPrice, host.totalPrice, false, "success", host.getPageName());
		}
	}

	@Override
	public void onPayError(IflyException e) {
		Activity activity = host.getActivity();
		if(activity != null) {
			// The button is redrawn from the same entry so it can be pressed again.
			host.updateDownloadButton(chargeInfo);
			ToastHelper.show(activity, activity.getString(R.string.download_fail));
		}
		Logging.d("devuser2", "购买失败: " + e);
		
		if(host.getActivity() != null) {
			BaseActivity baseActivity = (BaseActivity) host.getActivity();
			// A null error is reported as "failed".
			String ret = (e != null ? e.getCode() : "failed");
			PayStatistics.report(baseActivity.getSourcePage(), host.book, chargeInfo.chargeChapters, 
					host.payPrice, host.totalPrice, false, ret, host.getPageName());
		}
	}

	@Override
	public void onPayFinish() {
	}
}
