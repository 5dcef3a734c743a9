package com.iflytek.ggread.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.ggread.xszssq.R;

/**
 * A small modal "loading" dialog with a spinner and a message.
 */
public class GuGuLoadingDialog extends Dialog {
    private final TextView messageView;

    public GuGuLoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gugu_loading_dialog);
        messageView = (TextView) findViewById(R.id.loading_text);
    }

    /**
     * Sets the message and whether back or a touch outside may cancel the dialog.
     */
    public void update(String message, boolean cancelable) {
        messageView.setText(message);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }
}
