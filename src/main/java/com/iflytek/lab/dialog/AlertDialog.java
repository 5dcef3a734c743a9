/*
 * Builds its whole layout in code: a vertical white box holding a title, a message and a row of
 * three buttons, all hidden until set. The setters return this, so calls can be chained before
 * show(). Every button is bound through bind, which wraps the given listener and falls back to
 * dismiss when none is given.
 */
package com.iflytek.lab.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's tip dialog: a title, a message and up to three buttons in a row (left, center,
 * right). A button without a listener closes the dialog; a listener decides itself. The
 * highlighted button (0 left, 1 right) is shown bold.
 */
public class AlertDialog extends Dialog {

    /** Click on a dialog button. */
    public interface OnClickListener extends View.OnClickListener {
        @Override
        void onClick(View v);
    }

    private final TextView titleView;
    private final TextView messageView;
    private final Button leftButton;
    private final Button centerButton;
    private final Button rightButton;

    public AlertDialog(Context context) {
        super(context);
        // 16 dp in pixels. At density 2 this is 32, so the bottom padding is 16.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);
        root.setBackgroundColor(Color.WHITE);

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        messageView = new TextView(context);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setTextSize(16);
        messageView.setPadding(0, padding / 2, 0, padding);
        messageView.setVisibility(View.GONE);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Buttons are pushed to the end of the row when visible ones do not fill it.
        buttons.setGravity(Gravity.END);
        leftButton = addButton(buttons);
        centerButton = addButton(buttons);
        rightButton = addButton(buttons);
        root.addView(buttons);

        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private Button addButton(LinearLayout parent) {
        Button button = new Button(getContext());
        button.setVisibility(View.GONE);
        // Width 0 with weight 1 splits the row equally among the visible buttons, because GONE
        // views take no space.
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Dialog's window title, so the text shows in this layout's own title view.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    public AlertDialog setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMessage(int messageId) {
        return setMessage(getContext().getString(messageId));
    }

    /**
     * Rebinding a button replaces its earlier text and listener.
     */
    private void bind(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A given listener fully replaces the default, so it must call dismiss itself if
                // the dialog should close.
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }

    public AlertDialog setLeftButton(int textId) {
        return setLeftButton(textId, null);
    }

    public AlertDialog setLeftButton(int textId, View.OnClickListener listener) {
        bind(leftButton, getContext().getString(textId), listener);
        return this;
    }

    public AlertDialog setLeftButton(String text, int textColor, View.OnClickListener listener) {
        bind(leftButton, text, listener);
        leftButton.setTextColor(textColor);
        return this;
    }

    public AlertDialog setRightButton(int textId, View.OnClickListener listener) {
        bind(rightButton, getContext().getString(textId), listener);
        return this;
    }

    public AlertDialog setRightButton(String text, int textColor, View.OnClickListener listener) {
        bind(rightButton, text, listener);
        rightButton.setTextColor(textColor);
        return this;
    }

    public AlertDialog setCenterButton(int textId) {
        // The center button always gets the default, so it only closes the dialog.
        bind(centerButton, getContext().getString(textId), null);
        return this;
    }

    /** The negative button is the left one. */
    public AlertDialog setNegativeButton(int textId, View.OnClickListener listener) {
        return setLeftButton(textId, listener);
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        // Binds the left button without setting a color, so it keeps any color set earlier.
        bind(leftButton, text, listener);
        return this;
    }

    /** The positive button is the right one. */
    public AlertDialog setPositiveButton(int textId, View.OnClickListener listener) {
        return setRightButton(textId, listener);
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        bind(rightButton, text, listener);
        return this;
    }

    /** Shows button index (0 left, 1 right) bold, the other plain. */
    public AlertDialog setHighlight(int index) {
        // An index other than 0 or 1 leaves both buttons plain, and the center button is never
        // changed.
        leftButton.setTypeface(index == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        rightButton.setTypeface(index == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        return this;
    }
}
