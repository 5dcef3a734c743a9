/*
 * Base for the app's fragments: it keeps the host activity, shows and hides an optional loading
 * view and error view from the layout, and manages one loading dialog at a time. onCreate stores
 * the activity and onViewCreated looks up both views, so the show and hide methods only act after
 * those callbacks. When the error view is tapped it hides itself and calls the reload listener set
 * by a subclass.
 */
package com.iflytek.ggread.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.ggread.widget.GuGuLoadingDialog;
import com.iflytek.ggread.xszssq.R;
import com.iflytek.util.log.Logging;
import com.iflytek.view.GuGuOnReloadListener;

public class GuGuBaseFragment extends Fragment {
	private static final String TAG = GuGuBaseFragment.class.getSimpleName();
	private static final boolean DEBUG = false;
	/**
	 * Latest loading dialog, or null until showLoadingDialog first runs.
	 */
	private GuGuLoadingDialog dialog;
	/**
	 * Captured in onCreate and used as the context for the loading dialog and by subclasses.
	 */
	protected Activity mActivity;
	/**
	 * Looked up by id in onViewCreated and null if the layout has no such view, which is why every
	 * show and hide method checks for null first.
	 */
	private ViewGroup mLoadingView;
	private View mLoadingErrorView;
	/**
	 * Read when the error view is tapped, not when the click handler is attached, so it can be set
	 * before or after showErrorView.
	 */
	GuGuOnReloadListener mOnReloadListener;

	protected void hideErrorView() {
		if (mLoadingErrorView != null)
			mLoadingErrorView.setVisibility(View.GONE);
	}

	public void hideLoadingDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	protected void hideLoadingView() {
		if (mLoadingView != null)
			mLoadingView.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public void onPause() {
		super.onPause();
		Logging.d(TAG, this.getClass().getSimpleName() + " onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Logging.d(TAG, this.getClass().getSimpleName() + " onResume");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mLoadingView = (ViewGroup) view.findViewById(R.id.loading_layout);
		mLoadingErrorView = view.findViewById(R.id.error_loading);
	}

	public void setOnReloadListener(GuGuOnReloadListener listener) {
		this.mOnReloadListener = listener;
	}

	/**
	 * The loading view is hidden first so the two views never show together; the click handler is
	 * reattached on each call, and with no listener a tap only hides the error view.
	 */
	protected void showErrorView() {
		hideLoadingView();

		if (mLoadingErrorView != null) {
			mLoadingErrorView.setVisibility(View.VISIBLE);
			mLoadingErrorView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideErrorView();
					if (mOnReloadListener != null) {
						mOnReloadListener.onClickReload();
					}
				}

			});
		}
	}

	public void showLoadingDialog(String text, boolean cancelable) {
		// Each call dismisses any dialog still showing, then creates a new one and replaces the
		// field, so hideLoadingDialog reaches the latest one.
		hideLoadingDialog();
		dialog = new GuGuLoadingDialog(mActivity);
		dialog.update(text, cancelable);
		dialog.show();
	}

	public void showLoadingDialog(boolean cancelable) {
		showLoadingDialog(getString(R.string.loading_common_text), cancelable);
	}

	protected void showLoadingView() {
		showLoadingView(getString(R.string.loading_common_text));
	}

	protected void showLoadingView(String text) {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
			// The loading layout must contain a loading_text TextView; findViewById returns null
			// otherwise and setText throws.
			TextView tx = (TextView) mLoadingView.findViewById(R.id.loading_text);
			tx.setText(text);
		}
		hideErrorView();
	}
}
