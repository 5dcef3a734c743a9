/*
 * Shows a book's chapter catalog and its bookmarks as two tabs inside the reading activity, and
 * drives downloading of the chapters that follow the current one. A full chapter list is split
 * into expandable groups of fifty for an ExpandableListView, and the reader's position is tracked
 * so that group can be expanded and selected. Clicks on chapters and bookmarks are passed back to
 * GuGuBookReadActivity, so the context must be that activity. Downloads take one of two paths: a
 * presenter that fetches one chapter at a time and chains through showDownloadSuccessView, or
 * BookDownloadManager, whose listeners post messages that mUIHandler turns into button and tip
 * updates. The usual order is setTotalChapterSize, setCatalog, then updateViewWithData.
 */
package com.iflytek.ggread.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.BookManager;
import com.iflytek.business.content.download.BookDownloadConstants;
import com.iflytek.business.content.download.BookDownloadHelper;
import com.iflytek.business.content.download.BookDownloadManager;
import com.iflytek.business.content.download.ICatalogDownloadListener;
import com.iflytek.business.content.download.IChapterDownloadListener;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.activity.GuGuLoginActivity;
import com.iflytek.ggread.mvp.bean.Bookmark;
import com.iflytek.ggread.mvp.bean.Catalog;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.presenter.DownloadChapterPresenter;
import com.iflytek.ggread.mvp.view.IDownloadChapterView;
import com.iflytek.ggread.xszssq.R;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.AESUtil;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.handler.HandleListener;
import com.iflytek.util.log.Logging;
import com.iflytek.view.GuGuOnReloadListener;

import java.util.ArrayList;
import java.util.List;

public class GuGuBookCatalogView implements
		IDownloadChapterView, GuGuTitleView.OnTitleViewClickListener {
	protected static final String TAG = GuGuBookCatalogView.class
			.getSimpleName();
	
	/**
	 * Chapter name given by initParam to every placeholder entry until real catalog data replaces
	 * it.
	 */
	private static final String CONST_STR_UNINIT = "UNINIT";
	
	/**
	 * Root of the inflated layout; show, hide and isShow all work on its visibility, which is
	 * changed only when the enter or exit animation ends.
	 */
	public View contentView;
	private View loadingView;
	private GuGuTitleView mTitleView;
	private ExpandableListView listView;
	private ListView bookmarkListView;
	private TextView catalogTextView;
	private View catalogViewSelector;
	private TextView bookmarkTextView;
	private View bookmarkViewSelector;
	private TextView noBookmarkView;
	private TextView downloadTip;
	private RelativeLayout catalogDownloadView;
	ImageView downloadImgView;
	private View mErrorView;
	private View mainView;
	Context context;
	private Animation exitAnim;
	private Animation enterAnim;

	private GuGuBook book;
	private String bookName;
	String bookId;
	/**
	 * Passed as it stands to BookManager.isChapterFree to decide whether a clicked chapter needs
	 * login and ordering.
	 */
	String mFeeChapterIndex;

	// 保存当前选择章节所在gourp
	private int currentExpandGroupIndex = -1;
	// 保存当前选择章节所在childposition，相对于groupPosition
	private int currentExpandGroupChildIndex = -1;
	/**
	 * 1-based index of the chapter being read. Grouping, the reading colour in the list and the
	 * scan for uncached chapters all start from it.
	 */
	int selectedChapterIndex = 1;
	ExpandAdapter adapter;
	/**
	 * Same list instance that ExpandAdapter receives, so initDataWithPartData clears and refills
	 * what the adapter displays.
	 */
	private List<GroupViewHolder> listCatalogData = new ArrayList<GroupViewHolder>();
	private int totalChapterSize;
	/**
	 * Chapters per catalog group. With 120 chapters this gives groups for list positions 0–49,
	 * 50–99 and 100–119.
	 */
	private static final int PER_GROUP_COUNT = 50;

	// 全部章节，未加载的章节名为 UNINIT
	List<Chapter> chapters = new ArrayList<Chapter>();

	/**
	 * While set, chapter and bookmark clicks are ignored; updateViewWithData clears it.
	 */
	boolean isFlipping;
	private boolean mIsOnly = false;
	private boolean isAutoCaching = false;
	/**
	 * Set by the chapter download listener on start and cleared on success, error or stop.
	 */
	boolean isChapterSyncing = false;
	boolean currentSelectedIsBookmark;
	List<Bookmark> bookmarks = new ArrayList<Bookmark>();
	GuGuOnReloadListener mOnReloadListener;
	private DownloadChapterPresenter downloadChapterPresenter;
	private BookmarkEfficientAdapter bookmarkAdapter;

	/**
	 * Updated by the scan for uncached chapters (as a list position), by chapter progress, by
	 * presenter success (as a chapter index) and by each download error. Once it is greater than
	 * totalChapterSize, startDownloadChapters shows a server-exception toast instead of starting.
	 */
	int lastDownloadChapterIndex;

	/**
	 * Inflates the layout and wires every listener. The data fields are still empty here, so
	 * nothing is shown until setCatalog and updateViewWithData run.
	 */
	public GuGuBookCatalogView(Activity context) {
		this.context = context;
		downloadChapterPresenter = new DownloadChapterPresenter(this);
		contentView = LayoutInflater.from(this.context).inflate(
				R.layout.gugu_activity_book_catalog, null);
		loadingView = contentView.findViewById(R.id.loading_layout);
		mainView = contentView.findViewById(R.id.mainLayout);
		mErrorView = contentView.findViewById(R.id.error_loading);
		
		if (mErrorView != null) {
			mErrorView.setVisibility(View.GONE);
		}

		noBookmarkView = (TextView) contentView
				.findViewById(R.id.no_data_button);
		mTitleView = (GuGuTitleView) contentView.findViewById(R.id.titleView);
		mTitleView.setOnTitleViewClickListener(this);
		// bookName is still null at this point; setCatalog sets the title again once a name has
		// been supplied.
		mTitleView.setTitle(bookName);

		listView = (ExpandableListView) contentView
				.findViewById(R.id.bookCatalogList);
		listView.setGroupIndicator(null);
		// Returns false so the list's own child-click handling still runs after the chapter is
		// opened.
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// adapter exists only after setCatalog, and children can only be clicked once it
				// has been installed.
				Chapter child = adapter.getChild(groupPosition, childPosition);
				// Paid chapters need a logged-in user before the activity is asked to open them
				// through the pending-chapter path. Free chapters go straight to the reading page
				// at offset 0.
				if (!BookManager.getInstance().isChapterFree(
						child.getIndex(), mFeeChapterIndex)) {
					if (!SystemInfo.isLogin()) {
						GuGuLoginActivity.start((Activity) context);
						ToastUtil.showToast(R.string.catalog_login_first);
					} else {
						toCheckIsOrder(child);
					}
				} else {
					toReadingPage(child);
				}
				return false;
			}
		});

		bookmarkListView = (ListView) contentView
				.findViewById(R.id.bookmarkList);
		bookmarkListView.setOnItemClickListener(bookmarkListListener);

		catalogTextView = (TextView) contentView.findViewById(R.id.catalog);
		catalogViewSelector = contentView.findViewById(R.id.catalog_sel_pointer);
		catalogTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentSelectedIsBookmark = false;
				setCurrentSelectedStatus();
			}
		});
		bookmarkTextView = (TextView) contentView.findViewById(R.id.bookmark);
		bookmarkViewSelector = contentView.findViewById(R.id.bookmark_sel_pointer);
		bookmarkTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentSelectedIsBookmark = true;
				setCurrentSelectedStatus();
			}
		});

		downloadTip = (TextView) contentView
				.findViewById(R.id.catalog_download_tip);
		downloadImgView = (ImageView) contentView
				.findViewById(R.id.catalog_download_img);
		catalogDownloadView = (RelativeLayout) contentView
				.findViewById(R.id.catalog_download_view);

		// The download bar toggles: it starts a download when idle or when auto caching, and stops
		// one that is already running.
		catalogDownloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When offline, the toast appears only if some chapter from the current one onward
				// is still uncached. If everything is cached, the tap does nothing.
				if (!IflyHelper.isConnectNetwork(context)) {
					if (!isFollowChaptersDownComplete()) {
						ToastUtil.showToast(R.string.catalog_download_net_not_connect);
					}
					return;
				}

				// An empty catalog shows the same message as being offline and starts nothing.
				if (chapters != null && chapters.size() == 0) {
					ToastUtil.showToast(R.string.catalog_download_net_not_connect);
					return;
				}

				if ((isAutoCaching() || !isDownloading())) {
					// On Wi‑Fi the download starts at once. On other networks a dialog asks first,
					// and only its continue button starts the download.
					if (IflyHelper.isWifiConnect(context)) {
						startDownloadChapters();
					} else {
						final AlertDialog dialog = new AlertDialog(
								context);
						dialog.setTitle(R.string.catalog_download_no_wifi_title);

						dialog.setMessage(R.string.catalog_download_no_wifi);
						dialog.setNegativeButton(
								R.string.catalog_download_continue_download,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();

										startDownloadChapters();
									}
								});
						dialog.setHighlight(0);
						dialog.setPositiveButton(
								R.string.catalog_download_cancel,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
						dialog.show();
					}
				} else {
					Logging.d(TAG, "stopDownload : call stop");
					stopDownload();
				}

			}
		});
		// isAutoCaching is still false during construction, so this registration always runs here.
		if (!isAutoCaching()) {
			BookDownloadManager.getInstance(this.context).setChapterDownloadListener(
					mChapterDownloadListener);
		}

		// At the end of the enter animation the root is made visible and the reload listener is
		// told, so the owner can refresh the data.
		enterAnim = AnimationUtils.loadAnimation(this.context,
				R.anim.book_reading_catalog_enter);
		enterAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				contentView.setVisibility(View.VISIBLE);
				if (mOnReloadListener != null) {
					mOnReloadListener.onClickReload();
				}
			}
		});

		// At the end of the exit animation the root is hidden and the reload listener is told. In
		// catalog-only mode the whole reading activity is finished as well.
		exitAnim = AnimationUtils.loadAnimation(this.context,
				R.anim.book_reading_catalog_exit);
		exitAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				contentView.setVisibility(View.GONE);
				if (mOnReloadListener != null) {
					mOnReloadListener.onClickReload();
				}
				if (isOnlyViewCatalog()) {
					finishReadingPage();
				}
			}
		});
	}

	@Override
	public void onClick(GuGuTitleView titleView, int id) {
		switch (id) {
		case 1:
			if (isOnlyViewCatalog()) {
				finishReadingPage();
			} else {
				hide();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 根据部分目录数据初始化分组
	 */
	private void initDataWithPartData(List<Chapter> part) {
		// Places the given chapters into the full list first, then rebuilds every group from the
		// whole list, not only from the part given.
		updateChaptersCacheData(part);
		if (chapters != null && chapters.size() > 0) {
			totalChapterSize = chapters.size();
			if (listCatalogData != null && listCatalogData.size() > 0) {
				listCatalogData.clear();
			}

			// Rounds up: 120 chapters gives 2 full groups plus 1 partial group, so 3 groups.
			int groupCount = (totalChapterSize % PER_GROUP_COUNT == 0) ? totalChapterSize
					/ PER_GROUP_COUNT
					: totalChapterSize / PER_GROUP_COUNT + 1;
			int offset[] = new int[groupCount];

			for (int i = 0; i < groupCount; i++) {
				int previous = 0;

				for (previous = 0; previous < offset[i] + PER_GROUP_COUNT; previous++) {
					if (i * PER_GROUP_COUNT + previous >= chapters.size()) {
						break;
					}
				}

			}
			// index and previous are the inclusive first and last list positions of the current
			// group. Each group after the first starts one past the previous group's end.
			int index = 0;
			// 保存当前判断的index
			int previous = 0;
			for (int i = 0; i < groupCount; i++) {
				if (i != 0) {
					index = previous + 1;
				}
				previous = index + PER_GROUP_COUNT - 1 + offset[i];
				// Clamps the last group: with 120 chapters, group 2 ends at position 119 instead
				// of 149.
				if (previous >= chapters.size()) {
					previous = chapters.size() - 1;
				}

				GroupViewHolder holder = new GroupViewHolder();
				// Titles are built from the group number alone, for example group 0 gives "1—50".
				holder.title = i * PER_GROUP_COUNT + 1 + "—"
						+ (i * PER_GROUP_COUNT + PER_GROUP_COUNT);

				List<Chapter> catalogDatas = new ArrayList<Chapter>();
				for (int j = index; (j <= previous) && (j < chapters.size()); j++) {
					Chapter temp = chapters.get(j);
					if (temp != null) {

						int chapterIndex = temp.getIndex();
						catalogDatas.add(temp);
						// Records where the reading chapter falls. With selectedChapterIndex 73
						// and 1-based indices, j is 72, so it is group 1, child 22, which
						// updateViewWithData later expands and selects.
						if (selectedChapterIndex == chapterIndex) {
							currentExpandGroupIndex = i;
							currentExpandGroupChildIndex = j - index;
						}
					}
				}
				holder.catalogChapters = catalogDatas;
				listCatalogData.add(holder);
			}
		}
	}

	/**
	 * Refills chapters with totalChapterSize placeholders indexed 1 to n, so later partial data
	 * can be set into place by index.
	 */
	private void initParam() {
		if (chapters != null) {
			chapters.clear();
		}
		try {
			for (int i = 0; i < totalChapterSize; i++) {
				Chapter entity = new Chapter();
				entity.setIndex(i + 1);
				entity.setName(CONST_STR_UNINIT);

				chapters.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	final boolean isDownloading() {
		return BookDownloadManager.getInstance(context).isDownloading();
	}

	/**
	 * Walks from the reading chapter to the end and returns false at the first chapter BookModel
	 * reports as not cached, after storing that chapter's list position in
	 * lastDownloadChapterIndex. It returns true only if every one is cached, and false when
	 * chapters is null.
	 */
	final boolean isFollowChaptersDownComplete() {
		boolean isComplete = false;
		if (chapters != null) {
			BookModel model = new BookModel();
			for (int i = selectedChapterIndex - 1; i < chapters.size(); i++) {
				Chapter entity = chapters.get(i);
				if (entity != null && !model.isChapterCached(entity)) {
					lastDownloadChapterIndex = chapters.indexOf(entity);
					return false;
				}
			}
			isComplete = true;
		}

		return isComplete;
	}

	/**
	 * Switches between the catalog and bookmark tabs by flipping the selector marks, the list
	 * views and the download bar. The bookmark tab shows a no-bookmark message when the list is
	 * empty.
	 */
	final void setCurrentSelectedStatus() {
		if (!currentSelectedIsBookmark) {
			catalogViewSelector.setVisibility(View.VISIBLE);
			catalogTextView.setSelected(true);
			bookmarkViewSelector.setVisibility(View.GONE);
			bookmarkTextView.setSelected(false);
			catalogDownloadView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			bookmarkListView.setVisibility(View.GONE);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			noBookmarkView.setVisibility(View.GONE);
		} else {
			catalogViewSelector.setVisibility(View.GONE);
			catalogTextView.setSelected(false);
			bookmarkViewSelector.setVisibility(View.VISIBLE);
			bookmarkTextView.setSelected(true);
			catalogDownloadView.setVisibility(View.GONE);
			bookmarkListView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			if (bookmarkAdapter != null) {
				bookmarkAdapter.notifyDataSetChanged();
			}
			bookmarkListView.invalidate();
			if (bookmarks != null && !bookmarks.isEmpty()) {
				noBookmarkView.setVisibility(View.GONE);
			} else {
				noBookmarkView.setVisibility(View.VISIBLE);
				noBookmarkView.setText(R.string.catalog_no_bookmark_yet);
			}
		}
	}

	/**
	 * Shows the main layout and hides both the loading and error views; setCatalog calls this
	 * first.
	 */
	private void showMainView() {
		mainView.setVisibility(View.VISIBLE);
		hideLoadingView();
		hideErrorView();
	}

	/**
	 * Tapping the error view asks the reload listener to fetch the catalog again.
	 */
	public void showErrorView() {
		hideLoadingView();
		if (mErrorView != null) {
			mErrorView.setVisibility(View.VISIBLE);
			mErrorView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnReloadListener != null) {
						mOnReloadListener.onClickReload();
					}
				}
			});
		}
	}

	public void hideErrorView() {
		if (mErrorView != null) {
			mErrorView.setVisibility(View.GONE);
		}
	}

	public void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
		hideErrorView();
	}

	public void hideLoadingView() {
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Does nothing but update the bar if everything from the reading chapter on is already cached.
	 * Books whose source is 1 are fetched one chapter at a time by the presenter, starting at the
	 * reading chapter. Any other book, or a null book, uses BookDownloadManager to fetch the
	 * catalog and the purchased chapters from the reading chapter to totalChapterSize.
	 */
	final void startDownloadChapters() {
		if (lastDownloadChapterIndex > totalChapterSize) {
			ToastUtil.showToast(R.string.catalog_download_server_exception);
			return;
		}

		if (isFollowChaptersDownComplete()) {
			updateDownloadComplete();
			return;
		}
		if (book != null && 1 == book.getBookSource()) {
			downloadChapterPresenter.download(bookId, selectedChapterIndex, 1);
		} else {
			BookDownloadManager.getInstance(context).downloadCatalogList(bookId,
					totalChapterSize, mCatalogDownloadListener);
			// 下载当前章节及其后的章节
			BookDownloadManager.getInstance(context).downloadPurchasedChapters(bookId,
					selectedChapterIndex, totalChapterSize, mChapterDownloadListener);
			// Shows the preparing state at once; progress messages from the listeners replace it
			// later.
			updateDownloadPrepare();
		}
	}

	final void stopDownload() {
		BookDownloadManager.getInstance(context).stopDownload();
	}

	/**
	 * 点击章节，判断是否需要跳转到订购页
	 * 
	 * @param chapter
	 *            要点击的章节信息
	 */
	final void toCheckIsOrder(Chapter chapter) {
		// The context is cast to GuGuBookReadActivity, so this view must be created by that
		// activity.
		if (!isFlipping && chapter != null) {
			((GuGuBookReadActivity) context).openPendChapter(chapter);
		}
	}

	final void toReadingPage(Chapter chapter) {
		if (!isFlipping && chapter != null) {
			((GuGuBookReadActivity) context).enterReadingPageFromCatalog(chapter,
					0);
		}
	}

	/**
	 * Redraws the list so cached-colour changes appear, and shows the progress text in the
	 * downloading colour.
	 */
	final void updateChapterState(String message) {
		if (listView != null && adapter != null) {
			adapter.notifyDataSetChanged();
			listView.invalidate();
		}

		if (downloadTip != null) {
			downloadTip
					.setTextColor(context
							.getResources()
							.getColor(
									R.color.catalog_download_view_state_downloading));
			
			downloadTip.setText(message);
		}
	}

	/**
	 * The first element's 1-based index sets where the part goes. A part of 50 chapters starting
	 * at index 51 overwrites positions 50–99. Any exception, such as a part running past the end
	 * of the list, is caught and printed, and the copying stops there.
	 */
	private void updateChaptersCacheData(List<Chapter> chapters) {
		try {
			if (chapters != null && chapters.size() > 0) {
				int index = chapters.get(0).getIndex() - 1;
				for (int i = index; i < chapters.size() + index; i++) {
					this.chapters.set(i, chapters.get(i - index));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void finishReadingPage() {
		((GuGuBookReadActivity) context).finishReadingActivity();
	}

	/**
	 * Catalog download callbacks touch no views. Each one posts a message with no delay through
	 * Dispatch to mUIHandler, and dispatchMsg does the UI work.
	 */
	ICatalogDownloadListener mCatalogDownloadListener = new ICatalogDownloadListener() {
		@Override
		public void onError(int code) {
			Message msg = new Message();
			msg.what = MSG_ERROR_DOWNLOAD;
			Dispatch.getInstance()
					.sendMessageDelayedUiThread(msg, 0, TAG, mUIHandler);
		}

		@Override
		public void onProgress(int totalSize, int offset, int page, int type) {
			// Builds a progress string from offset out of totalSize as reported by the manager.
			String ret = context
					.getString(R.string.catalog_downloading_with_args,
							offset, totalSize);

			Message msg = new Message();
			msg.what = MSG_UPDATE_DOWNLOAD_PROGRESS;
			msg.obj = ret;
			Dispatch.getInstance()
					.sendMessageDelayedUiThread(msg, 0, TAG, mUIHandler);
		}

		@Override
		public void onStart() {
			Message msg = new Message();
			msg.what = MSG_UPDATE_DOWNLOAD_PROGRESS;
			msg.obj = context
					.getString(R.string.catalog_downloading_with_args,
							0, chapters.size());
			Dispatch.getInstance()
					.sendMessageDelayedUiThread(msg, 0, TAG, mUIHandler);
		}

		@Override
		public void onSuccess(String responseString) {
			Message msg = new Message();
			msg.what = MSG_COMPLETE_DOWNLOAD;
			Dispatch.getInstance()
					.sendMessageDelayedUiThread(msg, 0, TAG, mUIHandler);
		}
	};
	/**
	 * Chapter download callbacks. Besides posting UI messages, they keep isChapterSyncing in step
	 * with the manager's download state.
	 */
	IChapterDownloadListener mChapterDownloadListener = new IChapterDownloadListener() {
		@Override
		public void onError(int code) {
			isChapterSyncing = false;
			
			// An already-downloading error leaves the current progress display untouched. A stop
			// shows the idle bar without a toast, and every other code shows the error state with
			// a toast.
			if (code == BookDownloadConstants.ERROR_DOWNLOADING) {
				return;
			}

			if (code == BookDownloadConstants.ERROR_STOPPED) {
				Message msg1 = new Message();
				msg1.what = MSG_ERROR_STOP;
				Dispatch
						.getInstance()
						.sendMessageDelayedUiThread(msg1, 0, TAG, mUIHandler);
			} else {
				Message msg = new Message();
				msg.what = MSG_ERROR_DOWNLOAD;

				Dispatch.getInstance().sendMessageDelayedUiThread(msg, 0, TAG,
						mUIHandler);
			}
		}

		@Override
		public void onProgress(int totalSize, int offset, int downloadedIndex,
				int downloadedSize) {
			// Progress reads downloadedIndex out of the whole catalog size, and the index is kept
			// as the last downloaded chapter.
			String text = context.getString(
					R.string.catalog_downloading_with_args, downloadedIndex,
					chapters.size());
			lastDownloadChapterIndex = downloadedIndex;
			Message msg = new Message();
			msg.what = MSG_UPDATE_DOWNLOAD_PROGRESS;
			msg.obj = text;
			msg.arg1 = downloadedIndex;

			Dispatch.getInstance().sendMessageDelayedUiThread(msg, 0, TAG,
					mUIHandler);
		}

		@Override
		public void onStart() {
			isChapterSyncing = true;
		}

		@Override
		public void onSuccess(String responseString) {
			isChapterSyncing = false;
			
			Message msg = new Message();
			msg.what = MSG_COMPLETE_DOWNLOAD;
			Dispatch.getInstance().sendMessageDelayedUiThread(msg, 0, TAG,
					mUIHandler);
		}
	};
	/**
	 * Message codes handled only by mUIHandler's dispatchMsg.
	 */
	protected static final int MSG_UPDATE_DOWNLOAD_PROGRESS = 10100;
	protected static final int MSG_COMPLETE_DOWNLOAD = 10101;
	protected static final int MSG_ERROR_DOWNLOAD = 10102;
	protected static final int MSG_ERROR_STOP = 10104;
	
	/**
	 * Handles the messages posted by both download listeners: progress text, the completed state,
	 * the error state and the stop state.
	 */
	HandleListener mUIHandler = new HandleListener() {

		@Override
		public void dispatchMsg(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_DOWNLOAD_PROGRESS:
				String text = (String) msg.obj;
				updateChapterState(text);
				break;
			case MSG_COMPLETE_DOWNLOAD:
				updateDownloadComplete();
				break;
			case MSG_ERROR_DOWNLOAD: {
				// Each error moves the download position one step. After repeated errors it passes
				// totalChapterSize, and startDownloadChapters then refuses with a toast.
				lastDownloadChapterIndex++;
				isChapterSyncing = false;
				
				showDownloadError();
				break;
			}
			case MSG_ERROR_STOP: {
				isChapterSyncing = false;
				
				showDownloadStop();
				break;
			}
			default:
				break;
			}
		}
	};
	/**
	 * Puts the bar back to its idle look with the follow-chapters prompt, then shows a
	 * network-error toast.
	 */
	protected void showDownloadError() {
		downloadImgView.setVisibility(View.VISIBLE);
		downloadImgView.setSelected(false);

		if (downloadTip != null) {
			downloadTip
					.setTextColor(context
							.getResources()
							.getColor(
									R.color.catalog_download_view_state_def));

			downloadTip.setText(R.string.catalog_download_follow_chapters);
		}

		ToastUtil.showToast(R.string.catalog_download_net_err);
	}
	/**
	 * Same idle look as after an error, but without a toast, because the stop was asked for.
	 */
	protected void showDownloadStop() {
		downloadImgView.setVisibility(View.VISIBLE);
		downloadImgView.setSelected(false);

		if (downloadTip != null) {
			downloadTip
					.setTextColor(context
							.getResources()
							.getColor(
									R.color.catalog_download_view_state_def));

			downloadTip.setText(R.string.catalog_download_follow_chapters);
		}
	}
	/**
	 * Opens the reading page at the bookmark's saved position, using a Chapter built from the
	 * bookmark's index and name.
	 */
	AdapterView.OnItemClickListener bookmarkListListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!isFlipping && bookmarks != null) {
				Bookmark bookmark = bookmarks.get(position);
				if (bookmark != null) {
					Chapter chapter = new Chapter();
					chapter.setIndex(bookmark.chapterIndex);
					chapter.setName(bookmark.chapterName);
					((GuGuBookReadActivity) context).enterReadingPageFromCatalog(chapter,
							bookmark.position);
				}
			}
		}
	};

	public GuGuBook getBook() {
		return book;
	}

	public String getBookId() {
		return bookId;
	}

	/**
	 * Only starts the exit animation when visible. Visibility changes once the animation ends.
	 */
	public void hide() {
		if (contentView.getVisibility() == View.VISIBLE) {
			contentView.startAnimation(exitAnim);
		}
	}

	public boolean isAutoCaching() {
		return isAutoCaching;
	}

	public boolean isChapterSyncing() {
		return isChapterSyncing;
	}

	public boolean isOnlyViewCatalog() {
		return mIsOnly;
	}

	public boolean isShow() {
		return contentView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Redraws the catalog list because the auto-caching state can change how rows look.
	 */
	public void setAutoCaching(boolean isAutoCaching) {
		this.isAutoCaching = isAutoCaching;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void setBook(GuGuBook book) {
		this.book = book;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	/**
	 * Copies into this view's own list. The adapter reads that outer field, not the list passed to
	 * it, so later calls only need notifyDataSetChanged.
	 */
	public void setBookmarks(List<Bookmark> bookmarks) {
		this.bookmarks.clear();
		this.bookmarks.addAll(bookmarks);
		if (bookmarkAdapter == null) {
			bookmarkAdapter = new BookmarkEfficientAdapter(context, bookmarks);
			bookmarkListView.setAdapter(bookmarkAdapter);
		} else {
			bookmarkAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The selected chapter must be set before grouping so the group and child to expand can be
	 * worked out. A new adapter is installed on every call.
	 */
	public void setCatalog(Catalog catalog, int selectedChapterIndex) {
		showMainView();

		this.selectedChapterIndex = selectedChapterIndex;
		if (bookName != null && mTitleView != null) {
			mTitleView.setTitle(bookName, 0, 0, false);
		}

		// From here on, chapters refers to the catalog's own list and not to the placeholders from
		// setTotalChapterSize.
		chapters = catalog.getChapters();
		initDataWithPartData(chapters);
		adapter = new ExpandAdapter(context, listCatalogData);
		listView.setAdapter(adapter);
	}

	public void setFeeChapterIndex(String feeChapterIndex) {
		this.mFeeChapterIndex = feeChapterIndex;
	}

	public void setLastDownloadChapterIndex(int lastDownloadChapterIndex) {
		this.lastDownloadChapterIndex = lastDownloadChapterIndex;
	}

	public void setOnReloadListener(GuGuOnReloadListener onReloadListener) {
		this.mOnReloadListener = onReloadListener;
	}

	public void setOnlyViewCatalogFlag(boolean flag) {
		this.mIsOnly = flag;
	}

	public void setSelectedChapter(int selectedChapterIndex) {
		this.selectedChapterIndex = selectedChapterIndex;
	}

	public void show() {
		if (contentView.getVisibility() != View.VISIBLE) {
			contentView.startAnimation(enterAnim);
		}
	}

	@Override
	public void showDownloadErrorView() {
		ToastUtil.showToast("下载失败");
	}

	@Override
	public void hideDownloadingView() {
	}

	@Override
	public void showDownloadingView() {
	}

	/**
	 * Continues a presenter download chain. The next chapter is requested before the current one's
	 * content is encrypted with AESUtil and written to a path built from bookId and the chapter
	 * index. Write failures are only printed. Past the fee boundary the chain stops with a toast
	 * when logged out, and stops silently when the chapter is not ordered.
	 */
	@Override
	public void showDownloadSuccessView(Chapter chapter) {
		lastDownloadChapterIndex = chapter.getIndex();
		// book is non-null here because the presenter path is started only for a book whose source
		// is 1. With feeChapterIndex 20, chapter 19 takes the free branch and chapter 20 takes the
		// paid branch.
		if (chapter.getIndex()+1 > book.getFeeChapterIndex()) {
			if (!SystemInfo.isLogin()) {
				ToastUtil.showToast("免费章节下载完毕");
				return;
			} else if (chapter.isOrder()) {
				String text = context.getString(
						R.string.catalog_downloading_with_args, lastDownloadChapterIndex,
						chapters.size());
				
				downloadImgView.setVisibility(View.VISIBLE);
				downloadImgView.setSelected(true);
				updateChapterState(text);
				downloadChapterPresenter.download(bookId, chapter.getIndex()+1, 1);
				String savePath = String.format(BookDownloadConstants.PATH_BOOK_CHAPTER,
						bookId, chapter.getIndex());
				try {
					BookDownloadHelper.writeDataToFile(savePath, AESUtil.encrypt("AES_KEY_HERE_16B", chapter.getContent()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			String text = context.getString(
					R.string.catalog_downloading_with_args, lastDownloadChapterIndex,
					chapters.size());
			
			downloadImgView.setVisibility(View.VISIBLE);
			downloadImgView.setSelected(true);
			updateChapterState(text);
			downloadChapterPresenter.download(bookId, chapter.getIndex()+1, 1);
			String savePath = String.format(BookDownloadConstants.PATH_BOOK_CHAPTER,
					bookId, chapter.getIndex());
			try {
				BookDownloadHelper.writeDataToFile(savePath, AESUtil.encrypt("AES_KEY_HERE_16B", chapter.getContent()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Rebuilds the placeholder list at once, so this must run before any partial data is placed by
	 * index.
	 */
	public void setTotalChapterSize(int totalChapterSize) {
		this.totalChapterSize = totalChapterSize;
		initParam();
	}

	/**
	 * Completed state: tip in the complete colour and the download icon hidden.
	 */
	protected void updateDownloadComplete() {
		if (downloadTip != null) {
			downloadTip
					.setTextColor(context
							.getResources()
							.getColor(
									R.color.catalog_download_view_state_download_cmpl));
			
			downloadTip
					.setText(R.string.catalog_download_complete);
		}

		downloadImgView.setSelected(true);
		downloadImgView.setVisibility(View.GONE);
	}
	/**
	 * Idle state: follow-chapters prompt in the default colour and an unselected icon.
	 */
	protected void updateDownloadInit() {
		if (downloadTip != null) {
			downloadTip
					.setTextColor(context
							.getResources()
							.getColor(
									R.color.catalog_download_view_state_def));
			
			downloadTip
					.setText(R.string.catalog_download_follow_chapters);
		}

		downloadImgView.setSelected(false);
		downloadImgView.setVisibility(View.VISIBLE);
	}
	/**
	 * Preparing state: shown before the first progress message arrives, with the icon selected.
	 */
	protected void updateDownloadPrepare() {
		if (downloadTip != null) {
			downloadTip
					.setTextColor(context
							.getResources()
							.getColor(
									R.color.catalog_download_view_state_downloading));
			
			downloadTip
					.setText(R.string.catalog_download_prepare);
		}

		downloadImgView.setSelected(true);
		downloadImgView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Run after setCatalog, which works out the group and child to show. It clears isFlipping,
	 * expands only the group holding the reading chapter and selects that child, then restores the
	 * tab and the download bar state.
	 */
	public void updateViewWithData() {
		isFlipping = false;
		if (currentExpandGroupIndex != -1 && currentExpandGroupChildIndex != -1
				&& chapters != null && chapters.size() > 0) {

			listView.expandGroup(currentExpandGroupIndex);
			// totalChapterSize equals chapters.size() after setCatalog, so this gives the same
			// group count that was built.
			int groupCount = totalChapterSize % PER_GROUP_COUNT == 0 ? totalChapterSize
					/ PER_GROUP_COUNT
					: totalChapterSize / PER_GROUP_COUNT + 1;
			for (int i = 0; i < groupCount; i++) {
				if (i != currentExpandGroupIndex) {
					listView.collapseGroup(i);
				}
			}
			listView.setSelectedChild(currentExpandGroupIndex,
					currentExpandGroupChildIndex, true);
		}
		setCurrentSelectedStatus();
		if (isFollowChaptersDownComplete()) {
			updateDownloadComplete();
		} else {
			updateDownloadInit();
		}
	}

	// 目录分组：标题及该组包含的章节
	class GroupViewHolder {
		/**
		 * Range label such as "51—100".
		 */
		String title;
		/**
		 * The chapters of this group, in list order.
		 */
		List<Chapter> catalogChapters;
	}

	/**
	 * Serves the groups built by initDataWithPartData; group and child positions map straight onto
	 * mData and its chapter lists.
	 */
	class ExpandAdapter extends BaseExpandableListAdapter {
		/**
		 * 数据提供者
		 */
		private List<GroupViewHolder> mData;
		/**
		 * Group的Inflater
		 */
		private LayoutInflater mInflater;
		/**
		 * 上下文，Activity
		 */
		private Context mContext;

		/**
		 * Keeps the list reference, so refilling listCatalogData shows up after
		 * notifyDataSetChanged.
		 */
		public ExpandAdapter(Context context, List data) {
			mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mData = data;
		}

		// 作用 : 获得指定索引的子条目数据
		@Override
		public Chapter getChild(int index, int childPosition) {
			return mData.get(index).catalogChapters
					.get(childPosition);
		}

		// 作用 : 获得指定组位置和子条目的id，一般用来确定唯一性。

		@Override
		public long getChildId(int index, int childPosition) {
			// Ids are positions only; hasStableIds returns false to match.
			return childPosition;
		}

		@Override
		public View getChildView(int index, int childPosition, boolean isLastChild,
				View view, ViewGroup parent) {
		
			if (view == null) {
				view = mInflater.inflate(R.layout.bookcatalog_list_item, null);
			}

			// Colour precedence: uncached by default, cached if BookModel finds the chapter
			// stored, and the reading colour last, so it always wins for the reading chapter.
			BookModel bookModel = new BookModel();
			Chapter detail = getChild(index, childPosition);
			final int chapterIndex = detail.getIndex();
			final boolean isCached = bookModel.isChapterCached(detail);
			boolean needIsPay = false;
			if (detail.isOrder()) {
				needIsPay = true;
			}

			// 显示章名字 chapterName
			TextView chapterNameTextView = (TextView) view.findViewById(R.id.chapterName);
			chapterNameTextView.setEllipsize(TextUtils.TruncateAt.END);
			chapterNameTextView.setSingleLine(true);
			chapterNameTextView.setText(detail.getName());

			chapterNameTextView.setTextColor(context.getResources().getColor(
					R.color.catalog_item_state_uncached));

			if (isCached) {
				chapterNameTextView.setTextColor(
						context.getResources().getColor(
								R.color.catalog_item_state_cached));
			}

			if (selectedChapterIndex == chapterIndex) {
				chapterNameTextView.setTextColor(
						context.getResources().getColor(
						R.color.catalog_item_state_reading));
			}

			return view;
		}

		// 作用 : 获取指定组中的子条目数量
		@Override
		public int getChildrenCount(int groupPosition) {
			return mData.get(groupPosition).catalogChapters.size();
		}

		@Override
		public GroupViewHolder getGroup(int groupPosition) {
			return mData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.bookcatalog_list_group_item, null);
			}
			// 初始化Group数据
			TextView title = (TextView) convertView
					.findViewById(R.id.chapterName);
			// This local is the group's expand arrow, not the outer download icon of the same
			// name.
			ImageView downloadImgView = (ImageView) convertView.findViewById(R.id.group_expanded_img);
			if (isExpanded) {
				downloadImgView.setImageResource(R.drawable.catalog_arrow_up);
			} else {
				downloadImgView.setImageResource(R.drawable.catalog_arrow_down);
			}
			title.setText(mData.get(groupPosition).title);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		// 作用 : 控制指定的子条目是否能被选中
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}


	}

	/**
	 * Lists the outer bookmarks field; the list passed to the constructor is not kept.
	 */
	class BookmarkEfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int bookmarkTextSize = 13;
		private int chapterTextColor = 0xFF000000;
		private int volumnTextColor = 0xFF888888;
		
		public BookmarkEfficientAdapter(Context context,
				List<Bookmark> bookmarks) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			int ret = 0;

			ret = bookmarks != null ? bookmarks.size() : 0;

			return ret;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so nothing from an earlier row carries over.
			convertView = mInflater.inflate(R.layout.bookmark_list_item, null);
			if (bookmarks == null) {
				return convertView;
			}
			Bookmark bookmark = null;
			if (bookmarks.size() > 0 && position < bookmarks.size()) {
				bookmark = bookmarks.get(position);
			}
			
			if (bookmark == null) {
				return convertView;
			}

			TextView chapterNameTextView = null;
			chapterNameTextView = (TextView) convertView.findViewById(R.id.chapterName);
			chapterNameTextView.setText(bookmark.chapterName);
			chapterNameTextView.setTextColor(chapterTextColor);
			chapterNameTextView.setEllipsize(TextUtils.TruncateAt.END);
			chapterNameTextView.setSingleLine(true);

			TextView infoTextView = (TextView) convertView.findViewById(R.id.bookmarkInfo);
			if (bookmark.totalCount > 0) {
				// Integer percentage worked out by multiplying first: position 250 of totalCount
				// 1000 shows 25%.
				infoTextView.setText("位置: " + bookmark.position * 100 / bookmark.totalCount + "% ");
			} else {
				// With no total count, the bookmark time is shown here as well as in the date
				// field.
				infoTextView.setText(bookmark.bookmarkTime);
			}
			infoTextView.setTextSize(bookmarkTextSize);
			infoTextView.setEllipsize(TextUtils.TruncateAt.END);
			infoTextView.setSingleLine(true);
			infoTextView.setTextColor(volumnTextColor);

			TextView dateTextView = (TextView) convertView.findViewById(R.id.bookmarkTime);
			dateTextView.setText(bookmark.bookmarkTime);
			dateTextView.setTextSize(bookmarkTextSize);
			dateTextView.setEllipsize(TextUtils.TruncateAt.END);
			dateTextView.setSingleLine(true);
			dateTextView.setTextColor(volumnTextColor);

			return convertView;
		}
	}
	
}
