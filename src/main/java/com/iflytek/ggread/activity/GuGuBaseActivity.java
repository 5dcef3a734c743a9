package com.iflytek.ggread.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.widget.GuGuLoadingDialog;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.ggread.xszssq.R;
import com.iflytek.util.common.KeyboardUtil;
import com.iflytek.util.log.Logging;
import com.iflytek.view.GuGuOnReloadListener;
import com.obvelia.CustomWebView;

/**
 * Shared base for the app's activities. It sets context to this in onCreate and initialises global
 * params unless a subclass clears initGlobalParams first.
 */
public class GuGuBaseActivity extends FragmentActivity implements GuGuTitleView.OnTitleViewClickListener {
    public Context context;
    /**
     * Only takes effect when changed before super.onCreate runs.
     */
    protected boolean initGlobalParams = true;
    public CustomWebView webView;
    private static final String TAG = "GuGuBaseActivity";
    private static final boolean DEBUG = true;

    private View mErrorView;
    private ViewGroup mLoadingView;

    /**
     * Set at the start of onDestroy, before super.onDestroy, so callbacks already see true during
     * teardown.
     */
    private boolean mDestroyed;
    /**
     * <p>Hides the error view</p>
     */
    protected void hideErrorView() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no dialog was created or it is not showing.
     */
    public void hideLoadingDialog() {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    /**
     * <p>Hides the loading view</p>
     */
    protected void hideLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns this class's own flag, which is true from the start of onDestroy.
     */
    public boolean isDestroyed(){
        return this.mDestroyed;
    }

    /**
     * Title index 1 hides the keyboard and finishes; other indexes are ignored.
     */
    @Override
    public void onClick(GuGuTitleView view, int index) {
        if (index == 1) {
            // hide the inputting panel
            KeyboardUtil.hide(this);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (initGlobalParams) {
            // 初始化数据
            SystemInfo.initGlobalParams(this, null);
        }
    }

    @Override
    public void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
        if (DEBUG) {
            Logging.d(TAG, getClass().getSimpleName() + " onDestroy");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DEBUG) {
            Logging.d(TAG, getClass().getSimpleName() + " onPause");
        }
        // webView is only assigned by subclasses and stays null in the others.
        if (webView != null) {
            webView.OnPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) {
            Logging.d(TAG, getClass().getSimpleName() + " onResume");
        }
        if (webView != null) {
            webView.OnResume();
        }
    }

    /**
     * PURPOSE: finding the layout of loading style and Error Style controls
     */
    @Override
    public void setContentView(int layoutResID) {
        // Either view may be absent from the layout, so every use checks for null. The error view
        // always starts hidden.
        super.setContentView(layoutResID);
        mLoadingView = (ViewGroup) findViewById(R.id.loading_layout);
        mErrorView = findViewById(R.id.error_loading);
        if (mErrorView != null) mErrorView.setVisibility(View.GONE);
    }

    /**
     * Package-private so GuGuBaseReloadListener can read it.
     */
    GuGuOnReloadListener mOnReloadListener;

    /**
     * The callback Function Register When clicked reload
     *
     * @param listener
     */
    public void setOnReloadListener(GuGuOnReloadListener listener){
        mOnReloadListener = listener;
    }

    private GuGuLoadingDialog dialog;//Load the dialog box
    /**
     * Shows the error view; clicking it triggers a reload
     */
    protected void showErrorView() {
        hideLoadingView();
        if (mErrorView != null) {
            mErrorView.setVisibility(View.VISIBLE);
            mErrorView.setOnClickListener(new GuGuBaseReloadListener(this));
        }
    }

    /**
     * The display loads a dialog box
     * @param resId String Resources ID
     */
    public void showLoadingDialog(int resId){
        showLoadingDialog(getString(resId),true);
    }

    /**
     * Show the loading dialog box, can be set if you can Cancel the event
     * @param resId String Resources ID
     */
    public void showLoadingDialog(int resId,boolean cancel){
        showLoadingDialog(getString(resId),cancel);
    }

    /**
     * The display loads a dialog box for the information to be displayed
     * @param msg Loading Dialog Information
     */
    public void showLoadingDialog(String msg){
        showLoadingDialog(msg,true);
    }

    /**
     * Every call dismisses any dialog still showing, then creates a new one and replaces the
     * reference, so hideLoadingDialog reaches the most recent one.
     */
    public void showLoadingDialog(String msg,boolean cancel){
        hideLoadingDialog();
        dialog = new GuGuLoadingDialog(this);
        dialog.update(msg,cancel);
        dialog.show();
    }

    /**
     * The display loads the dialog box
     */
    public void showLoadingDialog(boolean cancel){
        showLoadingDialog(getString(R.string.loading_common_text),cancel);
    }

    /**
     * If it is loading, to display information
     */
    protected void showLoadingView() {
        showLoadingView(getString(R.string.loading_common_text));
    }

    /**
     * If the load is loaded with the specified text information display
     * @param msg Display information
     */
    protected void showLoadingView(String msg) {
        // Assumes the loading layout contains R.id.loading_text whenever the loading layout itself
        // exists.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            TextView loadingText = (TextView) mLoadingView.findViewById(R.id.loading_text);
            loadingText.setText(msg);
        }
        //disble error view
        hideErrorView();
    }
}
