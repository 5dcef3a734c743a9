/*
 * PlayerService keeps one shared record of what is playing: book, catalog, audio list, chapter,
 * text offset or audio position, and play mode. playText and playAudio fill that record and start
 * the engine. TtsPlayer callbacks and MediaPlayer listeners then come back into it to report
 * progress and, at a chapter's end, to call the same play methods with the next chapter. Pause,
 * stop and seek refresh the offset or position, which is what lets resumeFromRecord restart the
 * right spot. The static helpers read the running instance held in the static field, so they
 * answer false or null whenever the service is not running.
 */
package com.alnedex.hmreader.app.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.e.factory.ReaderFactory;
import com.alnedex.hmreader.app.book.loader.ChapterLoader;
import com.alnedex.hmreader.app.book.model.AnchorUtils;
import com.alnedex.hmreader.app.tts.PlayCallback;
import com.alnedex.hmreader.app.tts.TtsPlayer;
import com.alnedex.hmreader.app.tts.TtsPlayerParams;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;
import com.alnedex.hmreader.common.timer.SleepTimerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The player behind the listening screens: a book's text chapter spoken by TtsPlayer (play mode
 * 2), or a recorded-audio chapter played by MediaPlayer (play mode 1); modes 3 and 4 are the
 * article playlists. At a chapter's end the next chapter of the catalog (or of the audio list)
 * plays, unless the sleep timer stops there. The service keeps what it played last (the
 * "record"), so a stopped chapter can be resumed.
 *
 * Play states (as TtsPlayer's): 0 none, 1 stopped, 2 finished, 3 preparing, 4 playing, 5 paused.
 *
 * It reports through local broadcasts:
 * <ul>
 * <li>{@link #ACTION_PLAYER_STATE}, as a chapter starts: "chapter" (the TextChapter spoken) or
 * "audio.chapter" (the recorded chapter played), "key.switched" (the player moved on to it by
 * itself), "player.type" (play mode), "player.state";</li>
 * <li>{@link #ACTION_PLAYER_PROGRESS}: "player.duration" and "player.progress" (ms, recorded
 * audio), "player.percent" (0..100), "sentenct.start"/"sentenct.end" (the sentence spoken, in
 * the text chapter), "sentence.offset", "text.chapter.index", "player.type";</li>
 * <li>{@link #ACTION_PLAY_TIME}: "playTime" (seconds played);</li>
 * <li>{@link #ACTION_SHOW_ERROR}: "err_msg";</li>
 * <li>{@link #ACTION_LOAD_ANCHOR_FAILED}.</li>
 * </ul>
 * The app starts it (HMApp.onCreate); HMApp.getPlayerService() returns the running instance.
 */
public class PlayerService extends Service implements PlayCallback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String ACTION_PLAYER_STATE = "action.player.state";
    public static final String ACTION_PLAYER_PROGRESS = "action.progress.sentence";
    public static final String ACTION_PLAY_TIME = "action.player.time";
    public static final String ACTION_SHOW_ERROR = "action.player.error";
    public static final String ACTION_LOAD_ANCHOR_FAILED = "action.load.anchor.failed";

    public static final int MODE_AUDIO = 1;
    public static final int MODE_TTS = 2;

    private static final String TAG = "PlayerService";
    private static final int TTS_PLAYER_ID = 1;

    /**
     * Set in onCreate and cleared in onDestroy; every static query reads the record through this
     * field.
     */
    private static PlayerService instance;

    private Handler handler;
    private TtsPlayerParams params;
    private TtsPlayer ttsPlayer;
    private MediaPlayer mediaPlayer;
    /**
     * The play state of the MediaPlayer path, using the same numbers as TtsPlayer's states, since
     * MediaPlayer itself exposes none.
     */
    private int audioState = 0;
    private AnchorUtils.AnchorInfo anchor;

    private Book book;
    private List<TextChapterInfo> chapterInfos;
    private List<AudioChapter> audioChapters;
    private TextChapter textChapter;
    private int textOffset;
    private AudioChapter audioChapter;
    /**
     * Unlike audioChapter, this stays readable after the mode switches to text, because
     * getAudioChapter hides audioChapter outside audio mode.
     */
    private AudioChapter lastAudioChapter;
    /**
     * Milliseconds to resume from. It is saved on pause and stop, and reset to 0 on completion so
     * a finished chapter replays from its start.
     */
    private long audioPosition;
    private int playMode = 0;
    /**
     * Read in onPrepared, because prepareAsync returns before the player is ready to start.
     */
    private boolean startWhenPrepared;
    /**
     * Set when a chapter end moves the player on by itself, and sent as "key.switched". It stays
     * true until syncPlayingChapter clears it.
     */
    private boolean chapterOutOfSync;
    private final List<Article> articles = new ArrayList<>();

    /**
     * Re-posts itself every second on the main looper while audio plays. Every path that stops
     * audio removes it, and every start removes any pending copy first, so only one chain runs.
     */
    private final Runnable audioTicker = new Runnable() {
        @Override
        public void run() {
            sendAudioProgress();
            handler.postDelayed(this, 1000);
        }
    };

    public static PlayerService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The main looper is used so the ticker and the player callbacks touch the fields on one
        // thread.
        handler = new Handler(Looper.getMainLooper());
        params = TtsPlayerParams.fromPreferences(null);
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed. The record is not kept
        // across that, since onCreate starts with empty fields.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder carries no interface. Clients reach the service through the static instance
        // instead.
        return new Binder();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(audioTicker);
        if (ttsPlayer != null) {
            ttsPlayer.release();
            ttsPlayer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cleared only when it still points here, so a newer instance already created is not lost.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    // ------------------------------------------------------------------ what is playing

    public static boolean isPlayingText(Book book, TextChapter chapter) {
        return instance != null && instance.playMode == MODE_TTS && instance.isSameBook(book)
                && chapter != null && instance.textChapter != null
                && instance.textChapter.getChapterId() == chapter.getChapterId();
    }

    public static boolean isPlayingChapter(Book book, String chapterIndex) {
        return instance != null && instance.playMode == MODE_TTS && instance.isSameBook(book)
                && instance.textChapter != null && chapterIndex != null
                && chapterIndex.equals(instance.textChapter.getChapterIndex());
    }

    public static boolean isPlayingAudio(Book book, AudioChapter chapter) {
        return instance != null && instance.playMode == MODE_AUDIO && instance.isSameBook(book)
                && chapter != null && instance.audioChapter != null
                && instance.audioChapter.getChapterId() == chapter.getChapterId();
    }

    public static TextChapter getPlayingTextChapter() {
        return instance == null ? null : instance.textChapter;
    }

    public static AudioChapter getPlayingAudioChapter() {
        return instance == null || instance.playMode != MODE_AUDIO ? null : instance.audioChapter;
    }

    public static boolean isAudioMode() {
        return instance != null && instance.playMode == MODE_AUDIO;
    }

    public static boolean isTextMode() {
        return instance != null && instance.playMode == MODE_TTS;
    }

    /** True when the player moved to another chapter by itself and the screens have not followed. */
    public static boolean isChapterOutOfSync() {
        return instance != null && instance.chapterOutOfSync;
    }

    public static int getAudioSpeed() {
        // Without a running service, the saved "speed" preference is read, with 50 (normal speed)
        // as the default.
        return instance != null ? instance.params.speed : PreferenceUtils.getInstance().getInt("speed", 50);
    }

    /** Stops what plays; the record stays, so it can be resumed. */
    public static void stop() {
        if (instance != null) {
            instance.stopPlayer();
        }
    }

    // the reading screen's names for the same

    public static boolean isPlaying() {
        return instance != null && instance.isPlayerPlaying();
    }

    public static boolean isAutoPlay() {
        return isPlaying();
    }

    public static void stopPlay() {
        stop();
    }

    public static void stopPlayback() {
        stop();
    }

    public static boolean isSameChapter(Book book, String chapterIndex) {
        return isPlayingChapter(book, chapterIndex);
    }

    public static boolean isSameChapter(Book book, TextChapter chapter) {
        return isPlayingText(book, chapter);
    }

    public static boolean isSameAudio(Book book, AudioChapter chapter) {
        return isPlayingAudio(book, chapter);
    }

    public static TextChapter getCurrentTextChapter() {
        return getPlayingTextChapter();
    }

    public static boolean isTtsMode() {
        return isTextMode();
    }

    public static boolean hasSleepTimer() {
        return !SleepTimerManager.getInstance().isUnset();
    }

    // ------------------------------------------------------------------ state

    public int getPlayState() {
        if (playMode == MODE_TTS) {
            return ttsPlayer == null ? 0 : ttsPlayer.getPlayState();
        }
        if (playMode == MODE_AUDIO) {
            return audioState;
        }
        return 0;
    }

    public int getState() {
        return getPlayState();
    }

    public int getPlayMode() {
        return playMode;
    }

    public int getStatus() {
        return playMode;
    }

    public int getPlaylistType() {
        return playMode;
    }

    boolean isPlayerPlaying() {
        // State 3 (preparing) counts as playing, so a chapter that is still loading is reported as
        // playing.
        return NumberUtils.isIn(getPlayState(), 3, 4);
    }

    public Book getBook() {
        return book;
    }

    public AudioChapter getAudioChapter() {
        return playMode == MODE_AUDIO ? audioChapter : null;
    }

    public AudioChapter getLastAudioChapter() {
        return lastAudioChapter;
    }

    public AnchorUtils.AnchorInfo getAnchor() {
        return anchor;
    }

    public AnchorUtils.AnchorInfo getAnchorInfo() {
        return anchor;
    }

    public boolean canResumeText(Book book, int chapterId) {
        return playMode == MODE_TTS && isSameBook(book) && textChapter != null
                && textChapter.getChapterId() == chapterId;
    }

    public boolean canResumeAudio(Book book, AudioChapter chapter) {
        return playMode == MODE_AUDIO && isSameBook(book) && chapter != null && audioChapter != null
                && audioChapter.getChapterId() == chapter.getChapterId();
    }

    public boolean isPlayingChapter(Book book, int chapterId) {
        return canResumeText(book, chapterId);
    }

    public boolean isPlayingChapter(Book book, AudioChapter chapter) {
        return canResumeAudio(book, chapter);
    }

    private boolean isSameBook(Book other) {
        // Books match by id only. A null id never matches, even when compared with itself.
        return book != null && other != null && book.getBookId() != null
                && book.getBookId().equals(other.getBookId());
    }

    // ------------------------------------------------------------------ playing

    /**
     * Speaks chapter from offset; with playNow false it is only made ready, and resume() starts
     * it.
     */
    public void playText(Book book, List<TextChapterInfo> chapterInfos, List<AudioChapter> audioChapters,
                         TextChapter chapter, int offset, boolean playNow) {
        if (book == null || chapter == null) {
            return;
        }
        // Stops recorded audio first, so the MediaPlayer does not go on under the speech.
        stopAudio();
        this.book = book;
        this.chapterInfos = chapterInfos;
        this.audioChapters = audioChapters;
        this.textChapter = chapter;
        // Negative offsets are clamped to 0, so the chapter is spoken from its start.
        this.textOffset = Math.max(0, offset);
        playMode = MODE_TTS;
        ensureTtsPlayer();
        if (playNow) {
            ttsPlayer.speakFrom(chapter.content(), textOffset);
        } else {
            // With playNow false, any earlier speech is stopped. The state is then not 5, so
            // resume() takes the resumeFromRecord path and calls playText again with playNow true
            // from textOffset.
            stopTts();
        }
        sendState();
    }

    public void playTts(Book book, List<TextChapterInfo> chapterInfos, List<AudioChapter> audioChapters,
                        TextChapter chapter, int offset, boolean playNow) {
        playText(book, chapterInfos, audioChapters, chapter, offset, playNow);
    }

    /** Speaks chapter from its start, keeping the catalog and audio list of the book playing. */
    public void playChapter(Book book, TextChapter chapter, boolean playNow) {
        boolean sameBook = isSameBook(book);
        // The catalog and audio list are kept only for the same book. Otherwise they become null,
        // and nextChapterInfo then finds no next chapter at the end.
        playText(book, sameBook ? chapterInfos : null, sameBook ? audioChapters : null, chapter, 0, playNow);
    }

    /**
     * Plays a recorded-audio chapter from position (ms), the downloaded file when there is one;
     * with playNow false it is only prepared (paused), and resume() starts it.
     */
    public void playAudio(Book book, List<TextChapterInfo> chapterInfos, AudioChapter chapter,
                          List<AudioChapter> audioChapters, long position, boolean playNow) {
        if (book == null || chapter == null) {
            return;
        }
        // Speech is stopped so only the MediaPlayer sounds.
        stopTts();
        this.book = book;
        this.chapterInfos = chapterInfos;
        this.audioChapters = audioChapters;
        this.audioChapter = chapter;
        this.lastAudioChapter = chapter;
        this.audioPosition = Math.max(0, position);
        this.startWhenPrepared = playNow;
        playMode = MODE_AUDIO;
        // One MediaPlayer is created lazily and reused for every audio chapter, with this service
        // as its listener.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        }
        handler.removeCallbacks(audioTicker);
        // reset returns the player to its idle state, the only state in which setDataSource is
        // accepted, whatever it was doing before.
        mediaPlayer.reset();
        try {
            File file = AudioDownloadManager.getInstance().getAudioFile(chapter);
            // The downloaded file is preferred; otherwise the chapter's absolute URL is streamed.
            mediaPlayer.setDataSource(file.exists() ? file.getAbsolutePath() : chapter.absoluteAudioUrl());
            // State 3 until onPrepared moves it to 4 (playing) or 5 (paused).
            setAudioState(3);
            mediaPlayer.prepareAsync();
            sendState();
        } catch (Exception e) {
            Logging.e(TAG, "cannot play " + chapter.getAudioUrl() + ": " + e);
            // Any failure in setup leaves the audio stopped, with the message broadcast as an
            // error.
            setAudioState(1);
            sendError(e.getMessage());
        }
    }

    public void pause() {
        if (playMode == MODE_TTS && ttsPlayer != null) {
            ttsPlayer.pause();
        } else if (playMode == MODE_AUDIO && audioState == 4) {
            mediaPlayer.pause();
            // The position is kept so resumeFromRecord can restart from here after a later stop.
            audioPosition = mediaPlayer.getCurrentPosition();
            handler.removeCallbacks(audioTicker);
            setAudioState(5);
        }
    }

    /** Continues a paused playback; a stopped or finished one is played again from the record. */
    public void resume() {
        // Anything but state 5 goes through the record, which replays from the saved offset or
        // position.
        if (getPlayState() != 5) {
            resumeFromRecord();
        } else if (playMode == MODE_TTS) {
            ttsPlayer.resume();
        } else if (playMode == MODE_AUDIO) {
            // The speed is set again because a speed change while paused is not applied to the
            // MediaPlayer.
            applyAudioSpeed();
            mediaPlayer.start();
            setAudioState(4);
            handler.post(audioTicker);
        }
    }

    public void restart() {
        resume();
    }

    /** Plays what was played last from where it stopped. */
    public void resumeFromRecord() {
        // The two methods call each other only across the state-5 test, so they never loop.
        if (getPlayState() == 5) {
            resume();
        } else if (playMode == MODE_TTS && textChapter != null) {
            playText(book, chapterInfos, audioChapters, textChapter, textOffset, true);
        } else if (playMode == MODE_AUDIO && audioChapter != null) {
            playAudio(book, chapterInfos, audioChapter, audioChapters, audioPosition, true);
        }
    }

    public void continuePlay() {
        resumeFromRecord();
    }

    /** Lets the screens follow the chapter the player moved to, and plays it on. */
    public void syncPlayingChapter() {
        chapterOutOfSync = false;
        sendState();
        if (!isPlayerPlaying()) {
            resumeFromRecord();
        }
    }

    /** Recorded audio: the position in ms; text: the offset in the chapter to speak from. */
    public void seekTo(long position) {
        // Audio can seek only once prepared (state 4 or 5). Text has no seek, so it is spoken
        // again from the given offset.
        if (playMode == MODE_AUDIO && mediaPlayer != null && NumberUtils.isIn(audioState, 4, 5)) {
            mediaPlayer.seekTo((int) position);
            audioPosition = position;
            sendAudioProgress();
        } else if (playMode == MODE_TTS && textChapter != null) {
            playText(book, chapterInfos, audioChapters, textChapter, (int) position, true);
        }
    }

    /** percent: 0..100 of the chapter. */
    public void seekToProgress(int percent) {
        // Out-of-range values are clamped. For example, a 200000 ms chapter at 30 percent seeks to
        // 60000 ms, and a 1500-character text at 30 percent speaks from offset 450.
        percent = Math.max(0, Math.min(100, percent));
        if (playMode == MODE_AUDIO && mediaPlayer != null && NumberUtils.isIn(audioState, 4, 5)) {
            seekTo((long) mediaPlayer.getDuration() * percent / 100);
        } else if (playMode == MODE_TTS && textChapter != null) {
            seekTo((long) textChapter.content().length() * percent / 100);
        }
    }

    /** One of 25, 38, 50, 63, 75, 100 (50 is the normal speed); kept for the next start. */
    public void setSpeed(int speed) {
        // The speed is stored in params and saved, so a TtsPlayer created later and the next audio
        // start use it too.
        params.speed = speed;
        if (ttsPlayer != null) {
            ttsPlayer.setSpeed(speed);
        }
        TtsPlayerParams.saveSpeed(speed);
        // Paused audio picks up the new speed when resume() calls applyAudioSpeed.
        if (playMode == MODE_AUDIO && audioState == 4) {
            applyAudioSpeed();
        }
    }

    /** The anchor speaks from now on; a text being spoken goes on in the new voice. */
    public void setAnchor(AnchorUtils.AnchorInfo anchorInfo) {
        // The anchor is recorded even when null, but a null anchor changes neither params nor
        // voice.
        anchor = anchorInfo;
        if (anchorInfo == null) {
            return;
        }
        params.updateFrom(anchorInfo);
        // This creates the TtsPlayer even in audio mode, so the voice is ready before any text is
        // spoken.
        ensureTtsPlayer();
        ttsPlayer.updateVoice(anchorInfo);
        TtsPlayerParams.saveToPreferences(params);
    }

    /** Adds articles to the article playlist; returns the position of the first one added. */
    public int appendArticles(ArrayList<Article> newArticles) {
        int start = articles.size();
        articles.addAll(newArticles);
        return start;
    }

    void stopPlayer() {
        stopTts();
        stopAudio();
    }

    private void stopTts() {
        // Only states 3, 4 and 5 are stopped, so a player that is stopped, finished or unused is
        // left alone.
        if (ttsPlayer != null && NumberUtils.isIn(ttsPlayer.getPlayState(), 3, 4, 5)) {
            ttsPlayer.stop();
        }
    }

    private void stopAudio() {
        handler.removeCallbacks(audioTicker);
        if (mediaPlayer != null && NumberUtils.isIn(audioState, 3, 4, 5)) {
            // While preparing (3), there is no position to read and the player is not yet
            // prepared, so it is reset instead of stopped.
            if (audioState != 3) {
                audioPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
            } else {
                mediaPlayer.reset();
            }
            // State 1 with the record intact is what resumeFromRecord restarts from.
            setAudioState(1);
        }
    }

    private void ensureTtsPlayer() {
        if (ttsPlayer == null) {
            // A saved anchor is applied to params before creation, so the new player speaks in
            // that voice.
            if (anchor != null) {
                params.updateFrom(anchor);
            }
            ttsPlayer = new TtsPlayer(this, params, TTS_PLAYER_ID);
            ttsPlayer.setListener(this);
        }
    }

    private void applyAudioSpeed() {
        // Playback speed needs API 23 or later; older devices play at normal speed. Speed 50 maps
        // to 1.0x and 75 to 1.5x.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(params.speed / 50f));
            } catch (Exception e) {
                Logging.e(TAG, "speed not set: " + e);
            }
        }
    }

    private void setAudioState(int state) {
        audioState = state;
    }

    // ------------------------------------------------------------------ chapter ends

    private void onTextChapterEnd() {
        // A true result means the sleep timer ends playback at this chapter end, so nothing
        // further is loaded.
        if (SleepTimerManager.getInstance().onChapterEnd()) {
            return;
        }
        TextChapterInfo next = nextChapterInfo();
        if (next == null) {
            return;
        }
        // The book is captured so a load that finishes after the user switched books or modes can
        // be recognized and dropped.
        final Book playingBook = book;
        ReaderFactory.createChapterLoader(this, book).loadChapter(book, next, "", new ChapterLoader.ChapterCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(IflyException e) {
                sendError(e == null ? null : e.getMessage());
            }

            @Override
            public void onChapterLoaded(TextChapter chapter) {
                // Plays on only if the same book is still in text mode and still finished (state
                // 2). Any play, pause or stop in between wins over the late load.
                if (playingBook == book && playMode == MODE_TTS && getPlayState() == 2) {
                    // Set before playText so the state broadcast it sends already carries
                    // "key.switched" true.
                    chapterOutOfSync = true;
                    playText(book, chapterInfos, audioChapters, chapter, 0, true);
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onPayRequired(TextChapter chapter) {
                sendError(chapter == null ? null : chapter.getName());
            }

            @Override
            public void onChapterUnavailable(TextChapter textChapter) {
                sendError(textChapter == null ? null : textChapter.getName());
            }
        });
    }

    /** The catalog entry after the chapter spoken: found by chapter id, else by its 1-based index. */
    private TextChapterInfo nextChapterInfo() {
        if (ListUtils.isEmpty(chapterInfos) || textChapter == null) {
            return null;
        }
        for (int i = 0; i < chapterInfos.size(); i++) {
            TextChapterInfo info = chapterInfos.get(i);
            if (info != null && info.getChapterId() == textChapter.getChapterId()) {
                // The entry after the matching id. For the last chapter, what ListUtils.getItem
                // returns decides whether anything follows.
                return ListUtils.getItem(chapterInfos, i + 1);
            }
        }
        // The fallback reads the chapter index as a number. Used as a 0-based position, index 5
        // picks the sixth entry, the one after chapter 5.
        int index = NumberUtils.parseInt(textChapter.getChapterIndex(), -1);
        return index > 0 ? ListUtils.getItem(chapterInfos, index) : null;
    }

    private void onAudioChapterEnd() {
        if (SleepTimerManager.getInstance().onChapterEnd() || audioChapters == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < audioChapters.size(); i++) {
            // The playing chapter is found by id. If it is not in the list, index stays -1 and
            // nothing plays next.
            if (audioChapters.get(i) != null && audioChapters.get(i).getChapterId() == audioChapter.getChapterId()) {
                index = i;
                break;
            }
        }
        AudioChapter next = index < 0 ? null : ListUtils.getItem(audioChapters, index + 1);
        if (next != null) {
            chapterOutOfSync = true;
            // Starts the next chapter at 0 ms with playNow true, keeping the same lists.
            playAudio(book, chapterInfos, next, audioChapters, 0, true);
        }
    }

    // ------------------------------------------------------------------ TtsPlayer

    @Override
    public void onPlayEvent(int playerId, int event, int arg) {
    }

    @Override
    public void onProgress(int playerId, int sentenceStart, int sentenceEnd, int position, boolean rangeChanged) {
        // Progress from a TtsPlayer left behind by a switch to audio is ignored.
        if (playMode != MODE_TTS || textChapter == null) {
            return;
        }
        // The record keeps the start of the sentence being spoken, so a resume repeats that
        // sentence from its beginning.
        textOffset = sentenceStart;
        // Clamped to at least 1 so an empty chapter cannot divide by zero. For example, sentence
        // 450 of 1500 characters gives 30 percent.
        int length = Math.max(1, textChapter.content().length());
        Intent intent = new Intent(ACTION_PLAYER_PROGRESS);
        // Text has no times in milliseconds, so both time extras are 0.
        intent.putExtra("player.duration", 0);
        intent.putExtra("player.progress", 0);
        intent.putExtra("player.percent", Math.min(100, sentenceStart * 100 / length));
        intent.putExtra("sentenct.start", sentenceStart);
        intent.putExtra("sentenct.end", sentenceEnd);
        intent.putExtra("sentence.offset", position);
        intent.putExtra("text.chapter.index", NumberUtils.parseInt(textChapter.getChapterIndex(), -1));
        intent.putExtra("player.type", playMode);
        send(intent);
        sendPlayTime(ttsPlayer.getElapsedMillis() / 1000);
    }

    @Override
    public void onPlayStateChanged(int playerId, int oldState, int newState) {
        if (playMode != MODE_TTS) {
            return;
        }
        // Only state 2 (finished) moves on. A stop (1) leaves the record in place for a resume.
        if (newState == 2) {
            onTextChapterEnd();
        }
    }

    @Override
    public void onError(int playerId, int errorType, Exception e) {
        sendError(e == null ? null : e.getMessage());
    }

    // ------------------------------------------------------------------ MediaPlayer

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (playMode != MODE_AUDIO) {
            return;
        }
        // The saved position is sought before starting, so a resumed or prepared-only chapter
        // begins where it was left.
        if (audioPosition > 0) {
            mp.seekTo((int) audioPosition);
        }
        if (!startWhenPrepared) {
            // Prepared but not started. Paused (5) is the state in which resume() simply starts
            // the player.
            setAudioState(5);
            return;
        }
        applyAudioSpeed();
        mp.start();
        setAudioState(4);
        // Removed before posting so a second onPrepared cannot start two tickers.
        handler.removeCallbacks(audioTicker);
        handler.post(audioTicker);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(audioTicker);
        // Zeroed before moving on, so a stopped or replayed finished chapter starts from its
        // beginning.
        audioPosition = 0;
        setAudioState(2);
        onAudioChapterEnd();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(audioTicker);
        setAudioState(1);
        sendError("audio error " + what + "/" + extra);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion and start the next chapter.
        return true;
    }

    // ------------------------------------------------------------------ broadcasts

    private void sendAudioProgress() {
        // Progress is only read from a prepared player (4 or 5).
        if (mediaPlayer == null || !NumberUtils.isIn(audioState, 4, 5)) {
            return;
        }
        int duration = mediaPlayer.getDuration();
        int progress = mediaPlayer.getCurrentPosition();
        Intent intent = new Intent(ACTION_PLAYER_PROGRESS);
        intent.putExtra("player.duration", duration);
        intent.putExtra("player.progress", progress);
        // The product is computed in long so long recordings cannot overflow the int.
        intent.putExtra("player.percent", duration > 0 ? (int) ((long) progress * 100 / duration) : 0);
        intent.putExtra("sentenct.start", -1);
        intent.putExtra("sentenct.end", -1);
        intent.putExtra("sentence.offset", -1);
        // For audio, this extra carries the text chapter id the audio chapter starts at, not an
        // index.
        intent.putExtra("text.chapter.index", audioChapter == null ? -1 : audioChapter.getStartTextChapterId());
        intent.putExtra("player.type", playMode);
        send(intent);
        sendPlayTime(progress / 1000);
    }

    private void sendState() {
        Intent intent = new Intent(ACTION_PLAYER_STATE);
        // Only the chapter of the current mode is sent; the other extra is null.
        intent.putExtra("chapter", playMode == MODE_TTS ? textChapter : null);
        intent.putExtra("audio.chapter", playMode == MODE_AUDIO ? audioChapter : null);
        intent.putExtra("key.switched", chapterOutOfSync);
        intent.putExtra("player.type", playMode);
        intent.putExtra("player.state", getPlayState());
        send(intent);
    }

    private void sendPlayTime(int seconds) {
        Intent intent = new Intent(ACTION_PLAY_TIME);
        intent.putExtra("playTime", seconds);
        send(intent);
    }

    private void sendError(String message) {
        Intent intent = new Intent(ACTION_SHOW_ERROR);
        intent.putExtra("err_msg", message);
        send(intent);
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
