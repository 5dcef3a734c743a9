/*
 * Keeps a SpeechSynthesizer reading one sentence at a time. onStartCommand picks the starting
 * sentence and speak hands it to the engine; speakListener.onCompleted then advances the index and
 * calls speak again. When the index runs past the chapter, loadNextChapter fetches the next
 * chapter and speak continues on it. The flags speaking, paused, loading and failed decide what a
 * RESUME or a setting change does.
 */
package com.iflytek.ggread.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.business.content.readtext.ReadUtil;
import com.iflytek.business.content.readtext.Sentence;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.bean.Host;
import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.model.HostModel;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;
import com.iflytek.util.setting.IflySetting;

import java.util.List;

/**
 * 听书服务：从给定的句子开始逐句朗读章节（GuGuApp.getChapter()），读完一章通过 BookModel 接着读下一章。
 * 朗读进度、每句的切换、缓冲、下一章和多次重试后的失败以本地广播 com.iflytek.ggread.ACTION_LISTEN_BOOK_*
 * 发给阅读界面；阅读界面和播放器发来的暂停、继续、停止、换主播、换语速广播在这里执行。
 */
public class ListenBookService extends Service {

	/** 设置项：主播在 HostModel 列表中的序号 */
	public static final String SETTING_HOST = "listen_book_host";
	/** 设置项：语速（0..100） */
	public static final String SETTING_SPEED = "listen_book_speed";
	/**
	 * Speed used when no speed was ever saved; the player maps it to its middle choice.
	 */
	public static final int DEFAULT_SPEED = 50;
	/** 朗读或加载章节失败时的最多尝试次数 */
	private static final int MAX_TRY_TIMES = 3;
	/**
	 * Outgoing broadcasts and received commands share this prefix; the receiver strips it to get
	 * the command name.
	 */
	private static final String ACTION_PREFIX = "com.iflytek.ggread.ACTION_LISTEN_BOOK_";

	private SpeechSynthesizer synthesizer;
	private BookModel bookModel;
	private GuGuBook book;
	private Chapter chapter;
	private List<Sentence> sentences;
	/** 正在朗读的句子在 sentences 中的序号 */
	private int sentenceIndex;
	/** 当前句子已交给语音引擎，尚未读完 */
	private boolean speaking;
	/**
	 * Set by PAUSE; while it is true, a freshly loaded chapter or a changed setting is not spoken
	 * until RESUME.
	 */
	private boolean paused;
	/**
	 * True while the next chapter is being requested, so RESUME does not start a second read.
	 */
	private boolean loading;
	/**
	 * Set after MAX_TRY_TIMES failures; the next RESUME retries the failed step instead of
	 * resuming the engine.
	 */
	private boolean failed;
	/**
	 * Counts consecutive failures of the current sentence or chapter load; the count is shared by
	 * both and reset on any success.
	 */
	private int tryTimes;

	public static void start(Context context, GuGuBook book, Sentence sentence) {
		Intent intent = new Intent(context, ListenBookService.class);
		intent.putExtra("book", book);
		intent.putExtra("sentence", sentence);
		context.startService(intent);
	}

	public static void stop(Context context) {
		context.stopService(new Intent(context, ListenBookService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		synthesizer = SpeechSynthesizer.createSynthesizer(this, null);
		bookModel = new BookModel();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_PREFIX + "PAUSE");
		filter.addAction(ACTION_PREFIX + "RESUME");
		filter.addAction(ACTION_PREFIX + "STOP");
		filter.addAction(ACTION_PREFIX + "CHANGE_HOST");
		filter.addAction(ACTION_PREFIX + "CHANGE_SPEED");
		// The receiver also gets the service's own STOP broadcast, so an unbought next chapter
		// stops the service as well.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or a missing book or current chapter, ends the service at once.
		book = intent == null ? null : (GuGuBook) intent.getSerializableExtra("book");
		if (book == null || GuGuApp.getChapter() == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		setChapter(GuGuApp.getChapter());
		Sentence sentence = (Sentence) intent.getSerializableExtra("sentence");
		// 从包含（或紧跟）给定句子开头的那一句开始；没有句子时从章节开头开始
		sentenceIndex = 0;
		// E.g. sentences [0,10), [10,25), [25,40) and a start of 12: the first ends at 10 ≤ 12 and
		// is skipped, so reading starts at index 1. A start past every sentence leaves the index
		// at the size, and speak goes straight to the next chapter.
		while (sentence != null && sentenceIndex < sentences.size() && sentences.get(sentenceIndex).end <= sentence.start) {
			sentenceIndex++;
		}
		paused = false;
		failed = false;
		loading = false;
		tryTimes = 0;
		sendAction("START", null);
		speak();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		synthesizer.stopSpeaking();
		speaking = false;
		book = null;
		super.onDestroy();
	}

	private void setChapter(Chapter chapter) {
		this.chapter = chapter;
		sentences = ReadUtil.splitSentences(chapter);
		sentenceIndex = 0;
	}

	/**
	 * 朗读当前句子；本章读完时通知阅读界面翻到下一章，书未读完就加载下一章接着读
	 */
	private void speak() {
		if (sentenceIndex >= sentences.size()) {
			speaking = false;
			sendAction("NEXT_CHAPTER", null);
			// Nothing is loaded once the chapter index has reached the book's chapter count; the
			// service then stays idle with speaking false.
			if (chapter.getIndex() < book.getChapterListSize()) {
				loadNextChapter();
			}
			return;
		}
		Sentence sentence = sentences.get(sentenceIndex);
		applyParameters();
		speaking = true;
		synthesizer.startSpeaking(sentence.content, speakListener);

		Bundle extras = new Bundle();
		extras.putSerializable("sentence", sentence);
		sendAction("CHANGE_SENTENCE", extras);
		extras = new Bundle();
		int total = sentences.get(sentences.size() - 1).end;
		// Share of the chapter's text before this sentence, rounded down: a start of 250 with a
		// last end of 1000 gives 25.
		extras.putInt("percentage", sentence.start * 100 / total);
		extras.putString("currentPlaying", sentence.content);
		sendAction("PROGRESS", extras);
	}

	private void loadNextChapter() {
		loading = true;
		Bundle extras = new Bundle();
		extras.putInt("progress", 0);
		sendAction("BUFFER", extras);
		bookModel.loadBookChapter(book.getContentID(), chapter.getIndex() + 1, book.getBookSource(),
				new RequestJSONCallback<Chapter>() {
					@Override
					public void onResponse(Chapter next) {
						// book is null after onDestroy, so a late answer does nothing.
						if (book == null) {
							return;
						}
						loading = false;
						tryTimes = 0;
						if (!next.isOrder()) {
							// 未订购的章节不能朗读，阅读界面打开它时提示登录或订购
							sendAction("STOP", null);
							return;
						}
						// setChapter resets sentenceIndex to 0, so the new chapter is read from
						// its first sentence.
						setChapter(next);
						sendAction("BUFFER_RESUME", null);
						if (!paused) {
							speak();
						}
					}

					@Override
					public void onFailure(GuGuException e) {
						if (book == null) {
							return;
						}
						// With MAX_TRY_TIMES 3, the first and second failures retry at once and
						// the third gives up, leaving failed set for RESUME.
						if (++tryTimes < MAX_TRY_TIMES) {
							loadNextChapter();
						} else {
							onFailedManyTimes();
						}
					}
				});
	}

	private void onFailedManyTimes() {
		loading = false;
		speaking = false;
		failed = true;
		tryTimes = 0;
		sendAction("FAILED_AFTER_TRY_MANY_TIMES", null);
	}

	/**
	 * 主播和语速取自设置
	 */
	private void applyParameters() {
		new HostModel().loadHost(new HostModel.OnLoadHostListener() {
			@Override
			public void onSuccess(List<Host> hosts) {
				// The saved host setting is a position in HostModel's list, as stored by the
				// player's host dialog.
				Host host = hosts.get(IflySetting.getInstance().getSetting(SETTING_HOST, 0));
				synthesizer.setParameter("engine_type", host.getType());
				synthesizer.setParameter("voice_name", host.getId());
			}
		});
		synthesizer.setParameter("speed", String.valueOf(IflySetting.getInstance().getSetting(SETTING_SPEED, DEFAULT_SPEED)));
	}

	private void sendAction(String action, Bundle extras) {
		Intent intent = new Intent(ACTION_PREFIX + action);
		if (extras != null) {
			intent.putExtras(extras);
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private final SynthesizerListener speakListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onCompleted(SpeechError error) {
			// speaking is cleared before the book check, so a finished or failed sentence never
			// counts as still speaking.
			speaking = false;
			if (book == null) {
				return;
			}
			if (error == null) {
				tryTimes = 0;
				sentenceIndex++;
				speak();
			} else if (++tryTimes < MAX_TRY_TIMES) {
				speak();
			} else {
				onFailedManyTimes();
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction().substring(ACTION_PREFIX.length());
			if ("PAUSE".equals(action)) {
				paused = true;
				synthesizer.pauseSpeaking();
			} else if ("RESUME".equals(action)) {
				paused = false;
				// After a failure, sentenceIndex tells which step failed: past the end means the
				// chapter load, otherwise the sentence.
				if (failed) {
					// 失败后继续：重新加载下一章或重读当前句
					failed = false;
					if (sentenceIndex >= sentences.size()) {
						loadNextChapter();
					} else {
						speak();
					}
				} else if (speaking) {
					synthesizer.resumeSpeaking();
				} else if (!loading) {
					speak();
				}
			} else if ("STOP".equals(action)) {
				synthesizer.stopSpeaking();
				speaking = false;
				// stopSelf leads to onDestroy, which unregisters this receiver and clears book.
				stopSelf();
			} else if (speaking) {
				// 换主播或语速：用新的参数重读当前句，暂停中则继续时再读
				synthesizer.stopSpeaking();
				speaking = false;
				if (!paused) {
					speak();
				}
			}
		}
	};
}
