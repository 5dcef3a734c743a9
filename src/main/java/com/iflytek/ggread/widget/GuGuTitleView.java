/*
 * Builds a title bar by inflating its layout into this FrameLayout and routing clicks to a single
 * listener as an index. The back button reports 1 and the title reports 0, and the title can be
 * clicked only after the four-argument setTitle enables it. With no listener set, clicks are
 * ignored.
 */
package com.iflytek.ggread.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iflytek.ggread.xszssq.R;

/**
 * The title bar of the app's screens: a title and a back button (index 1), whose clicks go to the
 * {@link OnTitleViewClickListener}.
 */
public class GuGuTitleView extends FrameLayout implements View.OnClickListener {

    /**
     * index is 1 for the back button and 0 for the title.
     */
    public interface OnTitleViewClickListener {
        void onClick(GuGuTitleView view, int index);
    }

    private final TextView titleText;
    private final View backButton;
    /**
     * May stay null; onClick then does nothing.
     */
    private OnTitleViewClickListener listener;

    public GuGuTitleView(Context context) {
        this(context, null);
    }

    public GuGuTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this means the layout's views become children of the title view itself.
        LayoutInflater.from(context).inflate(R.layout.gugu_title_view, this, true);
        titleText = (TextView) findViewById(R.id.title_text);
        backButton = findViewById(R.id.title_back);
        backButton.setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    /**
     * Sets the title with an icon on either side of it (0 for none); a clickable title reports
     * index 0 when tapped.
     */
    public void setTitle(String title, int leftIcon, int rightIcon, boolean clickable) {
        titleText.setText(title);
        // The icons are resource ids placed left and right of the text; 0 places none on that
        // side.
        titleText.setCompoundDrawablesWithIntrinsicBounds(leftIcon, 0, rightIcon, 0);
        // Turning clickable off also removes the listener, so the title no longer reports index 0.
        titleText.setOnClickListener(clickable ? this : null);
        titleText.setClickable(clickable);
    }

    /**
     * Shows or hides the button at index (1: back).
     */
    public void setButtonVisible(int index, boolean visible) {
        // Only index 1 is handled; any other index is ignored.
        if (index == 1) {
            backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnTitleViewClickListener(OnTitleViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Anything that is not the back button can only be the title, which gets this listener
            // only when clickable, so it maps to 0.
            listener.onClick(this, v == backButton ? 1 : 0);
        }
    }
}
