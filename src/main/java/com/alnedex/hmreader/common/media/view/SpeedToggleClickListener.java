/*
 * Steps the playback speed to the next value on each click and shows the matching speed icon. It
 * reads the current value from the view rather than from its own field.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.R;

/*default*/ class SpeedToggleClickListener implements View.OnClickListener {

    final AudioPlayerView view;
    /**
     * Last value passed to setSpeed; the switch never reads it.
     */
    int speedIndex;

    SpeedToggleClickListener(AudioPlayerView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // cycles 0.5x -> 0.75x -> 1x -> 1.25x -> 1.5x -> 2x -> 0.5x
        switch (view.getSpeed()) {
            case 25:
                view.speedImage.setImageResource(R.drawable.speed2);
                speedIndex = 38;
                view.setSpeed(speedIndex);
                Logging.d("speed_tag", "0.75倍语速现在语速是：" + view.getSpeed());
                break;
            case 38:
                view.speedImage.setImageResource(R.drawable.speed3);
                speedIndex = 50;
                view.setSpeed(speedIndex);
                Logging.d("speed_tag", "1倍语速现在语速是：" + view.getSpeed());
                break;
            // E.g. a current speed of 50 sets icon speed4 and speed 63. The log then reads back
            // whatever value the view now reports.
            case 50:
                view.speedImage.setImageResource(R.drawable.speed4);
                speedIndex = 63;
                view.setSpeed(speedIndex);
                Logging.d("speed_tag", "1.25倍语速现在语速是：" + view.getSpeed());
                break;
            case 63:
                view.speedImage.setImageResource(R.drawable.speed5);
                speedIndex = 75;
                view.setSpeed(speedIndex);
                Logging.d("speed_tag", "1.5倍语速现在语速是：" + view.getSpeed());
                break;
            case 75:
                view.speedImage.setImageResource(R.drawable.speed6);
                speedIndex = 100;
                view.setSpeed(speedIndex);
                Logging.d("speed_tag", "2倍语速现在语速是：" + view.getSpeed());
                break;
            // The top value wraps to 25 and the first icon, closing the cycle.
            case 100:
                view.speedImage.setImageResource(R.drawable.speed1);
                speedIndex = 25;
                view.setSpeed(speedIndex);
                Logging.d("speed_tag", "0.5倍语速现在语速是：" + view.getSpeed());
                break;
            // Any value other than the six cases lands here, leaving both speed and icon
            // unchanged.
            default:
                break;
        }
    }
}
