/*
 * A fragment-based more-options menu for one book page in the reader, offering bookmarking, book
 * detail, feedback, sharing and link copying. create() builds the instance as the
 * ReadMoreMenuDialogBinder subclass, which inflates the layout, binds the views and click
 * listeners and then calls initViews(). Every action dismisses the menu first. Bookmark changes
 * are not stored here but broadcast locally as add or delete requests. Dismissal is also
 * broadcast, before any listener set through setDismissListener is called.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.model.BookmarkManager;
import com.alnedex.hmreader.app.share.bean.ShareInfo;
import com.alnedex.hmreader.app.share.helper.ShareHelper;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.BaseFragment2;
import com.alnedex.hmreader.common.config.AppConfig;

public class ReadMoreMenuDialog extends BaseFragment2 {

    Book book;
    String sourceKey;
    String sourceName;
    int sourceType;
    /**
     * The page whose bookmark state is checked and toggled.
     */
    TextChapter.PageInfo pageInfo;

    ImageButton bookmarkButton;
    LinearLayout shareLayout;
    View divider;

    ShareInfo shareInfo;

    ShareHelper shareHelper;
    /**
     * Bookmark state as last known to this menu: set in initViews, flipped by toggleBookmark, and
     * used to pick which request to broadcast.
     */
    boolean bookmarked;
    private DialogInterface.OnDismissListener dismissListener;

    public static ReadMoreMenuDialog create(Book book, String sourceKey, String sourceName, int sourceType,
            TextChapter.PageInfo pageInfo) {
        // The binder subclass is created so its view lookup and click wiring run; fields are set
        // directly and also saved as arguments.
        ReadMoreMenuDialog dialog = new ReadMoreMenuDialogBinder();
        dialog.book = book;
        dialog.sourceKey = sourceKey;
        dialog.sourceName = sourceName;
        dialog.sourceType = sourceType;
        dialog.pageInfo = pageInfo;
        Bundle args = new Bundle();
        args.putParcelable("book", book);
        args.putString("source.key", sourceKey);
        args.putString("source.name", sourceName);
        args.putInt("source.type", sourceType);
        // PageInfo is stored through putSerializable, so it must be Serializable for the arguments
        // to be saved.
        args.putSerializable("page.info", pageInfo);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A menu that the system recreates gets no create() call, so the fields come from the
        // arguments.
        Bundle args = getArguments();
        book = args.getParcelable("book");
        sourceKey = args.getString("source.key");
        sourceName = args.getString("source.name");
        sourceType = args.getInt("source.type");
        pageInfo = (TextChapter.PageInfo) args.getSerializable("page.info");
    }

    /**
     * Returns this so the call can be chained after create().
     */
    public ReadMoreMenuDialog setDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
        return this;
    }

    /**
     * Runs after the views are bound. The divider and the share row both follow the same
     * share-enabled flag.
     */
    void initViews() {
        divider.setVisibility(AppConfig.isShareEnabled() ? View.VISIBLE : View.GONE);
        shareLayout.setVisibility(!AppConfig.isShareEnabled() ? View.GONE : View.VISIBLE);

        // A fresh BookmarkManager checks whether this page is already bookmarked, and the icon is
        // chosen to match.
        bookmarked = new BookmarkManager().isPageBookmarked(book.getBookId(), pageInfo);
        if (bookmarked) {
            bookmarkButton.setImageResource(R.mipmap.ic_bookmark_added_normal);
        } else {
            bookmarkButton.setImageResource(R.mipmap.ic_bookmark_not_added_normal);
        }

        // The ShareInfo is filled from the book as share type 1 and handed to a new ShareHelper
        // that every share action below uses.
        shareHelper = new ShareHelper(getContext());
        shareInfo = new ShareInfo();
        if (book != null) {
            shareInfo.setShareId(book.getBookId());
            shareInfo.setShareTitle(book.getName());
            shareInfo.setShareText(book.getDescription());
            shareInfo.setShareImageUrl(book.absoluteCoverUrl());
            shareInfo.setShareType(1);
            shareInfo.setShareBookAuthor(book.getAuthor());
        }
        shareHelper.setShareInfo(shareInfo);
    }

    void closeMenu() {
        dismissDialog();
    }

    /**
     * The menu only broadcasts the request and changes no stored bookmark itself; the icon and
     * flag switch at once to the new state.
     */
    void toggleBookmark() {
        dismissDialog();
        Intent intent;
        if (bookmarked) {
            intent = new Intent("com.alnedex.hmread.DELETE_BOOKMARK");
            bookmarkButton.setImageResource(R.mipmap.ic_bookmark_not_added_normal);
        } else {
            intent = new Intent("com.alnedex.hmread.ADD_BOOKMARK");
            bookmarkButton.setImageResource(R.mipmap.ic_bookmark_added_normal);
        }
        bookmarked = !bookmarked;
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    void openBookDetail() {
        dismissDialog();
        BookDetailActivity.open(getActivity(), book.getBookId(), getSourcePage());
    }

    void openFeedback() {
        dismissDialog();
        FeedbackActivity.show(getActivity(), 0, book.getBookId(), sourceKey, sourceName, sourceType);
    }

    void shareToMoments() {
        dismissDialog();
        shareHelper.shareWechatMoments();
    }

    void shareToWechat() {
        dismissDialog();
        shareHelper.shareWechat();
    }

    void shareToQq() {
        dismissDialog();
        shareHelper.shareQq();
    }

    void shareToQzone() {
        dismissDialog();
        shareHelper.shareQzone();
    }

    void shareToSina() {
        dismissDialog();
        shareHelper.shareSina();
    }

    void copyLink() {
        // Concatenating with "" makes a null link copy as the text "null"; the context must be a
        // BaseActivity for the toast cast to work.
        dismissDialog();
        IflyHelper.copyText(getContext(), shareHelper.getShareLink() + "");
        ((BaseActivity) getContext()).showToast(R.string.share_copy_link);
    }

    /**
     * Runs on every dismissal, whatever caused it; the DISMISS_MORE_MENU broadcast is sent before
     * the optional listener is called.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Intent intent = new Intent("com.alnedex.hmread.DISMISS_MORE_MENU");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

}
