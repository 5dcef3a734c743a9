/*
 * Player bar of the reading screen. Button clicks become local broadcasts to ListenBookService,
 * while the public setters receive the service's state. Host and speed choices are saved in
 * IflySetting, where the service reads them for each sentence. Each reported sentence also turns
 * the ViewPager to the page that holds it.
 */
package com.iflytek.ggread.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.business.content.readtext.ReadTextPage;
import com.iflytek.business.content.readtext.Sentence;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.bean.Host;
import com.iflytek.ggread.mvp.model.HostModel;
import com.iflytek.ggread.service.ListenBookService;
import com.iflytek.ggread.xszssq.R;
import com.iflytek.util.setting.IflySetting;

import java.util.List;

/**
 * 听书播放器：显示正在朗读的句子、章节进度、缓冲和出错状态，播放/暂停、停止、选择主播和语速。
 * 操作通过本地广播（com.iflytek.ggread.ACTION_LISTEN_BOOK_*）通知听书服务和阅读界面；
 * 朗读到的句子所在的页由阅读界面的翻页器跟随显示。
 */
public class GuGuBookPlayerController extends LinearLayout {

	/** 可选语速（0..100，50 为正常），与 gugu_player_speeds 一一对应 */
	private static final int[] SPEEDS = {25, 50, 75};

	private GuGuBook book;
	private Chapter chapter;
	/** 正在朗读的句子 */
	private Sentence currentSentence;
	/** 听书服务是否已为本书开始朗读 */
	private boolean started;
	/**
	 * Changes only through pauseBook and resumeBook; a click on the play button does not change
	 * it.
	 */
	private boolean playing;

	private TextView titleView;
	private TextView playTextView;
	private TextView stateView;
	private TextView timingView;
	private ProgressBar progressBar;
	private Button playButton;
	private Button hostButton;
	private Button speedButton;

	public GuGuBookPlayerController(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundResource(R.color.read_bar_background);
		LayoutInflater.from(context).inflate(R.layout.gugu_book_player_controller, this);
		titleView = (TextView) findViewById(R.id.player_title);
		playTextView = (TextView) findViewById(R.id.player_current_text);
		stateView = (TextView) findViewById(R.id.player_state);
		timingView = (TextView) findViewById(R.id.player_timing);
		progressBar = (ProgressBar) findViewById(R.id.player_progress);
		playButton = (Button) findViewById(R.id.player_play);
		hostButton = (Button) findViewById(R.id.player_host);
		speedButton = (Button) findViewById(R.id.player_speed);

		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (started) {
					// The label flips later, when pauseBook or resumeBook is called; sendAction
					// adds the com.iflytek.ggread. prefix so these names match the service's
					// actions.
					sendAction(playing ? "ACTION_LISTEN_BOOK_PAUSE" : "ACTION_LISTEN_BOOK_RESUME");
				} else if (chapter != null) {
					// 从当前页的第一个字开始听书
					started = true;
					// Switches the button to pause at once; the view must sit in a
					// GuGuBookReadActivity, whose startListenBook is called next, and started
					// keeps a second click from starting it again.
					resumeBook();
					((GuGuBookReadActivity) getContext()).startListenBook(false);
				}
			}
		});
		findViewById(R.id.player_stop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The service stops itself on this action; this view is reset only when
				// setBook(null) is called.
				sendAction("ACTION_LISTEN_BOOK_STOP");
			}
		});
		hostButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseHost();
			}
		});
		speedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseSpeed();
			}
		});
		// The host label is filled asynchronously from the saved list position, while the speed
		// label is set at once.
		new HostModel().loadHost(new HostModel.OnLoadHostListener() {
			@Override
			public void onSuccess(List<Host> hosts) {
				hostButton.setText(hosts.get(IflySetting.getInstance().getSetting(ListenBookService.SETTING_HOST, 0)).getName());
			}
		});
		// gugu_player_speeds must list one label per SPEEDS entry, in the same order.
		speedButton.setText(getResources().getStringArray(R.array.gugu_player_speeds)[getSpeedIndex()]);
	}

	public void setBook(GuGuBook book) {
		this.book = book;
		// A null book returns the player to its not-started state, so the next play click starts
		// listening again.
		if (book == null) {
			// 听书结束
			started = false;
			currentSentence = null;
			setProgress(0);
			setCurrentPlayText(null);
			stateView.setVisibility(View.GONE);
		}
		updateTiming();
	}

	public GuGuBook getBook() {
		return book;
	}

	public void setChapter(Chapter chapter) {
		this.chapter = chapter;
		if (chapter != null) {
			titleView.setText(chapter.getName());
		}
		// Retries the page turn, since showSentencePage skips a sentence reported before its
		// chapter was set.
		showSentencePage();
	}

	public void show(boolean show) {
		setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void pauseBook() {
		playing = false;
		playButton.setText(R.string.gugu_player_play);
	}

	public void resumeBook() {
		playing = true;
		playButton.setText(R.string.gugu_player_pause);
		stateView.setVisibility(View.GONE);
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	public void setCurrentPlayText(String text) {
		playTextView.setText(text);
	}

	/**
	 * 记录当前朗读的句子，并让阅读界面翻到它所在的页（阅读界面重建后服务仍在朗读时，播放器随之进入播放状态）
	 */
	public void setCurrentSentence(Sentence sentence) {
		currentSentence = sentence;
		started = true;
		if (!playing) {
			resumeBook();
		}
		showSentencePage();
	}

	/**
	 * @param progress 缓冲进度（0..100），小于 0 表示缓冲结束
	 */
	public void setBufferProgress(int progress) {
		if (progress < 0) {
			stateView.setVisibility(View.GONE);
		} else {
			stateView.setText(getResources().getString(R.string.gugu_player_buffering, progress));
			stateView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 多次重试仍失败：停在暂停状态，点击播放时服务重试
	 */
	public void onError() {
		pauseBook();
		stateView.setText(R.string.gugu_player_error);
		stateView.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示书籍详情给出的总时长（没有时不显示）
	 */
	public void updateTiming() {
		String timing = book == null ? null : book.getPublishFile();
		timingView.setText(timing);
		timingView.setVisibility(TextUtils.isEmpty(timing) ? View.GONE : View.VISIBLE);
	}

	/**
	 * 翻到正在朗读的句子开头所在的页；章节的最后一句在最后一页（句子跨页时也一样），
	 * 这样读完本章时阅读界面停在最后一页，能接着打开下一章。
	 */
	private void showSentencePage() {
		// A sentence from another chapter, e.g. the first of the next chapter arriving before
		// setChapter, does not move the pager.
		if (chapter == null || currentSentence == null || currentSentence.chapterIndex != chapter.getIndex()) {
			return;
		}
		ViewPager viewPager = (ViewPager) ((Activity) getContext()).findViewById(R.id.viewPager);
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		List<ReadTextPage> pages = chapter.getPages();
		// Also the result when the start lies beyond every page's count.
		int pageIndex = pages.size() - 1;
		if (currentSentence.end < chapter.totalTextCount()) {
			int count = 0;
			// Counts characters page by page: with pages of 300, 300 and 200 and a start of 450,
			// the running total goes 300 and then 600 > 450, so page 1 is shown.
			for (int i = 0; i < pages.size(); i++) {
				count += pages.get(i).totalTextCount();
				if (currentSentence.start < count) {
					pageIndex = i;
					break;
				}
			}
		}
		// Ignores a page index the adapter does not have and skips turning to the page already
		// shown; the jump is not animated.
		if (pageIndex >= 0 && pageIndex < viewPager.getAdapter().getCount()
				&& pageIndex != viewPager.getCurrentItem()) {
			viewPager.setCurrentItem(pageIndex, false);
		}
	}

	private void chooseHost() {
		new HostModel().loadHost(new HostModel.OnLoadHostListener() {
			@Override
			public void onSuccess(final List<Host> hosts) {
				String[] names = new String[hosts.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = hosts.get(i).getName();
				}
				new AlertDialog.Builder(getContext()).setTitle(R.string.gugu_player_choose_host)
						.setItems(names, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The saved value is the host's position in HostModel's list; the
								// service resolves it the same way.
								IflySetting.getInstance().setSetting(ListenBookService.SETTING_HOST, which);
								hostButton.setText(hosts.get(which).getName());
								// The service applies this only while a sentence is speaking;
								// otherwise the next sentence it speaks reads the new setting.
								sendAction("ACTION_LISTEN_BOOK_CHANGE_HOST");
							}
						}).show();
			}
		});
	}

	private void chooseSpeed() {
		final String[] names = getResources().getStringArray(R.array.gugu_player_speeds);
		new AlertDialog.Builder(getContext()).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes SPEEDS, so the dialog's labels must not outnumber SPEEDS.
				IflySetting.getInstance().setSetting(ListenBookService.SETTING_SPEED, SPEEDS[which]);
				speedButton.setText(names[which]);
				sendAction("ACTION_LISTEN_BOOK_CHANGE_SPEED");
			}
		}).show();
	}

	private int getSpeedIndex() {
		int speed = IflySetting.getInstance().getSetting(ListenBookService.SETTING_SPEED, ListenBookService.DEFAULT_SPEED);
		for (int i = 0; i < SPEEDS.length; i++) {
			if (SPEEDS[i] == speed) {
				return i;
			}
		}
		// A saved speed outside SPEEDS, e.g. 60, selects index 1, the 50 label; 75 selects index
		// 2.
		return 1;
	}

	private void sendAction(String action) {
		// The com.iflytek.ggread. prefix gives the full action names the service registers, e.g.
		// com.iflytek.ggread.ACTION_LISTEN_BOOK_PAUSE.
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.iflytek.ggread." + action));
	}
}
