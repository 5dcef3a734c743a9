/*
 * Replays the player's text from its last spoken offset as a resume; TtsPlayer posts it after
 * retryable errors.
 */
package com.alnedex.hmreader.app.tts;

class RetryTask implements Runnable {

    final TtsPlayer player;

    RetryTask(TtsPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.playText(player.text, player.currentOffset, true);
    }
}
