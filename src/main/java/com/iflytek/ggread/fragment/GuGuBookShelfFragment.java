/*
 * Bookshelf tab: it places a GuGuBookShelfView in the layout's container and refreshes its list on
 * resume and whenever a local broadcast reports a book was downloaded, added or deleted. The
 * receiver is registered in onCreate and unregistered in onDestroy, so it listens for the whole
 * fragment lifetime, not just while the view exists. A banner ad stays hidden unless config allows
 * ads and one actually loads. Among the IBookShelfView callbacks only showProgress and
 * hideProgress do anything; they map to the base loading view.
 */
package com.iflytek.ggread.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.view.IBookShelfView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.widget.GuGuBookShelfView;
import com.iflytek.ggread.xszssq.R;

import java.util.List;

public class GuGuBookShelfFragment extends GuGuBaseFragment implements IBookShelfView {
    GuGuBookShelfView bookShelfView;

    AdView adView;

    @Override
    public void hideError() {
    }

    @Override
    public void hideProgress() {
        hideLoadingView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These three actions must match the strings tested in the receiver; an action added here
        // but not there would be delivered and ignored.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iflytek.ggread.ACTION_DOWNLOAD_BOOK");
        intentFilter.addAction("com.iflytek.ggread.ACTION_BOOK_SHELF_ADD");
        intentFilter.addAction("com.iflytek.ggread.ACTION_DELETE_BOOK");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gugu_fragment_bookshelf, container, false);
    }

    @Override
    public void onDestroy() {
        // Uses the same receiver instance registered in onCreate; mActivity is still set here
        // because onCreate assigned it.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiver);
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pausing the ad before super and resuming it after super keeps ad activity inside the
        // fragment's resumed period.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        if (bookShelfView != null) {
            // Every return to the foreground refreshes the list with true, while broadcast-driven
            // refreshes pass false.
            bookShelfView.updateListView(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
       
        ViewGroup container = (ViewGroup) view.findViewById(R.id.container);
        bookShelfView = new GuGuBookShelfView(mActivity);
        // The shelf view is built in code and only its content view is attached to the container
        // from the layout.
        container.addView(bookShelfView.getContentView());

        // Hidden until onAdLoaded makes it visible, so when ads are off or a request fails no
        // empty banner space is shown.
        adView = (AdView) getView().findViewById(R.id.banner);
        adView.setVisibility(View.GONE);
        showBanner();
    }

    @Override
    public void showBooks(List<GuGuBook> books) {
    }

    @Override
    public void showError(GuGuException exception) {

    }

    @Override
    public void showProgress() {
        showLoadingView();
    }

    @Override
    public void updateBooks(GuGuBook mGuGuBook) {
    }

    private void showBanner() {
        // When showAds() is false no request is sent and the banner stays GONE.
        if (IflytekConfigs.showAds()) {
            AdRequest request = new AdRequest.Builder().build();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(request);
        }
    }

    /**
     * Created with the fragment, before onCreate registers it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any change to the shelf refreshes the list
            if ("com.iflytek.ggread.ACTION_DELETE_BOOK".equals(action)
                    || "com.iflytek.ggread.ACTION_BOOK_SHELF_ADD".equals(action)
                    || "com.iflytek.ggread.ACTION_DOWNLOAD_BOOK".equals(action)) {
                // A broadcast can arrive before onViewCreated, when bookShelfView is still null;
                // the refresh is then skipped.
                if (bookShelfView != null) {
                    bookShelfView.updateListView(false);
                }
            }
        }
    };
}
