/*
 * Receives the speech synthesizer's initialization result and logs the code only when it is
 * nonzero; the held player is never used.
 */
package com.alnedex.hmreader.app.tts;

import com.iflytek.cloud.InitListener;
import com.iflytek.lab.util.Logging;

class InitCallback implements InitListener {

    final TtsPlayer player;

    InitCallback(TtsPlayer player) {
        this.player = player;
    }

    @Override
    public void onInit(int code) {
        if (code != 0) {
            Logging.e("TTSPlayer", "初始化失败,错误码：MscSpeechLog " + code);
        }
    }
}
