/*
 * Bottom panel for downloading, buying or recharging for a run of chapters or a whole book.
 * setupDownloadPanel fills the tip text, fetches the account and starts the price queries. The
 * listener and callback classes in this package read and write the fragment's package-private
 * fields: adapter, chargeInfos, selectedPosition, payPrice, totalPrice and updateButton. A grid
 * selection triggers updateChargeInfo, which leads to updateChargeViews, which redraws the price,
 * the balance and the button. A purchase goes through payOrRecharge, payAndDownload and
 * ChargeOrderCallback, and ends in downloadChapters. DownloadListener events then drive the button
 * and the progress bar until a refresh rebuilds the panel.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.catalog.ChapterDownloadAdapter;
import com.alnedex.hmreader.app.book.download.ChapterDownloader;
import com.alnedex.hmreader.app.book.download.DownloadListener;
import com.alnedex.hmreader.app.book.loader.ChapterPriceQuery;
import com.alnedex.hmreader.app.book.loader.ChargeInfoLoader;
import com.alnedex.hmreader.app.book.loader.DiscountCalculator;
import com.alnedex.hmreader.app.book.loader.OrderPayManager;
import com.alnedex.hmreader.app.mine.c.AccountLoader;
import com.alnedex.hmreader.app.mine.controller.RechargeLauncher;
import com.alnedex.hmreader.app.mine.callback.AccountCallback;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.BaseFragment2;
import com.alnedex.hmreader.common.base.FragmentHost;
import com.alnedex.hmreader.common.dao.BookshelfManager;
import com.alnedex.hmreader.common.util.UserSession;

import java.util.ArrayList;
import java.util.List;

public class ChapterDownloadFragment extends BaseFragment2 implements DownloadListener {

	/**
	 * Book, start chapter and count go into a copy of extras as arguments, while callback, host
	 * and catalog are kept only in fields.
	 */
	public static ChapterDownloadFragment newInstance(FragmentHost host, Book book, List<TextChapterInfo> catalogList, TextChapter startChapter, int downloadChapterCount, Callback callback, Bundle extras) {
		ChapterDownloadFragment fragment = new ChapterDownloadFragmentImpl();
		Bundle args = new Bundle(extras);
		args.putParcelable("book", book);
		args.putSerializable("startChapter", startChapter);
		args.putInt("downloadChapterCount", downloadChapterCount);
		fragment.setArguments(args);
		fragment.setCallback(callback);
		fragment.setHost(host);
		fragment.setChapterInfos(catalogList);
		return fragment;
	}
	
	/**
	 * onChapterPurchased is called by ChargeOrderCallback after a payment succeeds.
	 * onDownloadRequested receives this fragment, which is also the DownloadListener.
	 */
	public interface Callback {
		void onDownloadRequested(TextChapter startChapter, int downloadChapterCount, ChapterDownloadFragment downloadListener);
		void onChapterPurchased(TextChapter purchaseChatpter);
	}
	
	/**
	 * Null until ChapterListListener has chapter counts. updateDownloadButton, getDownloadCount
	 * and getSelectedChargeInfo each treat null as "no choice list yet".
	 */
	ChapterDownloadAdapter adapter;

	Book book;					//书籍信息
	TextChapter startChapter;		//下载起始章节
	/**
	 * Grid position of the default batch count, set by ChapterListListener and selected by
	 * ChapterCacheCheckTask when some chapters are not yet downloaded.
	 */
	int selectedPosition;
	
	/**
	 * Sale price of the last drawn entry, reported to PayStatistics after payment.
	 */
	float totalPrice;			//总价
	
	int chapterCount;
	/**
	 * The amount actually charged. It is the promotion price when one exists and differs from the
	 * sale price, otherwise the sale price. It is compared with balance to choose between paying
	 * and recharging.
	 */
	float payPrice;
	
	/**
	 * Reset to 0 and parsed again on each balance redraw, so it stays 0 without an account or with
	 * a blank balance.
	 */
	private float balance;
	
	ProgressBar progressBar;
	
	View chapterLayout;
	View priceLayout;
	GridView chapterGrid;
	
	Button payButton;					//支付按钮
	
	TextView chapterCountText;			// 已选章数
	TextView priceLabel;				// 价格提示
	TextView priceText;					// 价格
	TextView originalPriceText;			// 折扣价(如果有折扣的话)
	TextView balanceText;               //余额
	TextView discountText;              //打折提示
	
	TextView downloadTipText;			//下载提示信息
	
	ChapterDownloadFragment.Callback callback;
	
	private FragmentHost host;

	/**
	 * Price entries keyed by downChapters. The charge-info callbacks replace its contents and
	 * refresh() empties it.
	 */
	List<ChaptersChargeInfo> chargeInfos = new ArrayList<ChaptersChargeInfo>();

	private List<TextChapterInfo> chapterInfos;

	/**
	 * Created on first use and reused for all later price queries.
	 */
	private ChargeInfoLoader downloader;			//执行批量下载价格查询
	
	/**
	 * Set by the DownloadListener events. While it is true, updateDownloadButton leaves the
	 * button's text and enabled state alone.
	 */
	private boolean downloading;
	
	/**
	 * Cleared by ChargeOrderCallback after a successful payment, so price redraws leave the
	 * "downloading" button alone until refresh() sets it again.
	 */
	boolean updateButton = true;

	void setupDownloadPanel() {
		ChapterDownloader.setBookListener(book, this);
		if (book.isChargeByChapter() || book.isFree()) {
			String startChapterName = null;
			if(startChapter != null) {
				// The tip shows the catalog name of the start chapter. A blank name or a missing
				// catalog falls back to an index string built from chapterId, and a missing start
				// chapter uses index 1.
				if(chapterInfos != null) {
					int index = 0;
					int size = chapterInfos.size();
					for(int i=0; i<size; i++) {
						TextChapterInfo chapterInfo = chapterInfos.get(i);
						if(chapterInfo != null && startChapter.getChapterId() == chapterInfo.getChapterId()) {
							index = i;
							break;
						}
					}
					startChapterName = chapterInfos.get(index).getName();
					if(StringUtils.isBlank(startChapterName)) {
						startChapterName = getString(R.string.download_from_chapter_index, startChapter.chapterId);
					}
				} else {
					startChapterName = getString(R.string.download_from_chapter_index, startChapter.chapterId);
				}
			} else {
				startChapterName = getString(R.string.download_from_chapter_index, 1);
			}
			downloadTipText.setText(Html.fromHtml(getString(R.string.download_from, startChapterName)));
		} else {
			downloadTipText.setVisibility(View.GONE);
		}
		// Draws empty prices and the "select scope" button before any answer arrives.
		updateChargeViews(null);
		fetchAccount(null);
		
		// Per-chapter and free books get a grid of counts, while by-book books get one whole-book
		// price, queried with -1.
		if(book.isFree() || book.isChargeByChapter()) {
			new ChapterPriceQuery().query(book, startChapter, chapterInfos, new ChapterListListener(this));
			chapterGrid.setOnItemClickListener(new ChapterItemClickListener(this));
		} else if(book.isChargeByBook()) {
			queryChapterPrice(new SingleChargeInfoCallback(this), -1);
		}
	}
	
	/**
	 * Only per-chapter books query here. The query passes -1, not one of the indexes, and
	 * BatchChargeInfoCallback then matches the indexes against the answer.
	 */
	void queryChargeInfo(List<Integer> needQueryIndexes) {
		if(book.isChargeByChapter()) {
			queryChapterPrice(new BatchChargeInfoCallback(this, needQueryIndexes), -1);
		}
	}
	
	/**
	 * A positive selected count, a logged-in user and a paid book use the cached entry. When there
	 * is no cached entry, a query for exactly that count runs, and the views are left until it
	 * answers. Any other case, including a count of 0, draws with null.
	 */
	void updateChargeInfo() {
		Integer selectedCount = adapter.getSelectedCount();
		if(selectedCount != null && selectedCount > 0 && UserSession.isLoggedIn() && !book.isFree()) {
			ChaptersChargeInfo chargeInfo = getSelectedChargeInfo();
			if(chargeInfo == null) {
				queryChapterPrice(new ChargeInfoLoadCallback(this, selectedCount), selectedCount);
				return;
			}
			updateChargeViews(chargeInfo);
		} else {
			updateChargeViews(null);
		}
	}
	
	/**
	 * A count of 0 returns a new blank entry, so it always counts as found. Otherwise the first
	 * entry whose downChapters equals the count is returned, or null: a count of 20 among entries
	 * for 10 and 20 gives the second one.
	 */
	ChaptersChargeInfo findChargeInfo(int selectedCount, List<ChaptersChargeInfo> chargeInfos) {
		if(selectedCount != 0) {
			for(ChaptersChargeInfo info : chargeInfos) {
				if(info.downChapters == selectedCount) {
					return info;
				}
			}
			return null;
		} else {
			return new ChaptersChargeInfo();
		}
	}
	
	/**
	 * For free books or logged-out users nothing is queried and the callback is never called.
	 */
	void queryChapterPrice(ChargeInfoLoader.ChargeInfoCallback callback, int chapterCount) {
		if(!book.isFree() && UserSession.isLoggedIn()) {
			if (downloader == null) {
				downloader = new ChargeInfoLoader();
			}
			downloader.loadChargeInfo(book, startChapter, chapterCount, callback);
		}
	}
	
	void fetchAccount(AccountCallback callback) {
		if(!book.isFree()) {
			AccountFetchCallback listener = new AccountFetchCallback(this, callback);
			new AccountLoader(listener).load();
		}
	}
	
	/**
	 * By-book books use the first entry, and per-chapter books use the entry for the selected
	 * count. An empty list, no adapter, or a selected count of null or 0 gives null.
	 */
	final ChaptersChargeInfo getSelectedChargeInfo() {
		if(!ListUtils.isEmpty(chargeInfos)) {
			if(book.isChargeByBook()) {
				return chargeInfos.get(0);
			}
			if(book.isChargeByChapter() && adapter != null) {
				Integer selectedCount = adapter.getSelectedCount();
				if(selectedCount != null && selectedCount > 0) {
					for(ChaptersChargeInfo info : chargeInfos) {
						if(info.downChapters == selectedCount) {
							return info;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Runs only while the fragment is added, because getString and getResources need it. The price
	 * is drawn before the balance because the balance colour compares against the payPrice it
	 * sets.
	 */
	void updateChargeViews(ChaptersChargeInfo chargeInfo) {
		if(isAdded()) {
			if(!book.isFree()) {
				updatePriceViews(chargeInfo);
				updateBalanceViews();
			} else {
				chapterCountText.setVisibility(View.GONE);
				chapterLayout.setVisibility(View.GONE);
				priceLayout.setVisibility(View.GONE);
				balanceText.setVisibility(View.GONE);
				discountText.setVisibility(View.GONE);
			}
			updateDownloadButton(chargeInfo);
		}
	}

	/**
	 * A null entry is drawn as 0 chapters at price 0, and payPrice becomes 0.
	 */
	private void updatePriceViews(ChaptersChargeInfo chargeInfo) {
		if(!book.isFree()) {
			int currentSelectedCount = 0;
			float totalSalePrice = 0;
			float totalPromotionPrice = 0;
			if(chargeInfo != null) {
				currentSelectedCount = chargeInfo.chargeChapters;
				totalSalePrice = NumberUtils.parseFloat(chargeInfo.totalPrice, 0);
				totalPrice = totalSalePrice;
				// -1 marks a missing or unparsable promotion price, so the strike-through branch
				// is skipped.
				totalPromotionPrice = NumberUtils.parseFloat(chargeInfo.totalPromotionPrice, -1);
			}
			if(book.isChargeByChapter()) {
				chapterCountText.setText(getString(R.string.batch_order_chapter_count, currentSelectedCount));
			} else if(book.isChargeByBook()) {
				chapterCountText.setVisibility(View.GONE);
				priceLabel.setText(R.string.book_price_label);
			}
			if(book.isVt9Book()) {
				priceText.setText(getString(R.string.pay_price_vt9_value, totalSalePrice));
			} else {
				priceText.setText(getString(R.string.pay_price_value, totalSalePrice));
			}
			
			// A total of "10" with a promotion of "8" strikes through 10, shows 8 and sets
			// payPrice to 8. A promotion equal to the total is treated as no promotion.
			if(totalPromotionPrice != -1 && totalSalePrice != totalPromotionPrice) {
				payPrice = totalPromotionPrice;
				// The paint flags are replaced as a whole, so the else branch below is what
				// removes an earlier strike-through.
				priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
				if(book.isVt9Book()) {
					originalPriceText.setText(getString(R.string.pay_price_vt9_value, totalPromotionPrice));
				} else {
					originalPriceText.setText(getString(R.string.pay_price_value, totalPromotionPrice));
				}
			} else {
				payPrice = totalSalePrice;
				originalPriceText.setText("");
				priceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
			}
			if(book.isChargeByChapter()) {
				// A factor of 1.0 hides the hint, and any other factor is shown multiplied by 10:
				// 0.8 becomes 8.0.
				float discount = new DiscountCalculator().calculate(currentSelectedCount);
				if(discount == 1.0f) {
					discountText.setVisibility(View.GONE);
				} else {
					discountText.setVisibility(View.VISIBLE);
				}
				discountText.setText(getString(R.string.pay_batch_order_discount, discount * 10));
			} else if(book.isChargeByBook()) {
				discountText.setVisibility(View.GONE);
			}
		}
	}
	
	private void updateBalanceViews() {
		if(!book.isFree()) {
			balance = 0;
			// The blank check reads the regular balance even for Vt9 books, which then parse their
			// Vt9 balance instead.
			if (UserSession.account != null && !StringUtils.isBlank(UserSession.account.getBalance())) {
				if(book.isVt9Book()) {
					balance = NumberUtils.parseFloat(UserSession.account.getVt9Balance(), 0);
				} else {
					balance = NumberUtils.parseFloat(UserSession.account.getBalance(), 0);
				}
			}
			if(book.isVt9Book()) {
				balanceText.setText(getString(R.string.pay_vt9_now_balance, balance));
			} else {
				balanceText.setText(getString(R.string.pay_now_balance, balance));
			}
			// Gray text means the balance covers payPrice, and the theme colour means a recharge
			// is needed.
			if(balance >= payPrice) {
				balanceText.setTextColor(getResources().getColor(R.color.gray_3));
			} else {
				balanceText.setTextColor(getResources().getColor(R.color.theme_color));
			}
		}
	}
	
	final void updateDownloadButton(ChaptersChargeInfo chargeInfo) {
		if(updateButton) {
			// && binds tighter than ||. The button is disabled with a "select scope" prompt either
			// when a grid book has no adapter yet, or when the adapter has no selection and no
			// entry is given.
			if ((book.isChargeByChapter() || book.isFree()) && adapter == null ||
					 (adapter != null && adapter.getSelectedPosition() == -1 && chargeInfo == null)) {
				if(!downloading) {
					payButton.setEnabled(false);
					payButton.setText(R.string.select_download_scope);
				}
				return;
			}
			
			// The click listener is replaced even while downloading, and only text and enabled
			// state wait for the download to end.
			payButton.setOnClickListener(new DownloadButtonClickListener(this, chargeInfo));
			// With chapters to pay for, a balance of 5 against a payPrice of 8 asks to recharge
			// first. A payPrice of 0 shows a plain download. A null entry or 0 charged chapters
			// also shows a plain download.
			if(chargeInfo != null && chargeInfo.chargeChapters != 0) {
				if(balance < payPrice) {
					if(!downloading) {
						payButton.setEnabled(true);
						if(book.isChargeByBook()) {
							payButton.setText(R.string.recharge_then_pay_book);
						} else {
							payButton.setText(R.string.recharge_then_pay);
						}
					}
				} else {
					if(!downloading) {
						payButton.setEnabled(true);
						if(payPrice == 0) {
							payButton.setText(R.string.download_text);
						} else {
							if(book.isChargeByBook()) {
								payButton.setText(R.string.pay_then_download_book);
							} else {
								payButton.setText(R.string.pay_then_download);
							}
						}
					}
				}
			} else {
				if(!downloading) {
					payButton.setEnabled(true);
					if(book.isChargeByBook()) {
						payButton.setText(R.string.download_book);
					} else {
						payButton.setText(R.string.download_text);
					}
				}
			}
		}
	}
	
	/**
	 * When the balance is short, recharge is launched only if the activity is a BaseActivity, and
	 * the entry travels with RechargeCallback. Otherwise the order is placed at once.
	 */
	final void payOrRecharge(final ChaptersChargeInfo chargeInfo) {
		if (balance < payPrice) {
			FragmentActivity activity = getActivity();
			if(activity != null && activity instanceof BaseActivity) {
				BaseActivity baseActivity = (BaseActivity) activity;
				RechargeCallback callback = new RechargeCallback(this, chargeInfo);
				if(book.isVt9Book()) {
					RechargeLauncher.rechargeVt9(baseActivity, baseActivity, callback, getPageName());
				} else {
					RechargeLauncher.recharge(baseActivity, baseActivity, callback, getPageName());
				}
			}
			Logging.d("devuser1", "recharge then pay");
		} else {
			payAndDownload(chargeInfo);
			Logging.d("devuser1", "pay then download");
		}
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void setChapterInfos(List<TextChapterInfo> chapterInfos) {
		this.chapterInfos = chapterInfos;
	}

	public void setHost(FragmentHost host) {
		this.host = host;
	}

	/**
	 * Books already on the shelf are left untouched. New ones are added, marked visible and saved
	 * again.
	 */
	private void addToBookshelf() {
		if (!BookshelfManager.getInstance().isOnShelf(book.bookId)) {
			BookshelfManager.getInstance().addBook(book);
			book.setVisibility(true);
			BookshelfManager.getInstance().updateBook(book);
		}
	}
	
	/**
	 * Nothing happens without a context. Without a network only a toast is shown. Off Wi-Fi a
	 * confirmation dialog appears, and StillDownloadListener carries the same chapter and count.
	 * On Wi-Fi the download starts directly.
	 */
	void startDownload(final TextChapter startChapter, final int downloadChapterCount) {
		Context context = getContext();
		if(context != null) {
			if (!IflyHelper.isConnectNetwork(getContext())) {
				showToast(R.string.network_not_available);
			} else if (!IflyHelper.isWifiConnect(context)) {
				AlertDialog downloadDialog = new AlertDialog(context);
				downloadDialog.setTitle(getString(R.string.internet_warring));
				downloadDialog.setMessage(R.string.download_tip_message);
				downloadDialog.setLeftButton(R.string.cancel);
				downloadDialog.setRightButton(R.string.still_download, new StillDownloadListener(this, startChapter, downloadChapterCount));
				downloadDialog.show();
			} else {
				downloadChapters(startChapter, downloadChapterCount);
			}
		}
	}
	
	/**
	 * The button stays disabled while the order runs. The purchase uses the fragment's
	 * startChapter and the entry's downChapters, and ChargeOrderCallback handles the result.
	 */
	void payAndDownload(ChaptersChargeInfo chargeInfo) {
		payButton.setText(R.string.paying);
		payButton.setBackgroundResource(R.drawable.btn_theme_solid_round_normal);
		payButton.setEnabled(false);
		
		new OrderPayManager(new ChargeOrderCallback(this, chargeInfo)).purchase(getActivity(), host, book, startChapter, chargeInfo.downChapters);
	}
	
	/**
	 * Without an adapter the count is the book's latest chapter count. A selection of 0 counts the
	 * chapters before charging starts: with charging from chapter 21 and a start of 5, the count
	 * is 16. A null selection gives 0.
	 */
	final int getDownloadCount() {
		int count = 0;
		if(adapter == null) {
			count = book.latestChapterCount;
		} else {
			Integer selectedCount = adapter.getSelectedCount();
			if(selectedCount != null) {
				if(selectedCount == 0) {
					int startChargeChapter = NumberUtils.parseInt(book.startChargeChapter, 0);
					count = startChargeChapter - startChapter.chapterId;
				} else {
					count = selectedCount;
				}
			}
		}
		return count;
	}
	
    /**
     * For by-book books the given TextChapter itself is changed to id 1 and the count becomes the
     * whole book. A chapter passed with id 0 therefore becomes 1.
     */
    final void downloadChapters(TextChapter startChapter, int downCount) {
        if(book.isChargeByBook()) {
            startChapter.chapterId = 1;
            downCount = book.latestChapterCount;
        }
		addToBookshelf();
		if (callback != null) {
			callback.onDownloadRequested(startChapter, downCount, this);
		}	
	}

	void dismissFragment() {
		dismiss();
	}

	/**
	 * Draws the panel afresh after a download: prices and balance are loaded again, and the
	 * button follows them again.
	 */
	void refresh() {
		// Setting updateButton first lets the redraws in setupDownloadPanel change the button
		// again. Clearing the list forces new prices to load.
		updateButton = true;
		chargeInfos.clear();
		setupDownloadPanel();
	}
	
	@Override
	public void onStart(int total) {
		downloading = true;
		// The button may not exist yet when this event fires, so it is null-checked.
		if(payButton != null) {
			payButton.setEnabled(false);
		}
	}

	@Override
	public void onError() {
		downloading = false;
		if(payButton != null) {
			payButton.setEnabled(true);
		}
	}

	@Override
	public void onProgress(String volumeKey, int totalCount, final int finishCount, int processCount, int successCount) {
		downloading = true;
		if(isVisible()) {
			payButton.setEnabled(false);
			// Float division gives a percentage: 3 of 12 gives 25.0. A zero total throws nothing,
			// and the cast to int for the bar drops the decimals.
			final float progress = finishCount * 100.0f / totalCount;
			payButton.setText(getString(R.string.chapters_downloading, progress));
			progressBar.setProgress((int) progress);
		}
	}

	@Override
	public void onComplete() {
		downloading = false;
		if(isVisible()) {
			showToast(R.string.chapters_download_complete);
			payButton.setEnabled(false);
			payButton.setText(R.string.chapters_download_complete);
			
			// After one second RefreshTask rebuilds the panel, but only if it is still visible
			// then.
			new Handler().postDelayed(new RefreshTask(this), 1000);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Balance and button are fetched again each time the fragment resumes.
		fetchAccount(null);
	}
}
