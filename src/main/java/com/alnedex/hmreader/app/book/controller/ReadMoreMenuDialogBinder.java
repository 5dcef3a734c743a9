/*
 * Concrete menu class that supplies the view plumbing for ReadMoreMenuDialog. It inflates the menu
 * layout, finds views by id once the view exists, and wires each button to a small listener that
 * calls back into the menu, then runs initViews(). During onCreate it installs its own notifier
 * and registers itself there, so onViewCreated can later notify it with the created view.
 * onDestroyView drops the content view and the bound view fields.
 */
package com.alnedex.hmreader.app.book.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alnedex.hmreader.R;

public final class ReadMoreMenuDialogBinder extends ReadMoreMenuDialog implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    
    /**
     * Per-instance notifier; this fragment registers itself on it in onCreate and fires it in
     * onViewCreated.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only for the length of onCreate, so the registration
        // lands on this instance's notifier; the previous one is restored afterwards.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerCallbacks(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(final int id) {
        // Returns null when no content view is held, that is before onCreateView or after
        // onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return (T) (contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The menu layout is inflated only if the superclass created no view, and it is not
        // attached to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.layout_read_menu_more, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these fields after the view is destroyed keeps the fragment from holding on to
        // views of a destroyed layout.
        contentView_ = null;
        bookmarkButton = null;
        shareLayout = null;
        divider = null;
    }

    private void registerCallbacks(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying here, once the view exists, runs onViewChanged with this fragment as the
        // source of views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Views come through internalFindViewById, so they are looked up in contentView_.
        bookmarkButton = ((ImageButton) hasViews.internalFindViewById(R.id.btn_bookmark));
        shareLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.layout_share));
        divider = ((View) hasViews.internalFindViewById(R.id.divider));
        {
            View view = hasViews.internalFindViewById(R.id.btn_close);
            View view_btn_book_detail = hasViews.internalFindViewById(R.id.btn_book_detail);
            View view_btn_feedback = hasViews.internalFindViewById(R.id.btn_feedback);
            View view_btn_share_moment = hasViews.internalFindViewById(R.id.btn_share_moment);
            View view_btn_share_wechat = hasViews.internalFindViewById(R.id.btn_share_wechat);
            View view_btn_share_qq = hasViews.internalFindViewById(R.id.btn_share_qq);
            View view_btn_share_qzone = hasViews.internalFindViewById(R.id.btn_share_qzone);
            View view_btn_share_sina = hasViews.internalFindViewById(R.id.btn_share_sina);
            View view_btn_copy_link = hasViews.internalFindViewById(R.id.btn_copy_link);
            // Each listener is attached only if its view exists in the layout; a missing id leaves
            // that button without a listener.
            if (view!= null) {
                view.setOnClickListener(new CloseClickListener(this));
            }
            if (bookmarkButton!= null) {
                bookmarkButton.setOnClickListener(new BookmarkClickListener(this));
            }
            if (view_btn_book_detail!= null) {
                view_btn_book_detail.setOnClickListener(new BookDetailClickListener(this));
            }
            if (view_btn_feedback!= null) {
                view_btn_feedback.setOnClickListener(new FeedbackClickListener(this));
            }
            if (view_btn_share_moment!= null) {
                view_btn_share_moment.setOnClickListener(new ShareMomentClickListener(this));
            }
            if (view_btn_share_wechat!= null) {
                view_btn_share_wechat.setOnClickListener(new ShareWechatClickListener(this));
            }
            if (view_btn_share_qq!= null) {
                view_btn_share_qq.setOnClickListener(new ShareQqClickListener(this));
            }
            if (view_btn_share_qzone!= null) {
                view_btn_share_qzone.setOnClickListener(new ShareQzoneClickListener(this));
            }
            if (view_btn_share_sina!= null) {
                view_btn_share_sina.setOnClickListener(new ShareSinaClickListener(this));
            }
            if (view_btn_copy_link!= null) {
                view_btn_copy_link.setOnClickListener(new CopyLinkClickListener(this));
            }
        }
        // initViews runs last, once the view fields it reads are set.
        initViews();
    }

}
