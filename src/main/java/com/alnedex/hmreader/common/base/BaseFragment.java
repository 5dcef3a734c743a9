/*
 * Fragment helpers that reach through the host activity. Toasts check for a null context, and
 * dismissing the loading dialog or reading log extras works only when the host is a BaseActivity.
 */
package com.alnedex.hmreader.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/** Base of the hmreader fragments: toasts, the host's loading dialog and the page logs. */
public class BaseFragment extends Fragment {

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String message) {
        // getContext is null while the fragment is detached, and the toast is then skipped.
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void hideLoadingDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoading();
        }
    }

    /** The log extras of the hosting screen (empty when it is not a BaseActivity). */
    public Bundle getLogBundle() {
        return getActivity() instanceof BaseActivity ? ((BaseActivity) getActivity()).getLogBundle() : new Bundle();
    }
}
