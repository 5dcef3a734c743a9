/*
 * Reads a long text aloud by handing the synthesizer one segment at a time, with segment bounds
 * taken from StringUtils.getSentencesRangeByOffset, and giving it the following segment early as
 * next_text. Callers start with speak or speakFrom, which go through playText and speakFromOffset.
 * The synthesizer's listener callbacks then report progress and sentence ranges to the
 * PlayCallback, move currentRange to nextRange on each completion, and retry some errors through
 * RetryTask. An internal playState integer is mapped to a public value before listeners see it.
 * pause, resume, setSpeed and updateVoice read that state to choose between resuming in place and
 * restarting from currentOffset.
 */
package com.alnedex.hmreader.app.tts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.book.model.AnchorUtils;
import com.alnedex.hmreader.common.base.HMApp;

public class TtsPlayer implements SynthesizerListener {

    /**
     * Created once by initSynthesizer; every other use checks it for null.
     */
    private SpeechSynthesizer synthesizer;
    private TtsPlayerParams params;
    private Context context;
    private PlaybackTicker ticker;
    /**
     * Time of the first retryable error in a run of retries; it bounds the retry loop in
     * onCompleted to 10000 ms.
     */
    private long lastErrorTime = 0;

    /**
     * Whole text being read; package-private so RetryTask can replay it. Every range field below
     * holds absolute offsets into it.
     */
    String text;
    /**
     * Start and end in text of the segment the synthesizer is speaking; positions from the
     * callbacks are relative to its start.
     */
    private int currentRange[] = new int[]{0, 0};
    /**
     * Segment already given as next_text; null makes the next successful completion end playback.
     */
    private int nextRange[] = new int[]{0, 0};
    /**
     * Last sentence range sent to onProgress; playText clears it so that the first progress of a
     * new run looks it up again.
     */
    private int[] cachedSentenceRange;
    private String currentText;
    /**
     * Internal state value; listeners and getPlayState only see it after toPublicState.
     */
    private int playState = 0;
    private boolean playing;
    private PlayCallback listener;
    private int playerId;
    /**
     * Makes sure play event 3 is sent once per fresh playback; speakFromOffset resets it only when
     * not resuming.
     */
    private boolean begunNotified = false;
    /**
     * Set when the voice or speed changes while in state 5, so that resume restarts with the new
     * settings instead of calling resumeSpeaking.
     */
    private boolean pendingRestart = false;
    /**
     * True when pause was called in state 3, which playText sets and onSpeakBegin replaces with 4;
     * resume then restarts instead of calling resumeSpeaking.
     */
    private boolean pausedWhileSpeaking = false;
    /**
     * Absolute offset of the word last reported by onSpeakProgress; package-private so RetryTask
     * can resume from it.
     */
    int currentOffset = 0;

    /**
     * A null params is only logged; initSynthesizer then calls applyParams right away.
     */
    public TtsPlayer(Context context, TtsPlayerParams params, int playerId) {
        if (params == null) {
            Logging.e("TTSPlayer", "ttsPlayerParams == null");
        }
        this.playerId = playerId;
        this.context = context;
        this.ticker = new PlaybackTicker();
        this.params = params;
        initSynthesizer(context);
    }

    /**
     * Runs only while synthesizer is null, so repeated calls from speak, speakFromOffset and
     * updateVoice do not create a second engine.
     */
    private void initSynthesizer(Context context) {
        if (synthesizer == null) {
            synthesizer = SpeechSynthesizer.createSynthesizer(context, new InitCallback(this));
            applyParams();
            setPlayState(1, "7");
        }
    }

    @Override
    public void onBufferProgress(int percent, int startPos, int endPos, String info) {
        if (listener != null) {
            listener.onPlayEvent(playerId, 2, percent);
            Logging.d("TTSPlayer", "[TTS Player] onBufferProgress(percent:" + percent + ", beginPos:" + startPos + ", endPos:" + endPos + ", info:" + info + ")");
        }
    }

    /**
     * Called at the start of every segment, but begunNotified limits event 3 to the first one; the
     * ticker message starts the one-second counting loop.
     */
    @Override
    public void onSpeakBegin() {
        if (!begunNotified) {
            begunNotified = true;
            if (listener != null) {
                listener.onPlayEvent(playerId, 3, 100);
            }
        }
        playing = true;
        setPlayState(4, "1");
        ticker.sendEmptyMessage(0);
    }

    private int lastProgress = 0;

    @Override
    public void onSpeakProgress(int percent, int startPos, int endPos) {
        // startPos is relative to currentText, so the segment start is added to get an absolute
        // offset.
        currentOffset = currentRange[0] + startPos;

        if (listener != null) {
            // 当前合成段落在总文本中的结束位置
            int relativeEndPos = currentRange[0] + endPos + 1;
            // 根据当前读的段落所占的百分比来计算当前读的位置
            int pos = currentRange[0] + (int) ((currentRange[1] - currentRange[0]) * percent / 100f);

            // 设置当前pos为End，主要是防止pos超出当前朗读段落的总范围
            if (pos >= relativeEndPos) {
                pos = relativeEndPos - 1;
            }
            // 过滤重复设置
            if (lastProgress != pos) {
                lastProgress = pos;
                boolean rangeChanged;
                // 当前朗读范围
                int[] sentencesRange;

                // 计算当前朗读的段落范围
                int offset = currentRange[0] + startPos;
                // The cached range is reused only if both the word start and the end of the
                // synthesized part fall inside it; any other case looks the range up again and
                // reports rangeChanged true.
                if (cachedSentenceRange != null &&
                        offset >= cachedSentenceRange[0] && offset <= cachedSentenceRange[1] &&
                            (relativeEndPos >= cachedSentenceRange[0] && relativeEndPos <= cachedSentenceRange[1])) {
                    sentencesRange = cachedSentenceRange;
                    rangeChanged = false;
                } else {
                    sentencesRange = StringUtils.getSentencesRangeByOffset(text, currentOffset, -1);
                    if (sentencesRange == null) {
                        // If no sentence is found, the range falls back to the current word start
                        // through relativeEndPos.
                        sentencesRange = new int[]{offset, relativeEndPos};
                    }
                    cachedSentenceRange = sentencesRange;
                    rangeChanged = true;
                }

                listener.onProgress(playerId, sentencesRange[0], sentencesRange[1], pos, rangeChanged);
            }
        }
    }

    @Override
    public void onSpeakPaused() {
        playing = false;
        // Only message 0 is removed, which ends the ticker's self-rescheduling loop.
        ticker.removeMessages(0);
        setPlayState(5, "2");
    }

    @Override
    public void onSpeakResumed() {
        playing = true;
        setPlayState(4, "3");
        ticker.sendEmptyMessage(0);
    }

    @Override
    public void onCompleted(SpeechError speechError) {

        // Clears the ticker loop and any RetryTask posted to the ticker before deciding what comes
        // next.
        ticker.removeCallbacksAndMessages(null);
        if (speechError == null) {
            //当前播完了，没有下一断了
            if (nextRange == null) {
                playing = false;
                setPlayState(2, "6");
                return;
            }
            //也有可能还会有下一段, 继续播放吧
            currentRange = nextRange;
            currentText = text.substring(currentRange[0], currentRange[1]);
            if (synthesizer != null) {
                synthesizer.startSpeaking(currentText, this);
            }
            queueNextRange();
        } else {

            String errorDesc = speechError.toString();
            // Errors whose description contains either keyword are retried every 100 ms. The first
            // one outside state 6 records the time, and RetryTask's playText(resume) sets state 6.
            // Later errors in state 6 keep retrying until 10000 ms have passed since that first
            // error. Example: errors at 0 s and 3 s retry; one at 10.2 s gives state 1 and
            // onError.
            if (errorDesc != null && (errorDesc.contains("网络") || errorDesc.contains("脚本"))) {
                if (playState != 6) {
                    lastErrorTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastErrorTime >= 10000) {
                    playing = false;
                    setPlayState(1, "4");
                    if (listener != null) {
                        Exception exception = new Exception("TTSPlayer: 播放失败, 文本:" + currentText, speechError);
                        listener.onError(playerId, 1, exception);
                    }
                    return;
                }
                Logging.d("bbb", "正在重试");
                ticker.postDelayed(new RetryTask(this), 100);
                return;
            }

            // Any other error ends playback at once; the reported exception names the current
            // voice.
            playing = false;
            Logging.d("fgtian", speechError.toString());
            setPlayState(1, "5");
            if (listener != null) {
                String speaker = params != null ? params.voiceName : "";
                Exception exception = new Exception("TTSPlayer: 播放失败, 当前主播:" + speaker, speechError);
                listener.onError(
                        playerId, 1, exception);
            }
        }
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        Logging.d("TTSPlayer", "onEvent(" + eventType + "," + arg1 + "," + arg2 + "," + obj + ")");
    }

    public void setListener(PlayCallback listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when the internal state is unchanged. Listeners are told only when the public
     * value changes, so moving from 6 to 4 updates playState without a callback, because both map
     * to 4.
     */
    private void setPlayState(int newState, String hint) {
        if (playState == newState) {
            return;
        }
        Logging.d("fgtian", "setPlayState: [" + hint + "] - " + newState);
        int oldPlayState = playState;
        int oldPubState = toPublicState(oldPlayState);
        int newPubState = toPublicState(newState);
        playState = newState;

        if (listener != null && newPubState != oldPubState) {
            listener.onPlayStateChanged(
                    playerId, toPublicState(oldPlayState), toPublicState(newState));
        }
    }

    /**
     * mapping {@link PlayCallback} state value
     */
    private static
    int toPublicState(int state) {
        //对外暴露的状态要稍有区别
        if (state == 7) {
            // State 7, which pause sets when leaving state 6, is reported as 5, the value pause
            // sets otherwise; state 6, which a resumed playText sets, is reported as 4, the value
            // onSpeakBegin sets.
            return 5;
        }
        if (state == 6) {
            return 4;
        }
        return state;
    }

    /**
     * Returns the mapped public value, never the raw internal one.
     */
    public
    int getPlayState() {
        return toPublicState(playState);
    }

    /**
     * Pushes every field of params to the synthesizer. The local engine gets a resource path,
     * net_check and voice_id; the cloud engine gets voice_name, plus ent=x only when effect is 1.
     * Settings are stringified where the engine takes text.
     */
    private void applyParams() {

        if (synthesizer != null) {
            synthesizer.setParameter("params", params.extraParams);
            String engineType = params.engineType;
            int effect = params.effect;
            String voiceName = params.voiceName;
            if ("local".equals(engineType)) {
                synthesizer.setParameter("engine_type", "local");
                synthesizer.setParameter(
                        "tts_res_path", params.localResourcePath);
                synthesizer.setParameter("net_check", params.netCheck + "");
                String voiceId = params.voiceId;
                // A blank stored voice id falls back to the fixed name-to-id table; a name not in
                // the table gives an empty id.
                if (StringUtils.isBlank(voiceId)) {
                    voiceId = resolveVoiceId(voiceName);
                }
                synthesizer.setParameter("voice_id", voiceId);
            } else {
                synthesizer.setParameter("engine_type", "cloud");
                synthesizer.setParameter("voice_name", voiceName);
                if (1 == effect) {
                    synthesizer.setParameter("ent", "x");
                }
            }
            synthesizer.setParameter("speed", params.speed + "");
            synthesizer.setParameter("pitch", params.pitch);
            synthesizer.setParameter("volume", params.volume + "");
            synthesizer.setParameter("stream_type", params.streamType);
            synthesizer.setParameter("timeout", params.timeout);
            synthesizer.setParameter("tts_proc_scale", params.ttsProcScale);
        }
    }

    /**
     * Fixed lookup from a known voice name to its local voice id; any other name returns an empty
     * string.
     */
    private String resolveVoiceId(String voiceName) {
        String voiceId;
        switch (voiceName) {
            case "xiaofeng":
                voiceId = "4";
                break;
            case "xiaohong20":
                voiceId = "50005";
                break;
            case "xiaoyan":
                voiceId = "3";
                break;
            case "xiaoyin":
                voiceId = "51115";
                break;
            case "xiaoxi":
                voiceId = "51210";
                break;
            case "aisxchun":
                voiceId = "51130";
                break;
            case "aisyping":
                voiceId = "51170";
                break;
            case "xiaohou":
                voiceId = "51200";
                break;
            default:
                voiceId = "";
                break;
        }
        return voiceId;
    }

    public void speak(String text) {
        // Makes sure the synthesizer exists, then plays from offset 0 as a fresh start.
        initSynthesizer(HMApp.getContext());
        playText(text, 0, false);
    }

    public void speakFrom(String text, int startPosition) {
        // Drops the ticker loop and any pending RetryTask so that an old retry cannot replay the
        // previous text over the new one.
        ticker.removeCallbacksAndMessages(null);
        playText(text, startPosition, false);
    }


    /**
     * @param resume 是否是继续播放上一次的文本
     */
    final void playText(String text, int startPosition, boolean resume) {
        cachedSentenceRange = null;
        this.text = text;

        // A fresh start enters state 3, a retry enters state 6; blank text then moves straight to
        // state 2.
        if (!resume) {
            setPlayState(3, "8");
        } else {
            setPlayState(6, "9");
        }
        if (StringUtils.isBlank(text)) {
            playing = false;
            ticker.removeMessages(0);
            if (synthesizer != null) {
                synthesizer.stopSpeaking();
            }

            setPlayState(2, "10");
        } else {
            playing = true;
            speakFromOffset(startPosition, resume);
        }
    }

    /**
     * Restarts speaking from currentOffset. The new segment runs to the end of the sentence range
     * found there, or to the old segment end when none is found. Example: currentRange [100,300),
     * currentOffset 180 and a lookup of [150,420) give currentRange [180,420). The queued
     * nextRange [300,…) now starts inside it, so it is queued again from 420. With currentOffset 0
     * the whole currentText is spoken again.
     */
    private void restartFromOffset() {
        if (currentText != null) {
            if (currentRange != null && currentOffset > 0) {
                int[] sentencesRange = StringUtils.getSentencesRangeByOffset(text, currentOffset, 4000);
                int start = currentOffset;
                int end = currentRange[1];
                currentRange[0] = start;
                if (sentencesRange != null) { // 若 句子区间 为null, 则区间由当前朗读位置到当前段落末尾
                    end = sentencesRange[1];
                }
                String partText = StringUtils.substring(text, start, end);
                if (partText != null) {
                    currentText = partText;
                    currentRange[1] = end;
                }
            }
            playing = true;
            if (synthesizer != null) {
                synthesizer.startSpeaking(currentText, this);
            }
            if (currentRange != null && nextRange != null && nextRange[0] < currentRange[1]) {
                queueNextRange();
            }
        }
    }

    /**
     * Queues the range after currentRange as the next text. nextRange[0] is forced to
     * currentRange[1] so segments touch with no gap or overlap. A range that does not pass the
     * current end ends the chain at the next completion.
     */
    private void queueNextRange() {
        nextRange = StringUtils.getSentencesRangeByOffset(text, currentRange[1], 4000);
        if (nextRange != null && nextRange[1] > currentRange[1]) {
            nextRange[0] = currentRange[1];
            setNextText(text.substring(nextRange[0], nextRange[1]));
        } else {
            nextRange = null;
        }
    }

    private void speakFromOffset(int start, boolean resume) {
        initSynthesizer(HMApp.getContext());
        if (synthesizer != null) {
            // A negative start is clamped to 0.
            if (start < 0) {
                start = 0;
            }
            // currentOffset starts at start so that a retry before any progress callback resumes
            // from the same place.
            currentRange[1] = currentRange[0] = currentOffset = start;
            int[] sentencesRange = StringUtils.getSentencesRangeByOffset(text, currentRange[1], 4000);
            // No segment found at start ends playback in state 2 without speaking.
            if (sentencesRange == null) {
                playing = false;
                setPlayState(2, "11");
                return;
            }
            currentRange = sentencesRange;
            currentText = StringUtils.substring(text, currentRange[0], currentRange[1]);
            if (StringUtils.isBlank(currentText)) {
                playing = false;
                setPlayState(2, "12");
                return;
            }
            // Play event 1 and the begunNotified reset happen only on a fresh start, so a retry
            // does not resend events 1 and 3.
            if (!resume) {
                begunNotified = false;
                if (listener != null) {
                    listener.onPlayEvent(playerId, 1, 0);
                }
            }
            if (synthesizer != null) {
                synthesizer.startSpeaking(currentText, this);
            }
            // Same chaining rule as queueNextRange, except that a null substring also ends the
            // chain.
            nextRange = StringUtils.getSentencesRangeByOffset(text, currentRange[1], 4000);
            if (nextRange != null && nextRange[1] > currentRange[1]) {
                nextRange[0] = currentRange[1];
                String nextText = StringUtils.substring(text, nextRange[0], nextRange[1]);
                if (nextText != null) {
                    setNextText(nextText);
                } else {
                    nextRange = null;
                }
            } else {
                nextRange = null;
            }
        }
    }

    public void pause() {
        // Clearing all ticker messages also cancels any pending RetryTask.
        ticker.removeCallbacksAndMessages(null);
        int oldPlayState = playState;
        if (synthesizer != null) {
            synthesizer.pauseSpeaking();
            pausedWhileSpeaking = playState == 3;
        }
        playing = false;
        // Pausing in state 6 stops synthesis outright and sets state 7, which resume treats as a
        // restart from currentOffset.
        if (oldPlayState == 6) {
            if (synthesizer != null) {
                synthesizer.stopSpeaking();
            }
            setPlayState(7, "13");
        } else {
            setPlayState(5, "14");
        }
    }

    public void resume() {
        playing = true;
        // A pause before speaking began, a pending setting change, or a pause during retry all
        // restart from currentOffset; otherwise the engine resumes in place. Both flags are
        // cleared afterwards.
        if (pausedWhileSpeaking || pendingRestart || playState == 7) {
            restartFromOffset();
        } else {
            synthesizer.resumeSpeaking();
            setPlayState(4, "15");
        }
        pausedWhileSpeaking = false;
        pendingRestart = false;
    }

    /**
     * Stops speaking and returns to state 1; only the ticker loop message is removed.
     */
    public void stop() {
        ticker.removeMessages(0);
        playing = false;
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
        }
        setPlayState(1, "16");
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Writes the anchor's voice into params and applies it. In state 5 the restart is left for
     * resume; in states 3 and 4 speaking restarts at once from currentOffset to the end of its
     * sentence range. Example: offset 180 and a range of [150,420) speak text[180,420). nextRange
     * is left unchanged here.
     */
    public void updateVoice(AnchorUtils.AnchorInfo anchorInfo) {
        if (anchorInfo == null || anchorInfo.voice == null || synthesizer == null) {
            return;
        }

        initSynthesizer(HMApp.getContext());
        String voiceName = anchorInfo.voice.voiceName;

        // engine type
        if (anchorInfo.voice.isOffline()) {
            params.engineType = "local";
            params.localResourcePath = TtsPlayerParams.buildResourcePath(voiceName);
        } else {
            params.engineType = "cloud";
            params.localResourcePath = null;
        }
        params.effect = anchorInfo.voice.effect;
        params.voiceName = voiceName;
        params.voiceId = anchorInfo.voice.voiceId;
        applyParams();

        if (playState == 5) {
            pendingRestart = true;
        } else if (NumberUtils.isIn(playState, 4, 3)) {
            if (currentOffset > 0) {
                int[] sentencesRange = StringUtils.getSentencesRangeByOffset(text, currentOffset, 4000);
                if (sentencesRange == null) {
                    synthesizer.startSpeaking(currentText, this);
                } else {
                    currentRange = sentencesRange;
                    currentRange[0] = currentOffset;
                    String partText = StringUtils.substring(text, currentRange[0], currentRange[1]);
                    if (partText != null) {
                        currentText = partText;
                    }
                    synthesizer.startSpeaking(currentText, this);
                }
            } else {
                synthesizer.startSpeaking(currentText, this);
            }
        }
    }

    /**
     * The speed is stored in params in every case, but the engine is changed only when its current
     * speed parameter differs (an unparsable value reads as -1). The method returns false when
     * nothing changed, otherwise the setParameter result.
     */
    public boolean setSpeed(int speed) {
        boolean result = false;
        params.speed = speed;
        if (synthesizer != null && NumberUtils.parseInt(synthesizer.getParameter("speed"), -1) != speed) {
            result = synthesizer.setParameter("speed", speed + "");
            if (playState == 5) {
                pendingRestart = true;
            }
            if (playState == 3 || playState == 4) {
                restartFromOffset();
            }
        }
        return result;
    }

    private void setNextText(String text) {
        if (synthesizer != null) {
            // Gives the engine the text of the following segment through its next_text parameter.
            synthesizer.setParameter("next_text", text);
        }

    }

    /**
     * Stops and destroys the engine and moves to state 0, which toPublicState reports unchanged.
     */
    public void release() {
        ticker.removeMessages(0);
        if (synthesizer != null) {
            if (synthesizer.isSpeaking() && playing) {
            }
            synthesizer.stopSpeaking();
            synthesizer.destroy();
        }
        setPlayState(0, "17");
    }


    public int getElapsedMillis() {
        // Whole seconds counted by the ticker, times 1000. The count adds up across segments and
        // playbacks, and nothing in this class resets it.
        return ticker.getElapsedMillis();
    }

    public TtsPlayerParams getParams() {
        return params;
    }

    /**
     * Handler whose first message increments ticks and reschedules itself every 1000 ms, so one
     * message from onSpeakBegin or onSpeakResumed keeps counting until message 0 is removed.
     * Example: begin, then pause 2.5 s later, counts ticks at 0, 1 and 2, so 3000 ms.
     */
    private static class PlaybackTicker extends Handler {

        private int ticks = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ticks++;
            sendEmptyMessageDelayed(0, 1000);
        }

        int getElapsedMillis() {
            return 1000 * ticks;
        }
    }
}
