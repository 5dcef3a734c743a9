/*
 * Dialog-fragment helpers: a page name and source page for the logs, a toast that is skipped while
 * detached, and a dismissal that works even after the state is saved.
 */
package com.alnedex.hmreader.common.base;

import android.support.v4.app.DialogFragment;
import android.widget.Toast;

/** Base of the hmreader dialogs (shown with show(fragmentManager, tag)): toasts and the page logs. */
public class BaseFragment2 extends DialogFragment {

    public String getPageName() {
        return getClass().getSimpleName();
    }

    /** The page of the hosting screen. */
    public String getSourcePage() {
        return getActivity() instanceof BaseActivity ? ((BaseActivity) getActivity()).getPageName() : "";
    }

    public void showToast(int resId) {
        if (getContext() != null) {
            Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    public void dismissDialog() {
        // Without a fragment manager the dialog is not attached, so there is nothing to dismiss.
        // Allowing state loss lets the dismissal run after onSaveInstanceState.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
