/*
 * A bottom-anchored share sheet for one book, built and wired in full by the constructor. It fills
 * a ShareInfo from the book and hands it to a ShareHelper. Every click dismisses the dialog first,
 * then calls the helper for the chosen target or copies the share link. The dialog listens to all
 * its own buttons, so onClick tells them apart by view id, and the close button relies on that
 * shared dismiss.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.share.bean.ShareInfo;
import com.alnedex.hmreader.app.share.helper.ShareHelper;
import com.alnedex.hmreader.common.base.BaseActivity;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private Book book;
    private ShareHelper shareHelper;
    private ShareInfo shareInfo;

    public ShareDialog(Context context, Book book) {
        super(context, R.style.ListViewFastScrollThumb);
        this.context = context;
        this.book = book;
        // Both the back button and a touch outside the sheet close it.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_author_share_layout);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable(
                context.getResources().getColor(R.color.white)));
        WindowManager.LayoutParams params = window
                .getAttributes();
        // The window is as wide as the screen, pinned to the bottom with a white background, so it
        // shows as a full-width sheet.
        params.width = CommonUtils.getScreenWidth(context);
        window.setAttributes(params);
        // All buttons share this dialog as their listener; onClick switches on their ids.
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.wechatMoments_layout).setOnClickListener(this);
        findViewById(R.id.wechat_layout).setOnClickListener(this);
        findViewById(R.id.qq_layout).setOnClickListener(this);
        findViewById(R.id.qzone_layout).setOnClickListener(this);
        findViewById(R.id.sina_layout).setOnClickListener(this);
        findViewById(R.id.link_layout).setOnClickListener(this);

        // With a null book the ShareInfo stays empty, but the dialog still builds and opens.
        shareInfo = new ShareInfo();
        if (book != null) {
            shareInfo.setShareId(book.getBookId());
            shareInfo.setShareTitle(book.getName());
            shareInfo.setShareText(book.getDescription());
            shareInfo.setShareImageUrl(book.absoluteCoverUrl());
            shareInfo.setShareType(1);
            shareInfo.setShareBookAuthor(book.getAuthor());
        }
        shareHelper = new ShareHelper(context);
        shareHelper.setShareInfo(shareInfo);
    }

    @Override
    public void onClick(View v) {
        // Dismiss runs first for every click, so the close button needs no case of its own and
        // falls to default.
        dismiss();
        int id = v.getId();
        switch (id) {

            case R.id.wechatMoments_layout:
                shareHelper.shareWechatMoments();
                break;
            case R.id.wechat_layout:
                shareHelper.shareWechat();
                break;

            case R.id.qq_layout:
                shareHelper.shareQq();
                break;

            case R.id.qzone_layout:
                shareHelper.shareQzone();
                break;

            case R.id.sina_layout:
                if (null != shareHelper) {
                    shareHelper.shareSina();
                } else {
                    ((BaseActivity) context).showToast(R.string.share_failure);
                }
                break;
            case R.id.link_layout:
                if(null != shareInfo){
                    // Concatenating with "" copies a null link as the text "null"; the context
                    // must be a BaseActivity for the toast cast.
                    IflyHelper.copyText(context,shareHelper.getShareLink()+"");
                    ((BaseActivity) context).showToast(R.string.share_copy_link);
                }
                break;
            default:
                break;
        }
    }

}
