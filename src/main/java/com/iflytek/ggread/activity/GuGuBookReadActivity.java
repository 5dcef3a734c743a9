/*
 * Runs the book reading screen. It loads a book's details, its catalog and one chapter at a time
 * through BookModel, and shows that chapter's pages in a ViewPager using the nested
 * BookPagerAdapter. Taps, volume keys and local broadcasts from the settings, catalog and player
 * views all lead to nextPage/previousPage or loadChapter. loadChapter allows only one request at a
 * time, guarded by isLoadingChapter, and replaces the loaded chapter with each result. Locked
 * chapters go to login or order-type lookup, and onActivityResult re-enters loadChapter with
 * pendingChapterIndex. Reading position is saved by addToBookShelf on pause, on destroy and every
 * 15 seconds while listening.
 */
package com.iflytek.ggread.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.download.BookDownloadManager;
import com.iflytek.business.content.download.IChapterDownloadListener;
import com.iflytek.business.content.readtext.ReadTextDefine;
import com.iflytek.business.content.readtext.ReadTextPage;
import com.iflytek.business.content.readtext.ReadUtil;
import com.iflytek.business.content.readtext.Sentence;
import com.iflytek.business.errorcorrect.Feedbacker;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.mvp.bean.Bookmark;
import com.iflytek.ggread.mvp.bean.Catalog;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.bean.OrderType;
import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.model.BookmarkModel;
import com.iflytek.ggread.mvp.presenter.OrderTypePresenter;
import com.iflytek.ggread.mvp.view.IOrderTypeView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;
import com.iflytek.ggread.service.ListenBookService;
import com.iflytek.ggread.widget.GuGuBookCatalogView;
import com.iflytek.ggread.widget.GuGuBookPlayerController;
import com.iflytek.ggread.widget.GuGuReadSettingsView;
import com.iflytek.ggread.widget.read.GuGuBatteryView;
import com.iflytek.ggread.widget.read.GuGuBookReadView;
import com.iflytek.ggread.xszssq.R;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.handler.HandleListener;
import com.iflytek.util.log.Logging;
import com.iflytek.util.setting.IflySetting;
import com.iflytek.view.GuGuOnReloadListener;
import com.obvelia.CommonBroadcastReceiver;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

import unnamed.CommonBroadcastListener;
import unnamed.DebugLog;
import unnamed.ReadingDimens;

public class GuGuBookReadActivity extends GuGuBaseActivity implements CommonBroadcastListener, IOrderTypeView, GuGuOnReloadListener {
	
	/**
	 * Sentinel meaning "no pending bookmark offset". loadChapter's success path checks
	 * bookmarkOffset against it and writes it back once an offset has been used.
	 */
	public static final int CONST_BOOKMARK_INIT = -1;
	/** 可用 */
	protected static final int CONST_ENABLE = 0;
	/** 不可用 */
	protected static final int CONST_UNABLE = 1;
	
	/** 日志TAG */
	static final String TAG = GuGuBookReadActivity.class.getSimpleName();
	
	public static final int MENU_INDEX_CHANGE_FONT = 1;
	public static final int MENU_INDEX_CHANGE_BRIGHT = 3;
	
	/** 翻页方式 */
	private static final int FLIP_TYPE_TAP = 1;
	/**
	 * The flip types are bit flags, 1 and 2, and are tested with &. flipType could hold both; the
	 * page listener treats a value with neither bit as scroll mode.
	 */
	private static final int FLIP_TYPE_SCROLL = 1 << 1;
	
	/** 收费状态 **/
	public static int orderState = 0;
    //订购页面显示状态
    public static int showFeePage = 0;
    //订购类型参数
    public static String payType;
    //记录最后已阅读章节id
    public static String mLastReadChapterID;
    //收费章节索引
    public static int readFeeChapterID;
	
	private static final int BACKGROUND_CHANGE_DURATION = 400;// 背景切换时长(ms)
	private static final int DELAY = 10 * 1000;// 延迟时长(ms)
	/**
	 * Number of chapters startAutoCacheChapter asks to cache, starting at pendingChapterIndex and
	 * capped at the book's chapter count.
	 */
	private static final int CACHE_CHAPTERS = 5;// 自动缓存的章节数
	
	/**
	 * The stored "flip_count" wraps through 0..60. needLoadAd fires at 58 and needShowAd at 60, so
	 * the ad request starts two flips before the show threshold.
	 */
	private static final int FLIP_COUNT = 60;// 翻页60次展示广告
	
	/** 广告布局 */
	RelativeLayout adLayout;
	/** 广告视图 */
	NativeExpressAdView adView;
	/** 广告图片 */
	private ImageView adImageView;
	
	/** 不需要翻页 */
	private static final int LOAD_NONE = -1;
	/** 加载上一章 */ 
	private static final int LOAD_PREVIOUS_CHAPTER = 1;
	/** 加载下一章 */
	private static final int LOAD_NEXT_CHAPTER = 0;
	
	/**
	 * onActivityResult reloads pendingChapterIndex when either request code returns RESULT_OK.
	 */
	private static final int REQUEST_CODE_LOGIN = 1;
	private static final int REQUEST_CODE_PURCHASE = 2;
	
	/** 在Tip窗口显示toast */
	protected static final int MSG_TIP_TOAST = 0x27DC;
	/** 更新"催更"按钮的状态 */
	protected static final int MSG_UPDATE_BTN_URGE_BOOK_STATUS = 0x27DD;
	/** 更新"书未完结"界面的"点此反馈"按钮的状态 */
	protected static final int MSG_UPDATE_BOOK_NOT_COMPLETE_STATUS = 0x27DE;
	
	String bookId;
	/**
	 * One-based index of the chapter being requested. In onCreate, 0 means "use the history
	 * record's last chapter", and then falls back to 1. onFailure rolls it back to the displayed
	 * chapter.
	 */
	int pendingChapterIndex = 1;
	/**
	 * Character offset inside the opened chapter at which to land. It comes from the history
	 * record or the catalog and is consumed by the next successful loadChapter.
	 */
	int bookmarkOffset = CONST_BOOKMARK_INIT;
	/** 是否只查看目录 */
	boolean isViewCatalog;
	boolean isListenWhenOpen;
	/**
	 * Direction of the pending chapter load. onResponse reads it to land on the last page when
	 * going back, and resets it to LOAD_NONE afterwards.
	 */
	int loadNextOrPrevious = LOAD_NONE;
	/**
	 * Pager position of the last selected page. onPageSelected compares against it to skip the
	 * bookmark lookup when the position did not change.
	 */
	int lastPageIndex;
	int lastChapterIndex;
	/**
	 * Source code passed unchanged to every BookModel call for this book.
	 */
	int bookSource;
	
	GuGuBook curBook;
	Chapter curChapter;
	/** 已经加载的章节列表 */
	List<Chapter> chapters = new ArrayList<Chapter>();
	
	/** 书的所有书签列表 */
	List<Bookmark> bookmarks;
	/** 当前页的书签列表 */
	private List<Bookmark> pageBookmarks = new ArrayList<Bookmark>();
	
	/**
	 * Rebuilt for every loaded chapter and every font change. Several paths set it to null before
	 * loading; getOffset then returns 0 and setBookmark does nothing until a new adapter exists.
	 */
	GuGuBookReadActivity.BookPagerAdapter adapter;
	ViewPager viewPager;
	
	// 文字设置
	GuGuReadSettingsView settingView;
	/**
	 * Read by initReadingConfigs and unboxed by setTextColor in initView, so onCreate must call
	 * initReadingConfigs first.
	 */
	private Integer topAndBottomColor;
	
	private TextView readProgressTipView;
	private View lightView;// 亮度屏幕
	private ImageView bookmarkView;
	private View contentView;// 阅读内容区域
	TextView chapterNameView;//顶部章节名
	private TextView timeTextView;
	public TextView bottomTextView;
	private GuGuBatteryView batteryView;
	/** 时间 */
	private SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINESE);
	ViewGroup readContentView;// 整个阅读view
	// 目录
	GuGuBookCatalogView bookCatalogView;// 整个目录
	/**
	 * True from a load's onStart until its onFinish. While it is set, loadChapter, previousChapter
	 * and nextChapter ignore new requests.
	 */
	boolean isLoadingChapter;
	/** 播放器 */
	GuGuBookPlayerController bookListenView;
	/** 电池广播 */
	private CommonBroadcastReceiver batteryReceiver;
	private BookModel bookModel;
	private BookmarkModel bookmarkModel;
	private OrderTypePresenter orderTypePresenter;

	/**
	 * Starts in tap mode. In tap mode the touch listener consumes ACTION_DOWN, so page turns come
	 * from tap zones rather than swipes.
	 */
	int flipType = FLIP_TYPE_TAP;
	
	private Button mBtnFeedback;
	/** 反馈view */
	View mPageFeedback;
	/** 反馈提示语 */
	private TextView mTvFeedbackTip;
	/** 点此反馈TextView */
	private TextView mTvClickToFeedback;
	private LinearLayout mBookNotCompleteView;
	
	/**
	 * Created lazily by startListenBook. onDestroy clears its queued message so the periodic save
	 * stops.
	 */
	SaveListenPositionHandler saveListenPositionHandler;
	/** 反馈view进场动画 */
	private Animation feedbackPageEnterAnim;
	/** 反馈view出场动画 */
	private Animation feedbackPageExitAnim;
	
	/**
	 * Runs messages posted by sendUITipMsg on the UI thread. For the two status messages, arg1
	 * equal to CONST_UNABLE closes the feedback page and disables the control, and arg2 equal to 1
	 * also swaps in the thank-you text.
	 */
	HandleListener mUIHandler = new HandleListener() {
		@Override
		public void dispatchMsg(Message msg) {
			switch (msg.what) {
			case MSG_TIP_TOAST:
				String txt = (String) msg.obj;
				ToastUtil.showToast(txt);
				break;
			
			case MSG_UPDATE_BTN_URGE_BOOK_STATUS:
				int status = msg.arg1;
				if (CONST_UNABLE == status) {
					//收起反馈窗口
					hideFeedbackPage();
					updateBtnFeedbackStatus(false, msg.arg2 == 1);
				} else {
					updateBtnFeedbackStatus(true, false);
				}
				break;
			
			case MSG_UPDATE_BOOK_NOT_COMPLETE_STATUS:
				int status2 = msg.arg1;
				if (CONST_UNABLE == status2) {
					//收起反馈窗口
					hideFeedbackPage();
					updateTvFeedbackBtnStatus(false, msg.arg2 == 1);
				} else {
					updateTvFeedbackBtnStatus(true, false);
				}
				break;
			}
		}
	};
	
	/**
	 * 提交催更反馈结果监听
	 */
	IObserver mBookUrgePostObserver = new IObserver() {
		@Override
		public void update(Object obs, Object arg) {
			// The feedback result arrives as a Bundle with an "isSuccess" flag. On success the
			// record is stored so that initFeedbackPage shows the control as already used the next
			// time the book loads.
			Bundle b = (Bundle) arg;
			boolean isSuccess = b.getBoolean("isSuccess");
			if (isSuccess) {
				// 记录反馈记录
				Feedbacker.getInstance(context).setFeedbackRecord(bookId, "feedback_urge_new", CONST_UNABLE);
				//更新为已反馈状态
				sendUITipMsg(MSG_UPDATE_BTN_URGE_BOOK_STATUS, null, CONST_UNABLE, 1);
				//Toast提示提交结果
				sendUITipMsg(MSG_TIP_TOAST, getString(R.string.bookread_feedback_result_ok));
			} else {
				sendUITipMsg(MSG_TIP_TOAST, getString(R.string.bookread_feedback_result_failed));
			}
		}
	};
	
	/**
	 * 书未完结反馈结果监听
	 */
	IObserver mBookNotCmplPostObserver = new IObserver() {
		@Override
		public void update(Object obs, Object arg) {
			// Same flow as the urge observer, but it records and updates the "book not complete"
			// link instead of the urge button.
			Bundle b = (Bundle) arg;
			boolean isSuccess = b.getBoolean("isSuccess");
			if (isSuccess) {
				// 记录反馈记录
				Feedbacker.getInstance(context).setFeedbackRecord(bookId, "feedback_book_not_cmpl", CONST_UNABLE);
				//更新为已反馈状态
				sendUITipMsg(MSG_UPDATE_BOOK_NOT_COMPLETE_STATUS, null, CONST_UNABLE, 1);
				//Toast提示提交结果
				sendUITipMsg(MSG_TIP_TOAST, getString(R.string.bookread_feedback_result_ok));
			} else {
				sendUITipMsg(MSG_TIP_TOAST, getString(R.string.bookread_feedback_result_failed));
			}
		}
	};
	
	/**
	 * 缓存章节监听加载情况
	 */
	IChapterDownloadListener mChapterDownloadListener = new IChapterDownloadListener() {
		// Only start and end matter here. Each one toggles the catalog's auto-caching indicator,
		// and progress events are ignored.
		@Override
		public void onStart() {
			setAutoCacheState(true);
		}
		
		@Override
		public void onSuccess(String bookId) {
			setAutoCacheState(false);
		}
		
		@Override
		public void onError(int errorCode) {
			setAutoCacheState(false);
		}
		
		@Override
		public void onProgress(int totalSize, int offset, int downloadedIndex, int downloadedSize) {
		}
	};
	
	/**
	 * 打开阅读界面
	 * 
	 * @param context
	 * @param bookID
	 * @param chapterIndex
	 * @param isListen
	 * @param source
	 */
	public static void start(Context context, String bookID, int chapterIndex, boolean isListen, int source){
		// The extra keys must match what onCreate reads. "openedChapterID" carries the one-based
		// chapter index. CLEAR_TOP reuses an existing instance of this screen lying further down
		// the task stack.
		Intent intent = new Intent(context.getApplicationContext(), GuGuBookReadActivity.class);
		intent.putExtra("contentID", bookID);
		intent.putExtra("openedChapterID", chapterIndex);
		intent.putExtra("isListen", isListen);
		intent.putExtra("bookSource", source);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	public static void start(Context context, String bookID,
			boolean isListen, int source) {
		// This overload puts no chapter index, so Bundle.getInt returns 0 in onCreate and the
		// chapter comes from the history record, or 1 if there is none.
		Intent intent = new Intent(context.getApplicationContext(),
				GuGuBookReadActivity.class);
		intent.putExtra("contentID", bookID);
		intent.putExtra("isListen", isListen);
		intent.putExtra("bookSource", source);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	/**
	 * 加载广告
	 */
	final void loadAd() {
		
		// A new listener is set on each call. The ad layout stays hidden until onAdLoaded reports
		// a filled ad.
		AdRequest adRequest = new AdRequest.Builder().build();// 创建广告请求
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adLayout.setVisibility(View.VISIBLE);
			}
		});
		adView.loadAd(adRequest);// 加载广告.
		
	}
	
	/**
	 * 是否需要加载广告
	 * 
	 * @return
	 */
	final boolean needLoadAd() {
		// True only when the stored counter is exactly 58 and the player is hidden. onPageSelected
		// calls loadAd then.
		int setting = IflySetting.getInstance().getSetting("flip_count");
		boolean needLoadAd = (setting == FLIP_COUNT - 2) && (!isBookListenViewShow());
		return needLoadAd;
	}
	
	/**
	 * 是否需要划出广告
	 * 
	 * @return
	 */
	final boolean needShowAd() {
		// Same check as needLoadAd, but at the full count of 60.
		int setting = IflySetting.getInstance().getSetting("flip_count");
		boolean needShowAd = (setting == FLIP_COUNT) && (!isBookListenViewShow());
		return needShowAd;
	}
	
	/**
	 * 记录翻页次数
	 */
	final void recordFlipCount() {
		//不是听书状态才记录
		if (!isBookListenViewShow()) {
			// The counter is incremented and wrapped modulo 61. For example, 60 + 1 = 61 becomes
			// 0, and 57 becomes 58, which triggers needLoadAd.
			int flipCount = IflySetting.getInstance().getSetting("flip_count") + 1;
			
			flipCount = flipCount % (FLIP_COUNT + 1);// 取余数，计数范围0~60
			Logging.d(TAG, "Flip Count:" + flipCount);
			IflySetting.getInstance().setSetting("flip_count", flipCount);
		}
	}
	
	/**
	 * 设置自动夜间模式
	 * <p>根据系统时间判断当前是否属于晚上
	 * 
	 * @return 背景类型
	 */
	private int doAutoNightMode() {
		// Works with the stored background type minus one, forces 4 at night and turns a stored 4
		// into 2 by day. It passes the adjusted value plus one to changeBackgroundImage and
		// returns the same value.
		int nightMode = SystemInfo.readingConfigs.nBackImgType - 1;
		
		Calendar calendar = new GregorianCalendar();
		String is24Hours = Settings.System.getString(getContentResolver(),
				Settings.System.TIME_12_24);
		if (is24Hours != null && is24Hours.equals("24")) {
			//24小时制设置公式
			int hour24 = calendar.get(Calendar.HOUR_OF_DAY);
			DebugLog.d("24小时制");
			DebugLog.d("当前时间: " + hour24);
			// Night is 19:00 to 06:59. For example, at 20:00 nightMode becomes 4 and the method
			// returns 5. At 10:00 with a stored type of 5, it becomes 2 and returns 3.
			if (hour24 >= 19 || hour24 < 7) {
				nightMode = 4;// 4-夜间
			} else {
				if (nightMode == 4) {
					nightMode = 2;// 2-日间
				}
			}
		} else {
			//12小时制
			Calendar now = Calendar.getInstance();
			// The hour comes from calendar, while AM/PM comes from a second instance, now, read a
			// moment later.
			int hour12 = calendar.get(Calendar.HOUR);
			DebugLog.d("12小时制");
			DebugLog.d("当前时间: " + hour12);
			if (now.get(Calendar.AM_PM) == Calendar.AM) {// 上午.
				DebugLog.d("上午");
				if (hour12 < 7) {
					nightMode = 4;// 4-夜间
				} else {
					if (nightMode == 4) {
						nightMode = 2;// 2-日间
					}
				}
				
			} else {// 下午.
				DebugLog.d("下午");
				if (hour12 >= 7) {
					nightMode = 4;// 4-夜间
				} else {
					if (nightMode == 4) {
						nightMode = 2;// 2-日间
					}
				}
			}
		}
		
		changeBackgroundImage(nightMode + 1);
		return ++nightMode;
	}
	
	/**
	 * 跳转到下一页面
	 */
	final void nextPage() {
		// Moves within the current chapter without animation. From the chapter's last page it
		// hands over to nextChapter, which may load the next chapter or react to the end of the
		// book.
		if (null != viewPager && null != viewPager.getAdapter()) {
			if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
			} else {
				nextChapter();
			}
		}
	}
	
	/**
	 * 跳到当前页的上一页
	 */
	final void previousPage() {
		// From page 0 it hands over to previousChapter, which shows a toast on the book's first
		// page instead of loading.
		if (null != curChapter) {
			if (viewPager.getCurrentItem() > 0) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, false);
			} else {
				previousChapter();
			}
		}
	}
	
	/* 加载失败时，点击重新请求章节数据 */
	@Override
	public void onClickReload() {
		loadChapter(pendingChapterIndex);
	}
	
	/**
	 * 是否是第一页
	 * 
	 * @return
	 */
	private boolean isFirstPage() {
		// Chapter indices start at 1, so page 0 of chapter 1 counts as the first page. With no
		// chapter loaded, it also counts as first.
		return curChapter == null || (viewPager.getCurrentItem() == 0 && curChapter.getIndex() <= 1);
	}
	
	/**
	 * 是否是全书最后一页
	 * 
	 * @return
	 */
	private boolean isLastPage() {
		// Chapter indices run from 1 to getChapterListSize(). The book ends on the last pager page
		// of the chapter whose index equals that size.
		return curChapter == null || curBook == null || (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && curChapter
				.getIndex() == curBook.getChapterListSize());
	}
	
	/**
	 * 向前滚动
	 */
	final void previousChapter() {
		Logging.d(TAG, "previousChapter()");
		// Acts only on page 0 and when no load is running. LOAD_PREVIOUS_CHAPTER makes onResponse
		// land on the new chapter's last page.
		if (viewPager.getCurrentItem() == 0 && !isLoadingChapter) {
			if (!isFirstPage()) {
				loadNextOrPrevious = LOAD_PREVIOUS_CHAPTER;
				pendingChapterIndex = curChapter.getIndex() - 1;
				if (!isChapterLoaded(pendingChapterIndex)) {
					loadChapter(pendingChapterIndex);
				}
			} else {
				ToastUtil.showToast(R.string.first_page);
			}
		}
	}
	
	/**
	 * 向后滚动
	 */
	final void nextChapter() {
		Logging.d(TAG, "nextChapter()");
		// At the end of the book: while listening, it sends the stop broadcast, which this
		// activity's receiver handles by restoring the reading view. Otherwise it slides in the
		// feedback page.
		if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isLoadingChapter) {
			if (!isLastPage()) {
				loadNextOrPrevious = LOAD_NEXT_CHAPTER;
				pendingChapterIndex = curChapter.getIndex() + 1;
				if (!isChapterLoaded(pendingChapterIndex)) {
					loadChapter(pendingChapterIndex);
				}
			} else {
				// 听书到全书末尾时停止听书
				if (isBookListenViewShow()) {
					ToastUtil.showToast(R.string.setting_speak_txt_exit);
					Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_STOP");
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				} else {
					showFeedbackPage();
				}
			}
		}
	}
	
	/**
	 * 显示反馈窗口
	 */
	private void showFeedbackPage() {
		// The animation and its listener are built once. The page becomes VISIBLE only when the
		// enter animation ends.
		if (feedbackPageEnterAnim == null) {
			feedbackPageEnterAnim = AnimationUtils.loadAnimation(context, R.anim.book_reading_feedback_enter);
			feedbackPageEnterAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					mPageFeedback.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
		}
		mPageFeedback.clearAnimation();//防止强点"下一章"情况
		mPageFeedback.startAnimation(feedbackPageEnterAnim);
	}
	
	/**
	 * 隐藏反馈窗口
	 */
	final void hideFeedbackPage() {
		// Called from Back, and from mUIHandler after a successful feedback post. The page is set
		// to GONE when the exit animation ends.
		if (feedbackPageExitAnim == null) {
			feedbackPageExitAnim = AnimationUtils.loadAnimation(context, R.anim.book_reading_feedback_exit);
			feedbackPageExitAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					mPageFeedback.setVisibility(View.GONE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
		}
		mPageFeedback.startAnimation(feedbackPageExitAnim);
	}
	
	/**
	 * 当加载一个章节
	 * 
	 * @param chapterIndex
	 */
	final void loadChapter(int chapterIndex) {
		if (!isLoadingChapter) {
			// Only one load runs at a time. isLoadingChapter is set in onStart and cleared in
			// onFinish, which follows both onResponse and onFailure.
			bookModel.loadBookChapter(bookId, chapterIndex, bookSource,
					new RequestJSONCallback<Chapter>() {
						
						@Override
						public void onResponse(Chapter chapter) {
							// A result can arrive after the activity is destroyed. It is dropped
							// then, so no view is touched.
							if (isDestroyed()) {
								return;
							}
							if (null != chapter) {
								// For an unordered chapter it returns without changing curChapter.
								// pendingChapterIndex still names the locked chapter, so the
								// reload after a login or purchase result asks for it again. Not
								// logged in leads to login; logged in leads to getOrderTypeList,
								// then showOrderType, then the purchase screen.
								if (!chapter.isOrder()) {
									if (!SystemInfo.isLogin()) {
										GuGuLoginActivity.startForResult(GuGuBookReadActivity.this, REQUEST_CODE_LOGIN);
										ToastUtil.showToast(R.string.catalog_login_first);
									} else {
										getOrderTypeList(chapter);
									}
									return;
								}
								// The chapters list is replaced by each result, not appended to.
								curChapter = chapter;
								chapters.clear();
								chapters.add(chapter);
								chapterNameView.setText(curChapter.getName());
								
								// Each chapter gets a new adapter, which builds all of its page
								// views at once. setAdapter resets the pager to position 0 before
								// goToPage picks the landing page.
								adapter = new GuGuBookReadActivity.BookPagerAdapter(
										GuGuBookReadActivity.this,
										curChapter.getPages());
								viewPager.setAdapter(adapter);
								// The landing page is chosen here. Going back lands on the last
								// page, clamped to 0 for a chapter with no pages. A pending
								// bookmark lands on the page holding that offset and is then
								// cleared. Otherwise it lands on page 0.
								if (loadNextOrPrevious == LOAD_PREVIOUS_CHAPTER) {
									//上一章时跳到最后一页
									int pageIndex = curChapter.getPages().size() - 1;
									if (pageIndex < 0) {
										pageIndex = 0;
									}
									adapter.goToPage(curChapter.getIndex(), pageIndex);
								} else if (bookmarkOffset != CONST_BOOKMARK_INIT) {
									//带书签处理
									adapter.goToPage(curChapter.getIndex(),
											getPageIndexByOffset(curChapter, bookmarkOffset));
									bookmarkOffset = CONST_BOOKMARK_INIT;
								} else {
									adapter.goToPage(curChapter.getIndex(), 0);
								}
								// Resetting the direction here means a later catalog or bookmark
								// load does not inherit it. Progress and the bookmark icon are
								// then recomputed for the landing page.
								loadNextOrPrevious = LOAD_NONE;
								setProgress();
								setBookmark();
								
								// The player and GuGuApp are given the same new chapter object
								// that is now displayed.
								bookListenView.setChapter(curChapter);
								//保持一个章节缓存，用于听书横竖屏切换
								GuGuApp.setChapter(curChapter);
							}
						}
						
						@Override
						public void onStart() {
							// The spinner goes in the catalog when only the catalog is being
							// viewed, otherwise in the reading area. onFinish hides whichever
							// hideLoadingOrderTypeView chooses.
							isLoadingChapter = true;
							if (isViewCatalog) {
								bookCatalogView.showLoadingView();
							} else {
								showLoadingView();
							}
						}
						
						@Override
						public void onFinish() {
							isLoadingChapter = false;
							// Runs after every result. A failed or unordered chapter leaves the
							// current chapter and adapter as they were.
							hideLoadingOrderTypeView();
						}
						
						/**
						 * 章节打开失败，回退章节索引
						 */
						@Override
						public void onFailure(GuGuException error) {
							// After the rollback, onClickReload retries the chapter still on
							// screen. When nothing has been displayed yet, pendingChapterIndex
							// keeps the failed index, so a reload retries it.
							if (isViewCatalog) {
								bookCatalogView.showErrorView();
							} else {
								showErrorView();
							}
							// 回退
							if (null != curChapter) {
								pendingChapterIndex = curChapter.getIndex();
							}
							if (null != error) {
								ToastUtil.showToast(error.getMessage());
							}
						}
					});
		}
	}
	
	/**
	 * 加载书籍的信息详情
	 * 
	 * @param bookID
	 * @param source
	 */
	final void loadBookInfo(final String bookID, int source) {
		//获取书籍的详细信息
		bookModel.loadBookInfo(bookID, source, new RequestJSONCallback<GuGuBook>() {
			
			@Override
			public void onStart() {
				showProgress();
			}
			
			@Override
			public void onFinish() {
				hideProgress();
			}
			
			@Override
			public void onResponse(GuGuBook bookItem) {
				if (isDestroyed()) {
					return;
				}
				if (null != bookItem) {
					// The server object replaces curBook, but the locally stored contentID,
					// chapter index and bookmark offset are copied over so the reading position
					// from history survives.
					if (null != curBook) {
						String contentID = curBook.getContentID();
						int chapterIndex = curBook.getChapterIndex();
						int bookmarkOffset = curBook.getBookmarkOffset();
						curBook = bookItem;
						curBook.setContentID(contentID);
						curBook.setChapterIndex(chapterIndex);
						curBook.setBookmarkOffset(bookmarkOffset);
					} else {
						curBook = bookItem;
						curBook.setContentID(bookID);
					}
					//反馈tip根据书籍信息初始化
					initFeedbackPage();
					
					if (null != bookCatalogView) {
						bookCatalogView.setBook(curBook);
					}
					//详情请求成功后，获取到总时长，更新下显示
					if (null != bookListenView && bookListenView.getBook() != null) {
						// Only the publish file of the player's book is updated, then updateTiming
						// runs so the player shows the total duration from the new details.
						bookListenView.getBook().setPublishFile(bookItem.getPublishFile());
						bookListenView.updateTiming();
					}
				} else {
					ToastUtil.showToast(R.string.bookshelf_net_fault);
				}
			}
			
			@Override
			public void onFailure(GuGuException error) {
				//如果服务器请求不到信息，则不显示反馈界面
				mBookNotCompleteView.setVisibility(View.GONE);
				mBtnFeedback.setVisibility(View.GONE);
			}
		});
	}
	
	final void loadCatalog(String bookID, int source) {
		// Also called by the catalog view's reload listener set in initView, which retries with
		// the same book and source.
		bookModel.loadBookCatalog(context, bookID, source, new RequestJSONCallback<Catalog>() {
			
			@Override
			public void onResponse(Catalog catalog) {
				// The catalog is stored only when curBook exists, but the catalog view is
				// refreshed either way; pendingChapterIndex tells it which chapter to mark. A
				// response after destruction is dropped.
				if (bookCatalogView != null && !isDestroyed()) {
					if (null != curBook) {
						curBook.setCatalogList(catalog.getChapters());
					}
					bookCatalogView.setCatalog(catalog, pendingChapterIndex);
					bookCatalogView.updateViewWithData();
				}
			}
			
			@Override
			public void onStart() {
				// onStart and onFinish use bookCatalogView directly. It is created in initView,
				// which runs before any loadCatalog call.
				bookCatalogView.showLoadingView();
			}
			
			@Override
			public void onFinish() {
				bookCatalogView.hideLoadingView();
			}
			
			@Override
			public void onFailure(GuGuException error) {
				bookCatalogView.showErrorView();
			}
		});
	}
	
	/**
	 * 显示当前时间，每分钟刷新一次
	 */
	final void setCurrentTime() {
		// Each call schedules a new TimeUpdateHandler that calls this method again in 60 seconds,
		// forming a self-renewing minute clock. The handler holds the activity through a
		// WeakReference, so once the activity is collected the chain ends.
		Calendar calendar = Calendar.getInstance();
		timeTextView.setText(format.format(calendar.getTime()));
		new TimeUpdateHandler(this).sendEmptyMessageDelayed(0, 1 * 60L * 1000);
	}
	
	/**
	 * 将显示的进度更改为当前章节的阅读进度（包括设置界面和底部）
	 */
	final void setProgress() {
		// Progress is the current offset as an integer percentage of the chapter's text. For
		// example, offset 1501 of 3000 characters gives 50. Chapters with no pages are skipped.
		if (null != curChapter && curChapter.getPages().size() != 0) {
			int totalCount = curChapter.totalTextCount();
			int offset = getOffset();
			int progress = (int) (offset * 100f / totalCount);// 转浮点
			settingView.setChapterProgress(progress);
			bottomTextView.setText(progress + "%");
		}
	}
	
	/**
	 * 根据章节内的字数偏移计算所在的页码
	 * 
	 * @param chapter
	 * @param offset
	 */
	final int getPageIndexByOffset(Chapter chapter, int offset) {
		// Walks the pages, adding up their text counts, and stops at the first page where the
		// running total reaches the offset. For pages of 400, 400 and 400 and offset 500, that is
		// page 1. An offset beyond the total returns 0.
		int count = 0;
		int pageIndex = 0;
		for (int j = 0; j < chapter.getPages().size(); j++) {
			ReadTextPage p = chapter.getPages().get(j);
			count += p.totalTextCount();
			if (count >= offset) {
				pageIndex = p.getIndex();
				break;
			}
		}
		
		return pageIndex;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here. resetParam clears the static order state, initReadingConfigs sets
		// the color and view size that initView uses, and initView creates bookCatalogView, which
		// the rest of onCreate uses.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gugu_activity_book_read);
		readContentView = (ViewGroup) findViewById(R.id.root);
		bookModel = new BookModel();
		bookmarkModel = new BookmarkModel();
		orderTypePresenter = new OrderTypePresenter(this);
		setOnReloadListener(this);
		
		resetParam(false);
		//初始化阅读配置参数
		initReadingConfigs();
		//初始化视图
		initView();
		
		//接收参数
		if (savedInstanceState == null) {
			// Both start overloads always put these extras, so getExtras is expected to be
			// non-null here.
			Bundle bundle = getIntent().getExtras();
			isViewCatalog = bundle.getBoolean("ISVIEW_CATALOG");
			bookId = bundle.getString("contentID");
			//打开的章节序号
			pendingChapterIndex = bundle.getInt("openedChapterID");
			//是否是听书打开
			isListenWhenOpen = bundle.getBoolean("isListen");
			//书源
			bookSource = bundle.getInt("bookSource");
		} else {
			// Saved state does not hold the chapter. A pendingChapterIndex of 0 makes the code
			// below take the chapter from the history record.
			bookId = savedInstanceState.getString("bookId");
			isListenWhenOpen = savedInstanceState.getBoolean("isListenWhenOpen");
			isViewCatalog = savedInstanceState.getBoolean("isViewCatalog");
			bookSource = savedInstanceState.getInt("bookSource");
			pendingChapterIndex = 0;
		}
		// Returns the history record for the book, or null when it has never been saved. The null
		// checks below handle that case.
		curBook = HistoryBookManager.getIntance().getBookById(bookId);// 获取本地记录的数据
		
		bookCatalogView.setBook(curBook);
		
		if (isViewCatalog) {
			contentView.setVisibility(View.GONE);// 隐藏阅读内容
			bookCatalogView.setOnlyViewCatalogFlag(true);// 只查看目录
			showCatalogView(true);// 显示目录
		}
		
		if (null != curBook) {
			// 0 means no chapter was requested, so the last-read chapter from history is used. The
			// stored bookmark offset is taken either way.
			if (pendingChapterIndex == 0) {// 使用上次读到的章节index
				pendingChapterIndex = curBook.getChapterIndex();
			}
			bookmarkOffset = curBook.getBookmarkOffset();
			if (bookCatalogView != null) {
				bookCatalogView.setBookName(curBook.getContentName());
				bookCatalogView.setTotalChapterSize(curBook.getChapterListSize());
				bookCatalogView.setFeeChapterIndex(String.valueOf(curBook.getFeeChapterIndex()));
			}
		}
		// Final fallback for a book without history and without a requested chapter.
		if (pendingChapterIndex == 0) {
			pendingChapterIndex = 1;
		}
		
		bookCatalogView.setBookId(bookId);// 设置书籍的bookid
		// 阅读界面，保持屏幕常亮
		if (!isViewCatalog) {
			keepScreenON();
		}
		
		/* 设置书签列表 **/
		setBookmarkList();
		
		/* 设置界面 **/
		settingView = new GuGuReadSettingsView(this);
		
		//听书打开时显示播放器
		if (this.isListenWhenOpen) {
			// When opened for listening, the player bar is shown at once with the history record,
			// before the book details arrive.
			bookListenView.setBook(curBook);
			bookListenView.show(true);
		}
		
		// The details and catalog requests always run. The chapter is loaded only for reading,
		// because in catalog-only mode enterReadingPageFromCatalog or openPendChapter loads it
		// later.
		loadBookInfo(bookId, bookSource);// 获取书籍的详细信息;
		
		if (!isViewCatalog) {
			loadChapter(pendingChapterIndex);// 获取本地或者网络的书籍数据，并显示
		}
		// 获取书籍的目录
		loadCatalog(bookId, bookSource);
	}
	
	/**
	 * Binds the views, hands the header, footer and battery views to the shared reading configs,
	 * and starts the minute clock and battery receiver. It also wires pager listeners and tap
	 * zones, registers local broadcasts, adds the hidden catalog, and forwards touches on the ad
	 * area to the pager.
	 */
	private void initView() {
		//初始化视图
		contentView = findViewById(R.id.contentView);
		chapterNameView = (TextView) findViewById(R.id.chapterName);
		timeTextView = (TextView) findViewById(R.id.timeText);
		bottomTextView = (TextView) findViewById(R.id.bottomText);
		batteryView = (GuGuBatteryView) findViewById(R.id.batteryView);
		SystemInfo.readingConfigs.setChapterNameTextView(chapterNameView);
		SystemInfo.readingConfigs.setTimeTextView(timeTextView);
		SystemInfo.readingConfigs.setBottomTextView(bottomTextView);
		SystemInfo.readingConfigs.setBatteryView(batteryView);
		mPageFeedback = findViewById(R.id.feedback_view);
		mPageFeedback.setBackgroundResource(SystemInfo.readingConfigs.getBackImage());
		mPageFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//拦截反馈窗口的点击，防误触
			}
		});
		mBookNotCompleteView = (LinearLayout) mPageFeedback.findViewById(R.id.book_not_cmpl_view);
		mTvFeedbackTip = (TextView) mPageFeedback.findViewById(R.id.tv_feedback_tip);
		mTvClickToFeedback = (TextView) mPageFeedback.findViewById(R.id.tv_feedback_btn);
		mBtnFeedback = (Button) mPageFeedback.findViewById(R.id.bookread_btn_feedback);
		chapterNameView.setTextColor(topAndBottomColor);
		bottomTextView.setTextColor(topAndBottomColor);
		timeTextView.setTextColor(topAndBottomColor);
		setCurrentTime();
		// 监听电池
		batteryReceiver = new CommonBroadcastReceiver(this, this, Intent.ACTION_BATTERY_CHANGED);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		//翻页监听
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// Flips are counted here only when the scroll bit is set, or when neither bit is
				// set. In tap mode they are counted in the touch listener instead, so no flip is
				// counted twice.
				boolean flip_tap = (flipType & FLIP_TYPE_TAP) != 0;
				boolean flip_slid = (flipType & FLIP_TYPE_SCROLL) != 0;
				if (!flip_tap && !flip_slid) {
					flip_slid = true;
				}
				if (flip_slid) {
					recordFlipCount();
				}
				// The ad request only starts when ads are enabled and the counter is at 58.
				if (IflytekConfigs.showAds() && needLoadAd()) {
					loadAd();
				}
				
				// curChapter is taken from the selected page's chapter index, looked up in
				// chapters. The bookmark lookup is skipped when the pager position did not change.
				ReadTextPage curPage = adapter == null ? null : adapter.getCurrentPage();
				if (null != curPage) {
					Chapter chapter = getChapterByPosition(position);
					if (null != chapter) {
						curChapter = chapter;
						chapterNameView.setText(curChapter.getName());
					}
					setProgress();
					if (lastPageIndex != position) {
						//更新书签状态
						setBookmark();
					}
					
					//将最后一次阅读的 index 记录一下
					lastPageIndex = position;
					lastChapterIndex = curPage.getChapterIndex();
				}
			}
		});
		//点击翻页，点击屏幕中央展示设置界面
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				// In tap mode ACTION_DOWN is consumed, so the pager never sees a drag and swiping
				// does nothing. Otherwise it returns false and the pager handles the gesture.
				boolean flip_tap = (flipType & FLIP_TYPE_TAP) != 0;
				if (flip_tap && event.getAction() == MotionEvent.ACTION_DOWN) {
					recordFlipCount();
					processTapPoint(view, event.getX(), event.getY());
					return true;
				}
				return false;//防止手势冲突
			}
			
			/**
			 * 根据点击区域翻页或显示设置界面
			 */
			private void processTapPoint(View view, float x, float y) {
				// The view is split into thirds. For a width of 900, x < 300 goes back and x >=
				// 600 goes forward. In the middle column the top third goes back, the middle third
				// opens settings and the bottom third goes forward.
				int width = view.getWidth();
				int height = view.getHeight();
				if (x < width / 3) {
					previousPage();
				} else if (x < width * 2 / 3) {
					if (y < height / 3) {
						previousPage();
					} else if (y < height * 2 / 3) {
						showSettingView(true);
					} else {
						nextPage();
					}
				} else {
					nextPage();
				}
			}
		});
		
		lightView = findViewById(R.id.light_view);
		// nLight is shifted into the alpha byte of black. For example, 128 gives 0x80000000, a
		// half-transparent black overlay over the page.
		int alpha = SystemInfo.readingConfigs.nLight << 24;
		lightView.setBackgroundColor(alpha);
		readContentView.setBackgroundResource(SystemInfo.readingConfigs.getBackImage());
		
		bookmarkView = (ImageView) findViewById(R.id.bookmarkImgView);
		bookmarkView.setVisibility(View.GONE);// 设置为不可见.
		readProgressTipView = (TextView) findViewById(R.id.change_read_progress_tip_view);
		
		// 监听一系列改变
		registerReceivers();
		//添加目录
		bookCatalogView = new GuGuBookCatalogView(this);
		// The catalog lives inside the root layout, hidden, and is shown and hidden by
		// showCatalogView.
		readContentView.addView(bookCatalogView.contentView);
		bookCatalogView.contentView.setVisibility(View.GONE);
		bookCatalogView.setOnReloadListener(new GuGuOnReloadListener() {
			@Override
			public void onClickReload() {
				loadCatalog(bookId, bookSource);
			}
		});
		
		//添加播放器界面管理器
		bookListenView = (GuGuBookPlayerController) findViewById(R.id.book_player_controller);
		// 广告布局
		adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
		adImageView = (ImageView) findViewById(R.id.ad_imageView);
		// Touches on the ad area are passed to the pager and always consumed, so swipes over the
		// ad still turn pages.
		adLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (GuGuBookReadActivity.this.viewPager != null) {
					GuGuBookReadActivity.this.viewPager.onTouchEvent(event);
				}
				return true;
			}
		});
		adImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (GuGuBookReadActivity.this.viewPager != null) {
					GuGuBookReadActivity.this.viewPager.onTouchEvent(event);
				}
				return true;
			}
		});
		// 广告视图
		adView = (NativeExpressAdView) findViewById(R.id.adView);
	}
	
	/**
	 * 判断当前章节是否是打开的章节
	 * 
	 * @param chapterIndex
	 * @return
	 */
	private boolean isChapterOpened(int chapterIndex) {
		// True only when a chapter is displayed and its index matches. openPendChapter uses this
		// to skip reloading.
		return curChapter != null && chapterIndex == curChapter.getIndex();
	}
	
	/**
	 * 判断是否是已经加载过的章节
	 * 
	 * @param chapterIndex
	 * @return
	 */
	private boolean isChapterLoaded(int chapterIndex) {
		// chapters holds only the last loaded chapter, so this compares against the displayed
		// chapter.
		for (Chapter chapter : chapters) {
			if (chapter.getIndex() == chapterIndex) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 监听系统电量变化
	 */
	@Override
	public void onReceiveBroadcast(CommonBroadcastReceiver broadcastReceiver, Intent intent) {
		// The battery fill is level/scale times the inner width, which is the layout width minus 4
		// on each side. For a width of 40, the inner width is 32, and level 50 of 100 gives 16.
		int level = intent.getIntExtra("level", 0);
		int scale = intent.getIntExtra("scale", 100);
		// 电池容纳的长度
		if (null != batteryView) {
			int containerWidth = batteryView.getLayoutParams().width - 4 - 4;
			Integer levelWidth = (level * containerWidth) / scale;
			batteryView.setLevel(levelWidth);
		}
	}
	
	private void registerReceivers() {
		//注册听书和阅读相关的广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_START");
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_PAUSE");
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_RESUME");
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_STOP");
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_HOST");
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SPEED");
		filter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_SHOW_SETTINGS");
		filter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_HIDE_SETTINGS");
		filter.addAction("com.iflytek.ggread.ACTION_CHANGE_READ_BACKGROUND");
		filter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_START_CHANGE_PROGRESS");
		filter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_STOP_CHANGE_PROGRESS");
		filter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_PROGRESS_CHANGED");
		filter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_PREV_CHAPTER");
		filter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_NEXT_CHAPTER");
		filter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_ADD_BOOKMARK");
		filter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_DELETE_BOOKMARK");
		filter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_SHOW_CATALOG");
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_PROGRESS");
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SENTENCE");
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER");
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER_RESUME");
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_FAILED_AFTER_TRY_MANY_TIMES");
		filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_NEXT_CHAPTER");
		filter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_ERROR_FEEDBACK");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each branch maps one local action to one UI or playback step.
			if (intent.getAction().equals("com.iflytek.ggread.ACTION_LISTEN_BOOK_START")) {
				// 开始听书
				boolean showPlayer = intent.getBooleanExtra("showPlayer", true);
				startAutoCacheChapter();
				if (showPlayer) {
					bookListenView.show(true);
				}
			} else if (intent.getAction().equals("com.iflytek.ggread.ACTION_LISTEN_BOOK_PAUSE")) {
				bookListenView.pauseBook();
				setAutoCacheState(false);
			} else if (intent.getAction().equals("com.iflytek.ggread.ACTION_LISTEN_BOOK_RESUME")) {
				bookListenView.resumeBook();
				startAutoCacheChapter();
			} else if (intent.getAction().equals("com.iflytek.ggread.ACTION_LISTEN_BOOK_STOP")) {
				// Stopping restores everything startListenBook changed: the reading view,
				// keep-screen-on, full screen and the background.
				findViewById(R.id.book_read_view).setVisibility(View.VISIBLE);
				bookListenView.pauseBook();
				bookListenView.setBook(null);
				bookListenView.show(false);
				setAutoCacheState(false);
				
				//恢复阅读界面
				keepScreenON();
				SystemInfo.changeFullScreenState(GuGuBookReadActivity.this, true);
				readContentView.setBackgroundResource(SystemInfo.readingConfigs.getBackImage());
			} else if (intent.getAction().equals("com.iflytek.ggread.ACTION_READ_BOOK_SHOW_SETTINGS")) {
				showSettingView(true);
			} else if (intent.getAction().equals("com.iflytek.ggread.ACTION_READ_BOOK_HIDE_SETTINGS")) {
				showSettingView(false);
			} else if (intent.getAction().equals("com.iflytek.ggread.ACTION_CHANGE_READ_BACKGROUND")) {
				// Defaults to type 2 when the extra is missing. The type is stored before
				// changeBackgroundImage reads it back from the configs.
				int imgColor = intent.getIntExtra("image", 2);
				SystemInfo.readingConfigs.setBackImage(imgColor);
				changeBackgroundImage(imgColor);
			} else if (intent.getAction().equals("com.iflytek.ggread.ACTION_READ_BOOK_START_CHANGE_PROGRESS")) {
				showSettingView(false);
				showChangeReadProgressTipView(intent.getIntExtra("progress", 0));
			} else if (intent.getAction().equals("com.iflytek.ggread.ACTION_READ_BOOK_STOP_CHANGE_PROGRESS")) {
				showSettingView(true);
				hideChangeReadProgressTipView();
			} else if (intent.getAction().equals("com.iflytek.ggread.ACTION_READ_BOOK_PROGRESS_CHANGED")) {
				updateReadProgress(intent.getIntExtra("progress", 0));
			} else if (intent.getAction().equals("com.iflytek.ggread.ACTION_READ_BOOK_PREV_CHAPTER")) {
				// Previous and next from the settings bar reload directly without the pager
				// checks. showSettingView enables these buttons only when a neighbouring chapter
				// exists.
				adapter = null;
				bookmarkOffset = CONST_BOOKMARK_INIT;
				pendingChapterIndex = curChapter.getIndex() - 1;
				loadChapter(pendingChapterIndex);
			} else if (intent.getAction().equals("com.iflytek.ggread.ACTION_READ_BOOK_NEXT_CHAPTER")) {
				adapter = null;
				bookmarkOffset = CONST_BOOKMARK_INIT;
				pendingChapterIndex = curChapter.getIndex() + 1;
				loadChapter(pendingChapterIndex);
			} else if (intent.getAction().equals("com.iflytek.ggread.ACTION_READ_BOOK_DELETE_BOOKMARK")) {
				deleteBookmark();
			} else if (intent.getAction().equals("com.iflytek.ggread.ACTION_READ_BOOK_ADD_BOOKMARK")) {
				addBookmark();
			} else if (intent.getAction().equals("com.iflytek.ggread.ACTION_READ_BOOK_SHOW_CATALOG")) {
				showCatalogView(true);
			} else if (intent.getAction().equals("com.iflytek.ggread.ACTION_LISTEN_BOOK_PROGRESS")) {
				int percentage = intent.getIntExtra("percentage", 0);
				bookListenView.setProgress(percentage);
				bookListenView.setCurrentPlayText(intent.getStringExtra("currentPlaying"));
			} else if (intent.getAction().equals("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SENTENCE")) {
				Sentence sentence = (Sentence) intent.getSerializableExtra("sentence");
				//记录当前朗读的句子
				bookListenView.setCurrentSentence(sentence);
			} else if (intent.getAction().equals("com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER")) {
				int progressPer = intent.getIntExtra("progress", 0);
				bookListenView.setBufferProgress(progressPer);
			} else if (intent.getAction().equals("com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER_RESUME")) {
				// -1 is passed to the player when buffering has resumed.
				bookListenView.setBufferProgress(-1);
			} else if (intent.getAction().equals("com.iflytek.ggread.ACTION_LISTEN_BOOK_FAILED_AFTER_TRY_MANY_TIMES")) {
				bookListenView.onError();
			} else if (intent.getAction().equals("com.iflytek.ggread.ACTION_LISTEN_BOOK_NEXT_CHAPTER")) {
				// The player's request for the next chapter goes through nextChapter, so at the
				// end of the book listening stops.
				nextChapter();
			} else if (intent.getAction().equals("com.iflytek.ggread.ACTION_READ_BOOK_ERROR_FEEDBACK")) {
				String feedback = intent.getStringExtra(GuGuReadSettingsView.STR_ERROR_RECORD_STR);
				// Error reports from the settings view are posted through the same path as the
				// urge feedback.
				postBookUrgeFeedbackData(feedback);
			}
		}
	};
	
	/**
	 * 听书时定时保存阅读记录
	 */
	private static class SaveListenPositionHandler extends Handler {
		
		/**
		 * Each message saves the position with addToBookShelf and queues the next one in 15
		 * seconds. It stops once the activity is collected or its messages are removed.
		 */
		WeakReference<GuGuBookReadActivity> readActivityWeakRef;
		
		public SaveListenPositionHandler(GuGuBookReadActivity activity) {
			readActivityWeakRef = new WeakReference<GuGuBookReadActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			GuGuBookReadActivity activity = readActivityWeakRef.get();
			if (activity != null) {
				activity.addToBookShelf();
				sendEmptyMessageDelayed(0, 15000);
			}
		}
	}
	
	/**
	 * 显示自定义提示
	 *
	 * @param msgId 消息ID
	 * @param obj 消息内容
	 */
	final void sendUITipMsg(int msgId, Object obj) {
		// Posted to the UI thread after 50 ms. Observers call this from the feedback result
		// callbacks.
		Message msg = new Message();
		msg.what = msgId;
		msg.obj = obj;
		Dispatch.getInstance().sendMessageDelayedUiThread(msg, 50L, TAG, mUIHandler);
	}
	
	/**
	 * 触发更新界面的消息
	 *
	 * @param msgId 消息ID
	 * @param obj 消息内容
	 * @param arg1 通用参数1
	 * @param arg2 通用参数2
	 */
	final void sendUITipMsg(int msgId, Object obj, int arg1, int arg2) {
		// Same as the two-argument form, but it also carries arg1 and arg2 and has no delay.
		Message msg = new Message();
		msg.what = msgId;
		msg.obj = obj;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		Dispatch.getInstance().sendMessageDelayedUiThread(msg, 0L, TAG, mUIHandler);
	}
	
	/**
	 * 定时更新时间Handler
	 */
	private static class TimeUpdateHandler extends Handler {
		
		WeakReference<GuGuBookReadActivity> readActivityWeakRef;
		
		public TimeUpdateHandler(GuGuBookReadActivity activity) {
			readActivityWeakRef = new WeakReference<GuGuBookReadActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// The WeakReference lets a finished activity be collected. The handler then does
			// nothing and the minute chain ends.
			if (readActivityWeakRef != null && readActivityWeakRef.get() != null) {
				readActivityWeakRef.get().setCurrentTime();
			}
		}
	}
	
	@Override
	public boolean onKeyUp(int i, KeyEvent absKeyEvent) {
		// Matches onKeyDown: while volume keys turn pages and settings are hidden, key-up is
		// consumed so it does not reach super.onKeyUp.
		switch (i) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (SystemInfo.readingConfigs.volumeKeyChangePage == 1 && !settingView.isShow()) {
				return true;
			} else {
				break;
			}
		}
		return super.onKeyUp(i, absKeyEvent);
	}
	
	final void keepScreenON() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the innermost layer first: in catalog-only mode it finishes; otherwise it
		// closes the open catalog, then the feedback page, then finishes while the player is
		// visible, then closes settings, and finally finishes. Finishing also stops the listening
		// service.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isViewCatalog) {
				finishReadingActivity();
			} else {
				if (bookCatalogView != null && bookCatalogView.isShow()) {
					bookCatalogView.hide();
					return true;
				} else if (mPageFeedback.getVisibility() == View.VISIBLE) {
					hideFeedbackPage();
					return true;
				} else {
					if (bookListenView != null && bookListenView.getVisibility() == View.VISIBLE) {//正在听书时直接退出
						if (isListenWhenOpen) {
							finishReadingActivity();
						} else {
							finishReadingActivity();
						}
						return true;
					} else {
						if (settingView.isShow()) {
							showSettingView(false);
							return true;
						} else {
							finishReadingActivity();
						}
						
					}
				}
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			// Menu only closes settings, and only when nothing else is on top. Opening settings
			// goes through onCreateOptionsMenu.
			if (!bookCatalogView.isShow() && mPageFeedback.getVisibility() != View.VISIBLE
					&& bookListenView.getVisibility() != View.VISIBLE && settingView.isShow()) {
				showSettingView(false);
				return true;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume keys turn pages only with the setting on and no settings, feedback or player
			// view showing. Otherwise they fall through to the system.
			if (SystemInfo.readingConfigs.volumeKeyChangePage == 1 && !settingView.isShow()
					&& mPageFeedback.getVisibility() != View.VISIBLE && bookListenView.getVisibility() != View.VISIBLE) {
				previousPage();
				return true;
			} else {
				break;
			}
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (SystemInfo.readingConfigs.volumeKeyChangePage == 1 && !settingView.isShow()
					&& mPageFeedback.getVisibility() != View.VISIBLE && bookListenView.getVisibility() != View.VISIBLE) {
				nextPage();
				return true;
			} else {
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns 1 when a setting changed and 0 otherwise. Brightness saves nLight and redraws the
	 * overlay. Font size moves in steps of 5 within 15..55; for example, 50 grows to 55, but 55
	 * stays.
	 */
	public int processMenuEvent(int index, int param, int param2) {
		boolean needRefresh = false;
		switch (index) {
		case MENU_INDEX_CHANGE_BRIGHT:
			if (SystemInfo.readingConfigs.nLight != param) {
				SystemInfo.readingConfigs.nLight = param;
				SystemInfo.readingConfigs.saveSettingData(this);
				
				int alpha = SystemInfo.readingConfigs.nLight << 24;
				lightView.setBackgroundColor(alpha);
				needRefresh = true;
			}
			break;
		
		case MENU_INDEX_CHANGE_FONT:
			if (null != curChapter) {
				boolean hasResetPage = false;
				if (param == 1) { //字号减小
					if (SystemInfo.readingConfigs.nFontHeight > 15) {
						SystemInfo.readingConfigs.setFontHeight(SystemInfo.readingConfigs.nFontHeight - 5);
						hasResetPage = true;
						SystemInfo.readingConfigs.saveSettingData(this);
						ReadTextDefine.INIT_LAYOUT_PARAM = true;
					}
				} else if (param == 2) { //字号增大
					if (SystemInfo.readingConfigs.nFontHeight < 55) {
						SystemInfo.readingConfigs.setFontHeight(SystemInfo.readingConfigs.nFontHeight + 5);
						hasResetPage = true;
						SystemInfo.readingConfigs.saveSettingData(this);
						ReadTextDefine.INIT_LAYOUT_PARAM = true;
					}
				}
				
				// The offset must be read before splitPages, because getOffset walks curChapter's
				// current page list. goToPage(offset) then finds the page holding that character
				// in the new pagination.
				int offset = getOffset();
				//字号改变时，重新分页
				ReadUtil.splitPages(curChapter);
				adapter = new GuGuBookReadActivity.BookPagerAdapter(this, curChapter.getPages());
				viewPager.setAdapter(adapter);
				adapter.goToPage(offset);
				needRefresh = hasResetPage;
				setProgress();
				if (null != bookListenView) {
					bookListenView.setChapter(curChapter);
				}
			}
			break;
		default:
			break;
		}
		
		return needRefresh ? 1 : 0;
	}
	
	/**
	 * Settings are closed without animation first, so the catalog opens over a clean screen. The
	 * selected chapter and bookmark list are refreshed on every open.
	 */
	final void showCatalogView(boolean showCatalog) {
		//打开目录时隐藏设置界面
		showSettingView(false, false);
		if (showCatalog) {
			//设置当前章节
			if (null != curChapter) {
				bookCatalogView.setSelectedChapter(curChapter.getIndex());
			}
			bookCatalogView.updateViewWithData();
			//加载书签
			setBookmarkList();
			
			bookCatalogView.show();
		} else {
			bookCatalogView.hide();
		}
	}
	
	final void showSettingView(boolean show) {
		showSettingView(show, true);
	}
	
	/**
	 * The settings view is added to the root layout on the first show. For chapter 1 of 20, the
	 * buttons are (false, true). Showing settings releases keep-screen-on, and hiding it sets the
	 * flag again.
	 */
	final void showSettingView(boolean show, boolean anim) {
		if (null != settingView) {
			if (show) {
				if (null == settingView.contentView.getParent()) {
					readContentView.addView(settingView.contentView);
				}
				
				if (curChapter != null && curBook != null) {
					settingView.settingChapterButtonStatus(curChapter.getIndex() > 1,
							curChapter.getIndex() >= curBook.getChapterListSize() ? false : true);
				} else {
					settingView.settingChapterButtonStatus(false, false);
				}
				settingView.showMenuView();
			} else {
				settingView.hideMenuView(anim);
			}
			
			if (!show) {
				keepScreenON();
			} else {
				releaseScreenON();
			}
		}
	}
	
	private void releaseScreenON() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * 根据页面位置获取所属章节
	 */
	final Chapter getChapterByPosition(int position) {
		// Looks up the page's chapter in chapters. It returns null when that chapter is not
		// loaded, and then onPageSelected keeps curChapter.
		ReadTextPage page = ((GuGuBookReadActivity.BookPagerAdapter) viewPager.getAdapter()).getPage(position);
		for (Chapter chapter : chapters) {
			if (chapter.getIndex() == page.getChapterIndex()) {
				return chapter;
			}
		}
		return null;
	}
	
	/**
	 * Adds up the text counts of the pages before the current one. On a page that is not last it
	 * adds 1; on the last page it adds the whole last page. For pages of 400, 400 and 300, page 1
	 * gives 401 and page 2 gives 1100, which is 100%.
	 */
	private int getOffset() {
		ReadTextPage curPage = adapter == null ? null : adapter.getCurrentPage();
		int offset = 0;
		if (adapter != null && curPage != null) {
			int index = curPage.getIndex();
			if (index <= curChapter.getPages().size() - 1) {
				for (int i = 0; i < index; i++) {
					offset += curChapter.getPages().get(i).totalTextCount();
				}
				
				if (index < curChapter.getPages().size() - 1) {
					offset++;//跳到下一页第一个字
				} else {
					offset += curChapter.getPages().get(curChapter.getPages().size() - 1).totalTextCount();
				}
			}
		}
		
		return offset;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a login or purchase succeeds, the chapter that triggered it is requested again. A
		// cancelled result leaves the current chapter on screen.
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case REQUEST_CODE_LOGIN:
			if (resultCode == RESULT_OK) {
				loadChapter(pendingChapterIndex);
			}
			break;
		case REQUEST_CODE_PURCHASE:
			if (resultCode == RESULT_OK) {
				//重新加载待定章节
				adapter = null;
				loadChapter(pendingChapterIndex);
			}
			break;
		}
	}
	
	private void initReadingConfigs() {
		// The text area height is the plugin height plus the status bar, minus the top and bottom
		// bars. These values go into the shared SystemInfo.readingConfigs, which pagination reads.
		int top = (int) ReadingDimens.instance.topBarHeight;
		int bottom = (int) ReadingDimens.instance.bottomBarHeight;
		int width = ConstantConfigs.nPluginWidth;
		int height = ConstantConfigs.nPluginHeight + ConstantConfigs.nPluginStatusHeight - top - bottom;
		
		topAndBottomColor = SystemInfo.readingConfigs.getTopAndBottomColor();
		
		SystemInfo.readingConfigs.nViewWidth = width;
		SystemInfo.readingConfigs.nViewHeight = height;
		SystemInfo.readingConfigs.nLeftMargin = (int) ReadingDimens.instance.leftMargin;
		SystemInfo.readingConfigs.nRightMargin = (int) ReadingDimens.instance.rightMargin;
		SystemInfo.readingConfigs.nTopMargin = (int) ReadingDimens.instance.topMargin;
		SystemInfo.readingConfigs.nBottomMargin = (int) ReadingDimens.instance.bottomMargin;
		SystemInfo.readingConfigs.nLineMargin = (int) ReadingDimens.instance.lineSpace;
	}
	
	/**
	 * Shows the bookmark icon and the settings toggle when any stored bookmark falls on the
	 * current page.
	 */
	final void setBookmark() {
		if (null != curChapter && adapter != null) {
			pageBookmarks = bookmarkModel.getBookmarks(curChapter, adapter.getCurrentPage());
			if (!pageBookmarks.isEmpty()) {
				bookmarkView.setVisibility(View.VISIBLE);
			} else {
				bookmarkView.setVisibility(View.GONE);
			}
			settingView.setBookmarkState(!pageBookmarks.isEmpty());
		}
	}
	
	/**
	 * 加载和设置用户的书签列表
	 */
	private void setBookmarkList() {
		// Reloads every bookmark of the book and hands the list to the catalog. Add and delete
		// both call this to keep the catalog in step.
		bookmarks = bookmarkModel.loadBookmarks(bookId);
		if (bookCatalogView != null) {
			bookCatalogView.setBookmarks(bookmarks);
		}
	}
	
	/**
	 * 按当前阅读配置刷新背景图片
	 */
	final void changeBackgroundImage(int backImgType) {
		// 获取整个pagerAdapter的child.
		int imageResId = SystemInfo.readingConfigs.getBackImage();
		// The image comes from SystemInfo.readingConfigs.getBackImage(). The pager children, the
		// feedback page and the root layout are all repainted with it.
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			View view = viewPager.getChildAt(i);
			view.setBackgroundResource(imageResId);
		}
		mPageFeedback.setBackgroundResource(imageResId);
		readContentView.setBackgroundResource(imageResId);
	}
	
	/**
	 * Both tip helpers do nothing until a chapter is displayed.
	 */
	final void hideChangeReadProgressTipView() {
		if (null != curChapter) {
			readProgressTipView.setVisibility(View.GONE);
		}
	}
	
	final void showChangeReadProgressTipView(int progress) {
		if (null != curChapter) {
			readProgressTipView.setVisibility(View.VISIBLE);
			readProgressTipView.setText(getString(R.string.chapter_progress, curChapter.getName(), progress + "%"));
		}
	}
	
	final void updateReadProgress(int progress) {
		if (null != curChapter) {
			readProgressTipView.setText(getString(R.string.chapter_progress, curChapter.getName(), progress + "%"));
			// The page number is the page count times the percentage, truncated. For example, 12
			// pages at 50% gives page 6. 100% gives 12, which matches no page, so goToPage falls
			// back to the last page.
			int pageProgress = (int) ((curChapter.getPages().size()) * progress / 100f);
			if (null != adapter) {
				adapter.goToPage(curChapter.getIndex(), pageProgress);
			}
		}
	}
	
	/**
	 * When a device id is stored, it is appended as a tag before the text is URL-encoded as UTF-8.
	 * If encoding fails, the raw text is posted. mBookUrgePostObserver receives the result.
	 */
	final void postBookUrgeFeedbackData(String feedbackMethod) {
		String strFeedbackMethod;
		try {
			String deviceId = IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID");
			if (deviceId != null && deviceId.length() != 0) {
				feedbackMethod += " [deviceid = " + deviceId + "]";
			}
			strFeedbackMethod = URLEncoder.encode(feedbackMethod, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			strFeedbackMethod = feedbackMethod;
			e.printStackTrace();
		}
		//提交催更反馈
		Feedbacker.getInstance(context).syncPostBookUrgeInfo(strFeedbackMethod, mBookUrgePostObserver);
	}
	
	/**
	 * Same encoding steps as the urge post, but the result goes to mBookNotCmplPostObserver.
	 */
	final void postBookNotCmplFeedbackData(String feedbackMethod) {
		String strFeedbackMethod;
		try {
			String deviceId = IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID");
			if (deviceId != null && deviceId.length() != 0) {
				feedbackMethod += " [deviceid = " + deviceId + "]";
			}
			strFeedbackMethod = URLEncoder.encode(feedbackMethod, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			strFeedbackMethod = feedbackMethod;
			e.printStackTrace();
		}
		//提交书未完结反馈
		Feedbacker.getInstance(context).syncPostBookNotCmplInfo(strFeedbackMethod, mBookNotCmplPostObserver);
	}
	
	/**
	 * Needs a book and a displayed chapter. It starts the 15-second save loop, sends the player
	 * and the service the chapter plus the sentence that begins the current page, and then hides
	 * the reading view.
	 */
	public final void startListenBook(boolean openPlayer) {
		if (null != curBook && null != curChapter) {
			SystemInfo.changeFullScreenState(this, false);
			
			//是否显示播放横栏
			if (openPlayer) {
				bookListenView.show(true);
			}
			
			if (saveListenPositionHandler == null) {
				saveListenPositionHandler = new SaveListenPositionHandler(this);
			}
			saveListenPositionHandler.removeMessages(0);
			saveListenPositionHandler.sendEmptyMessage(0);
			
			bookListenView.setBook(curBook);
			bookListenView.setChapter(curChapter);
			try {
				// Any failure finding the first word of the page, such as a missing adapter or an
				// empty page, is caught. The service is then not started, but the view still
				// switches to listening mode.
				Sentence curSentence = ReadUtil.getSentenceByHeadWord(curChapter, adapter.getCurrentPage().getLines().get(0).mTextWords.get(0));
				GuGuApp.setChapter(curChapter);
				ListenBookService.start(this, curBook, curSentence);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			findViewById(R.id.book_read_view).setVisibility(View.INVISIBLE);
			readContentView.setBackgroundResource(0);
			releaseScreenON();
		}
	}
	
	@Override
	public void onPause() {
		// Ends whichever analytics page onResume started, then saves the reading position before
		// the ad view is paused.
		if (isBookListenViewShow()) {
			FlowerCollector.onPageEnd("PAGE_BOOK_LISTEN");
		} else {
			FlowerCollector.onEventEnd(this, "EVENT_READ_BOOK");
			FlowerCollector.onPageEnd("PAGE_BOOK_READ");
		}
		FlowerCollector.onPause(this);
		try {
			addToBookShelf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != adView) {
			adView.pause();// 暂停广告
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (null != adView) {
			adView.resume();// 恢复广告
		}
		FlowerCollector.onResume(this);
		if (isBookListenViewShow()) {
			FlowerCollector.onPageStart("PAGE_BOOK_LISTEN");
		} else {
			FlowerCollector.onPageStart("PAGE_BOOK_READ");
			FlowerCollector.onEventBegin(this, "EVENT_READ_BOOK");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Whether the player is showing is saved as isListenWhenOpen, so a recreated activity
		// opens with the player again.
		super.onSaveInstanceState(outState);
		outState.putString("bookId", bookId);
		outState.putBoolean("isListenWhenOpen", isBookListenViewShow());
		outState.putBoolean("isViewCatalog", isViewCatalog);
		outState.putInt("bookSource", bookSource);
	}
	
	public boolean isBookListenViewShow() {
		return bookListenView.getVisibility() == View.VISIBLE;
	}
	
	@Override
	public void onDestroy() {
		//阅读界面销毁时，重置翻页计数
		IflySetting.getInstance().setSetting("flip_count", 0);
		resetParam(true);
		
		if (null != batteryReceiver) {
			batteryReceiver.unregister();
		}
		if (null != saveListenPositionHandler) {
			saveListenPositionHandler.removeMessages(0);
		}
		addToBookShelf();
		//恢复音量键翻页的默认设置
		SystemInfo.readingConfigs.volumeKeyChangePage = 1;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		
		if (null != adView) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * Saves the current chapter, offset and listening flag. If the book is already in history,
	 * that row is updated by id with ContentValues; otherwise the whole book is inserted. The
	 * bookshelf is then notified by local broadcast.
	 */
	final void addToBookShelf() {
		if (null != curBook && null != curChapter) {
			
			//保存进度
			int bookmarkOffset = getOffset();
			curBook.setItemType(2);
			curBook.setChapterIndex(curChapter.getIndex());
			curBook.setChapterName(curChapter.getName());
			curBook.setBookmarkOffset(bookmarkOffset);
			curBook.setListenLastTime(bookListenView.getVisibility() == View.VISIBLE);
			//记录阅读时间
			curBook.setNextReadTime(System.currentTimeMillis());
			
			HistoryBookManager manager = HistoryBookManager.getIntance();
			GuGuBook book = manager.getBookById(curBook.getContentID());
			//添加进度记录
			if (book != null) {
				ContentValues values = new ContentValues();
				values.put("itemType", 2);
				values.put("chapterIndex", curChapter.getIndex());
				values.put("chapterName", curChapter.getName());
				values.put("bookmarkOffset", bookmarkOffset);
				values.put("listenLastTime", bookListenView.getVisibility() == View.VISIBLE);
				values.put("nextReadTime", curBook.getNextReadTime());
				DataSupport.update(GuGuBook.class, values, book.getId());
			} else {
				boolean success = manager.saveHistoryBook(curBook);
				System.out.print("0-000-0    " + success);
			}
			//发广播通知书架添加书籍
			Intent intent = new Intent("com.iflytek.ggread.ACTION_BOOK_SHELF_ADD");
			intent.putExtra("book", curBook);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}
	
	public void finishReadingActivity() {
		ListenBookService.stop(context);
		
		finish();
	}
	
	/**
	 * 添加书签
	 * 
	 */
	final void addBookmark() {
		// The bookmark stores the current offset and the chapter's total character count, then the
		// icon, settings toggle and catalog list are refreshed.
		if (curChapter != null) {
			int bookmarkOffset = getOffset();
			int totalTextCounts = curChapter.totalTextCount();
			//保存书签到数据库
			Bookmark bookmark = new Bookmark();
			bookmark.chapterIndex = curChapter.getIndex();
			bookmark.chapterName = curChapter.getName();
			bookmark.position = bookmarkOffset;
			bookmark.totalCount = totalTextCounts;
			Logging.d(TAG, bookmark.toString());
			bookmarkModel.addBookmark(curChapter.getBookId(), bookmark);
			
			if (bookmarkView != null) {
				bookmarkView.setVisibility(View.VISIBLE);
			}
			settingView.setBookmarkState(true);
			ToastUtil.showToast(R.string.add_bookmark);
			setBookmarkList();
		}
	}
	
	final void deleteBookmark() {
		// Every stored bookmark on the current page is deleted, not just one.
		if (curChapter != null && adapter != null) {
			pageBookmarks = bookmarkModel.getBookmarks(curChapter, adapter.getCurrentPage());
			bookmarkView.setVisibility(View.GONE);
			for (Bookmark bookmark : pageBookmarks) {
				bookmarkModel.deleteBookmark(bookId, bookmark.bookmarkID);
			}
			settingView.setBookmarkState(false);
			ToastUtil.showToast(R.string.delete_bookmark);
			setBookmarkList();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown, so the menu key only opens the reading
		// settings.
		showSettingView(true);
		return false;
	}
	
	/**
	 * The login check picks the first argument, "2" or "1". The presenter reports back through
	 * showLoadingOrderTypeView, showError and showOrderType.
	 */
	final void getOrderTypeList(final Chapter chapter) {
		String userPhone = SystemInfo.getLoginPhone();
		//中国移动
		if (SystemInfo.loginUserIsChinaMobile()) {
			orderTypePresenter.loadOrderType("2", SystemInfo.pluginUserlID,
					userPhone, chapter.getBookId(), String.valueOf(chapter.getIndex()));
		} else {//非中国移动
			orderTypePresenter.loadOrderType("1", SystemInfo.pluginUserlID,
					userPhone, chapter.getBookId(), String.valueOf(chapter.getIndex()));
		}
	}
	
	@Override
	public void showLoadingOrderTypeView() {
		// The loading state goes on the catalog when it is open, otherwise on the activity's own
		// loading view.
		if (bookCatalogView != null && bookCatalogView.isShow()) {
			bookCatalogView.showLoadingView();
		} else {
			showProgress();
		}
	}
	
	@Override
	public void hideLoadingOrderTypeView() {
		if (bookCatalogView != null && bookCatalogView.isShow()) {
			bookCatalogView.hideLoadingView();
		} else {
			hideProgress();
		}
	}
	
	@Override
	public void showProgress() {
		showLoadingView();
	}
	
	@Override
	public void hideProgress() {
		hideLoadingView();
	}
	
	@Override
	public void showError(GuGuException error) {
		if (error != null) {
			ToastUtil.showToast(error.getMessage());
		}
	}
	
	@Override
	public void hideError() {
	}
	
	@Override
	public void showOrderType(ArrayList<OrderType> types) {
		// Opens purchase for pendingChapterIndex, the locked chapter. On RESULT_OK,
		// onActivityResult reloads it.
		GuGuPurchaseActivity.startForResult(this, REQUEST_CODE_PURCHASE, curBook.getContentID(),
				String.valueOf(pendingChapterIndex), types);
		
	}
	
	/**
	 * @param isStartCache 是否开始章节缓存
	 */
	final void setAutoCacheState(boolean isStartCache) {
		// Called from the download listener and from the pause and stop broadcasts.
		if (bookCatalogView != null) {
			bookCatalogView.setAutoCaching(isStartCache);
		}
	}
	
	/**
	 * 打开待定载入的章节
	 * 
	 * @param loadChapter
	 */
	public void openPendChapter(Chapter loadChapter) {
		// Called when a chapter is picked in the catalog. An already displayed chapter only closes
		// the panels. Otherwise the direction, bookmark and adapter are reset, so the chapter
		// opens at page 0.
		contentView.setVisibility(View.VISIBLE);
		findViewById(R.id.book_read_view).setVisibility(View.VISIBLE);
		pendingChapterIndex = loadChapter.getIndex();
		startAutoCacheChapter();
		boolean isOpened = false;
		if (isChapterOpened(loadChapter.getIndex())) {
			//章节已打开，直接关闭目录和设置界面
			isOpened = true;
			showCatalogView(false);
			showSettingView(false);
		}
		
		if (!isOpened) {
			//重置状态后加载章节
			loadNextOrPrevious = LOAD_NONE;
			bookmarkOffset = CONST_BOOKMARK_INIT;
			adapter = null;
			loadChapter(pendingChapterIndex);
		}
	}
	
	/**
	 * 预加载章节
	 */
	final void startAutoCacheChapter() {
		// Caching runs only for a book in history, with a network connection and while the catalog
		// is not syncing. For start 18 and 20 chapters, the range is 18..20. The download is
		// skipped when every chapter in the range is already cached.
		if (null != curBook) {
			if (HistoryBookManager.getIntance().getBookById(bookId) != null
					&& isNetConnected() && !bookCatalogView.isChapterSyncing()) {
				int start = pendingChapterIndex;
				int end = start + CACHE_CHAPTERS;
				if (end > curBook.getChapterListSize()) {
					end = curBook.getChapterListSize();
				}
				if (!isChaptersDownloaded(start, end)) {
					BookDownloadManager.getInstance(context)
							.downloadPurchasedChapters(bookId, start, end, mChapterDownloadListener);
				}
			}
		}
	}
	
	private boolean isChaptersDownloaded(int start, int end) {
		// Both ends are included, so start 18 and end 20 checks three chapters.
		for (int i = start; i <= end; ++i) {
			if (!BookDownloadManager.getInstance(context).isChapterCached(bookId, i)) {
				return false;
			}
		}
		return true;
	}
	
	private boolean isNetConnected() {
		return IflyHelper.isConnectNetwork(this);
	}
	
	/**
	 * A serial book that is not finished shows the urge button; any other book shows the "not
	 * complete" link. A stored CONST_UNABLE record shows the control disabled with the thank-you
	 * text. Otherwise a click handler that posts the feedback is attached.
	 */
	final void initFeedbackPage() {
		//反馈按钮根据更新状态设置
		if (curBook.isSerial() && !curBook.getIsFinish()) {
			mBookNotCompleteView.setVisibility(View.GONE);
			mBtnFeedback.setVisibility(View.VISIBLE);
			int feedbackStatus = Feedbacker.getInstance(context).getFeedbackRecord(bookId,
					"feedback_urge_new");
			if (feedbackStatus == CONST_UNABLE) {
				//已经反馈过，且显示“感谢”语
				updateBtnFeedbackStatus(false, true);
			} else {
				mBtnFeedback.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String strFeedbackMethod = String.format(getString(R.string.bookshelf_book_no_updated), 1);
						postBookUrgeFeedbackData(strFeedbackMethod);
					}
				});
			}
			mTvFeedbackTip.setText(getString(R.string.bookread_to_be_continue));
		} else {
			mBookNotCompleteView.setVisibility(View.VISIBLE);
			mBtnFeedback.setVisibility(View.GONE);
			int feedbackStatus = Feedbacker.getInstance(context).getFeedbackRecord(bookId,
					"feedback_book_not_cmpl");
			if (feedbackStatus == CONST_UNABLE) {
				//已经反馈过，且显示“感谢”语
				updateTvFeedbackBtnStatus(false, true);
			} else {
				mTvClickToFeedback.getPaint().setFlags(
						Paint.UNDERLINE_TEXT_FLAG); //下划线
				mTvClickToFeedback.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String strFeedbackMethod = String.format(getString(R.string.bookread_book_not_complete), 1);
						postBookNotCmplFeedbackData(strFeedbackMethod);
					}
				});
			}
			mTvFeedbackTip.setText(getString(R.string.bookread_final_chapter));
		}
	}
	
	/**
	 * @param canFeedback 是否可以继续点击反馈
	 * @param needShowThanks 是否显示已经反馈了
	 */
	final void updateBtnFeedbackStatus(boolean canFeedback, boolean needShowThanks) {
		// The enabled state resets the text and selection. The disabled state changes the text
		// only when needShowThanks is true.
		if (canFeedback) {
			mBtnFeedback.setText(R.string.bookread_feedback_urge_new);
			mBtnFeedback.setSelected(false);
			mBtnFeedback.setEnabled(true);
		} else {
			if (needShowThanks) {
				mBtnFeedback.setText(R.string.bookread_already_feedback_urge_new);
			}
			mBtnFeedback.setSelected(true);
			mBtnFeedback.setEnabled(false);
		}
	}
	
	final void updateTvFeedbackBtnStatus(boolean canFeedback, boolean needShowThanks) {
		// Turns the underline on or off with the clickable state. invalidate redraws the text
		// after the paint flags change.
		if (canFeedback) {
			mTvClickToFeedback.setText(R.string.bookread_click_to_feedback);
			mTvClickToFeedback.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG); //下划线
			mTvClickToFeedback.invalidate();
			mTvClickToFeedback.setClickable(true);
		} else {
			if (needShowThanks) {
				mTvClickToFeedback.setText(R.string.bookread_thank_you_for_feedback);
				mTvClickToFeedback.getPaint().setFlags(0);
				mTvClickToFeedback.invalidate();
			}
			mTvClickToFeedback.setClickable(false);
		}
	}
	
	/**
	 * book阅读pageAdapter
	 *
	 */
	public static class BookPagerAdapter extends PagerAdapter {
		
		/**
		 * Holds the activity to reach its pager and to build page views. All page views are
		 * created in the constructor and handed out by position.
		 */
		private GuGuBookReadActivity launcherActivity;
		private List<ReadTextPage> pages;
		private List<View> pageViewList = new ArrayList<View>();
		
		public BookPagerAdapter(GuGuBookReadActivity activity, List<ReadTextPage> pages) {
			this.launcherActivity = activity;
			this.pages = pages;
			pageViewList = generatePages(pages);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild its views on every data change.
			return PagerAdapter.POSITION_NONE;
		}
		
		@Override
		public int getCount() {
			return pageViewList.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns a prebuilt view rather than creating one, so the views stay the same objects
			// for the adapter's whole life.
			View pageView = pageViewList.get(position);
			container.addView(pageView);
			return pageView;
		}
		
		public ReadTextPage getPage(int position) {
			return pages.get(position);
		}
		
		/**
		 * Returns null when the pager or pages are missing. Otherwise it gives the page at the
		 * pager's current position.
		 */
		public ReadTextPage getCurrentPage() {
			ViewPager viewPager = launcherActivity.viewPager;
			if (viewPager == null || pages == null || pages.isEmpty()) {
				return null;
			}
			return getPage(viewPager.getCurrentItem());
		}
		
		final void goToPage(ReadTextPage destPage) {
			goToPage(destPage.getChapterIndex(), destPage.getIndex());
		}
		
		/**
		 * Linear search by chapter index and page index, with no animation. When no page matches,
		 * it falls back to the last page.
		 */
		final void goToPage(int chapterIndex, int pageIndex) {
			if (pages != null) {
				for (int i = 0; i < pages.size(); i++) {
					ReadTextPage page = pages.get(i);
					if (page.getChapterIndex() == chapterIndex && page.getIndex() == pageIndex) {
						launcherActivity.viewPager.setCurrentItem(i, false);
						return;
					}
				}
			}
			//没有找到对应页时跳到最后一页
			if (pageViewList.size() > 0) {
				launcherActivity.viewPager.setCurrentItem(pageViewList.size() - 1, false);
			}
		}
		
		/**
		 * Building page 0 also makes the activity's reading view visible. That view is hidden
		 * while listening.
		 */
		private List<View> generatePages(List<ReadTextPage> chapterPages) {
			List<View> viewList = new ArrayList<View>();
			for (ReadTextPage page : chapterPages) {
				GuGuBookReadView pageView = new GuGuBookReadView(launcherActivity);
				pageView.setText(page);
				if (page.getIndex() == 0) {
					launcherActivity.findViewById(R.id.book_read_view).setVisibility(View.VISIBLE);
				}
				viewList.add(pageView);
			}
			return viewList;
		}
		
		/**
		 * 跳转到字数偏移所在的页
		 */
		public final void goToPage(int offset) {
			// This single-int overload takes a character offset, not a page index. It lands on the
			// first page whose running text total reaches the offset, and falls back to the last
			// page when the offset exceeds the chapter.
			int count = 0;
			for (ReadTextPage page : pages) {
				count += page.totalTextCount();
				if (count >= offset) {
					goToPage(page);
					return;
				}
			}
			
			if (pages.size() > 0) {
				goToPage(pages.get(pages.size() - 1));
			}
		}
	}
	
	/**
	 * 从目录跳转到阅读界面
	 * 
	 * @param chapter
	 * @param bookmarkOffset
	 */
	public void enterReadingPageFromCatalog(Chapter chapter, int bookmarkOffset) {
		// Leaves catalog-only mode and closes the catalog. A chapter equal to the displayed one
		// jumps to the offset's page in the current adapter; any other chapter is loaded fresh
		// with the offset pending.
		this.contentView.setVisibility(View.VISIBLE);
		this.bookmarkOffset = bookmarkOffset;
		showCatalogView(false);
		if (null != bookCatalogView) {
			this.isViewCatalog = false;
			bookCatalogView.setOnlyViewCatalogFlag(false);
		}
		
		if (chapter.equals(curChapter)) {
			adapter.goToPage(curChapter.getIndex(), getPageIndexByOffset(curChapter, bookmarkOffset));
		} else {
			adapter = null;//保证打开待定章节，而不是继续加载原来章节
			pendingChapterIndex = chapter.getIndex();
			startAutoCacheChapter();
			loadChapter(pendingChapterIndex);
		}
	}

	/**
	 * 设置阅读原始参数
	 * @param readFlag 是否重置阅读跳转参数
	 */
	public static void resetParam(boolean readFlag) {
		// Resets the static order fields. showFeePage and payType survive when showFeePage is 2,
		// unless readFlag is true; onCreate passes false and onDestroy passes true.
		orderState = 0;
		if(readFlag || showFeePage != 2){
			showFeePage = 0;
			payType = null;
		}
		mLastReadChapterID = null;
		readFeeChapterID =0;
	}	  
}
