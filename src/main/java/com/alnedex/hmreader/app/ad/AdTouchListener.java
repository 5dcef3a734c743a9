/*
 * Turns raw touches on an AdView into ad clicks: a press arms a click at its X position,
 * horizontal drift cancels it, and release reports it to the owner's clickListener. In debug
 * builds, a release before the owner has recorded an impression only shows a warning toast.
 */
package com.alnedex.hmreader.app.ad;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.common.widget.ToastHelper;

class AdTouchListener implements View.OnTouchListener {

    final AdView owner;
    /**
     * Set on every press and cleared by too much movement; moving back afterwards never restores
     * it, because only ACTION_DOWN sets it.
     */
    private boolean clicked;
    private float downX;
    final Context context;

    AdTouchListener(AdView owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                clicked = true;
                downX = event.getX();
                Logging.d("xxx", "ACTION_DOWN:" + clicked + "|" + downX);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // moving beyond the touch slop cancels the click
                if (Math.abs(event.getX() - downX) >= owner.touchSlop) {
                    clicked = false;
                }
                Logging.d("xxx", "ACTION_MOVE:" + clicked + "|" + Math.abs(event.getX()));
                break;
            }
            case MotionEvent.ACTION_UP: {
                Logging.d("xxx", "ACTION_UP:" + clicked + "|" + Math.abs(event.getX()));
                if (!owner.impressionRecorded && IflyHelper.isDebug()) {
                    ToastHelper.show(context, "invoke recordImpression() first");
                    break;
                }

                if (clicked && owner.clickListener != null) {
                    owner.clickListener.handleClick(owner);
                }
                break;
            }
        }
        // Always consumes the event, so the view keeps receiving the MOVE and UP events of the
        // gesture.
        return true;
    }

}
