/*
 * Activity that hosts a BrowserFragment and closes itself on a rightward swipe. Every touch goes
 * through dispatchTouchEvent, which feeds a VelocityTracker and records where the gesture started.
 * On each move it checks horizontal distance, vertical drift and vertical speed before finishing,
 * and the event always continues to normal dispatch afterwards. loadBrowserFragment creates the
 * browser from the url, title and recommendation fields as they stand when it is called.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.FrameLayout;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.BookRecommendation;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.BrowserFragment;

public class SwipeBackBrowserActivity extends BaseActivity {

    String title;
    String pageName;

    String url;
    BookRecommendation bookRecommendation;

    FrameLayout fragment;

    /**
     * Raw screen coordinates of the current gesture's down point and of its latest move.
     */
    private float touchStartX;
    private float touchStartY;
    private float touchX;
    private float touchY;
    private VelocityTracker velocityTracker;

    public static void start(Context context, String url, BookRecommendation bookRecommendation) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("bookRecommendation", bookRecommendation);
        // start() launches BookRecommendationActivity_, not this class, passing the url and
        // recommendation as extras.
        intent.setClass(context, BookRecommendationActivity_.class);
        context.startActivity(intent);
    }

    public void loadBrowserFragment() {
        setPageUrl(url);
        BrowserFragment browserFragment = BrowserFragment.newInstance(url, title, bookRecommendation);
        // The fragment is added, not replaced, into the container with id fragment, so calling
        // this twice stacks two browsers.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, browserFragment).commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        trackVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // The tracker is recycled at the end of each gesture; the next event obtains a new
                // one in trackVelocity.
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getRawX();
                touchY = event.getRawY();
                // Distances are raw pixels from the down point, truncated to int. Example: down at
                // (50, 400), move to (180, 430) gives x = 130 and y = 30, which closes the page if
                // vertical speed is under 1000.
                final int x = (int) (touchX - touchStartX);
                final int y = (int) (touchY - touchStartY);
                final int verticalVelocity = getVerticalVelocity();
                // a rightward swipe with little vertical movement closes the page
                if (x > 100 && y < 100 && y > -100
                        && verticalVelocity < 1000) {
                    finish();
                }
                break;
        }
        // Events always continue to the normal dispatch, even the move that calls finish().
        return super.dispatchTouchEvent(event);
    }

    private void trackVelocity(final MotionEvent event) {
        if (null == velocityTracker) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        // Relies on a tracker existing; trackVelocity runs before the switch on every event, so
        // one exists at ACTION_UP.
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private int getVerticalVelocity() {
        // Units of 1000 give pixels per second; taking the absolute value treats upward and
        // downward speed alike.
        velocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) velocityTracker.getYVelocity();
        return Math.abs(velocity);
    }

    @Override
    public String getPageName() {
        return pageName;
    }
}
