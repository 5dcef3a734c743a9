/*
 * Binds each row of a book's chapter catalog: it shows the chapter name, colours the text, and
 * shows or hides a lock icon. The chapter cache checker from ReaderFactory reports whether each
 * chapter is cached or downloaded, and both the colour and the lock depend on that answer. The
 * book's charge mode picks one of two lock rules, and both rules share the lockView field set at
 * the start of convert. Changing the current chapter with setCurrentChapterIndex only takes effect
 * when rows are bound again.
 */
package com.alnedex.hmreader.app.book.catalog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.e.factory.ChapterCacheChecker;
import com.alnedex.hmreader.app.book.e.factory.ReaderFactory;
import com.alnedex.hmreader.common.adapter.ListItemAdapter;
import com.alnedex.hmreader.common.adapter.ViewHolder;
import com.alnedex.hmreader.common.util.UserSession;

import java.util.List;
import java.util.Map;

public class ChapterListAdapter extends ListItemAdapter<TextChapterInfo> {
    /**
     * Three text colours are resolved once in the constructor: highlight for the current chapter,
     * normal for chapters available locally, and dim for the rest.
     */
    private int highlightColor;
    private int textColor;
    private int dimColor;
    /**
     * Compared as text against each chapter's index through TextUtils.equals, so a null value
     * matches only a chapter whose index is also null.
     */
    private String currentChapterIndex = "0";
    public Context context;
    public Book book;
    /**
     * Reassigned at the start of every convert call, so the two lock helpers act on the row being
     * bound; between calls it means nothing.
     */
    private ImageView lockView;
    /**
     * Keyed by chapter id written as a decimal string, and may be null.
     */
    private Map<String, String> chargedChapters;
    ChapterCacheChecker chargeChecker;

    public ChapterListAdapter(Context context, List<TextChapterInfo> chapterList, String currentChapterIndex, Book book, Map<String, String> chargedChapters) {
        super(context, chapterList, R.layout.item_list_text_catalog);
        this.context = context;
        this.book = book;
        this.chargedChapters = chargedChapters;
        this.currentChapterIndex = currentChapterIndex;
        highlightColor = context.getResources().getColor(R.color.search_hot_red);
        textColor = context.getResources().getColor(R.color.detail_black);
        dimColor = context.getResources().getColor(R.color.gray_10);
        chargeChecker = ReaderFactory.createCacheChecker(book);
    }

    public void setCurrentChapterIndex(String chapterIndex) {
        this.currentChapterIndex = chapterIndex;
    }

    @Override
    public void convert(ViewHolder holder, TextChapterInfo chapterInfo, int position) {
        try {
            TextView view = (TextView) holder.getView(android.R.id.text1);
            lockView = (ImageView) holder.getView(R.id.lock);
            view.setText(chapterInfo.getName());
            boolean cached = chargeChecker.isCached(book, chapterInfo);
            boolean downloaded = chargeChecker.isDownloaded(book, chapterInfo);
            // The current chapter is highlighted whether or not it is stored locally; local
            // availability only decides between normal and dim for the others.
            if (TextUtils.equals(currentChapterIndex, chapterInfo.getChapterIndex())) {
                view.setTextColor(highlightColor);
            } else {
                if (cached || downloaded) {
                    view.setTextColor(textColor);
                } else {
                    view.setTextColor(dimColor);
                }
            }
            // Any failure while evaluating charging, such as an unparsable start-charge chapter,
            // hides the lock so the row does not keep the visibility it had before.
            try {
                if (UserSession.getInstance().isSupportCharge()) {
                    // Charge mode "0" never shows a lock, "1" uses the per-chapter map, and any
                    // other value, null included, uses the count rule.
                    if ("0".equals(book.getChargeMode())) {
                        lockView.setVisibility(View.GONE);
                    } else if ("1".equals(book.getChargeMode())) {
                        updateLockByChapterMap(chapterInfo, cached, downloaded);
                    } else {
                        updateLockByChapterCount(chapterInfo, cached, downloaded);
                    }
                } else {
                    lockView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                lockView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A lock appears only for chapters at or after the book's start-charge chapter that are
     * neither cached nor downloaded. For example, with start "20", chapter 25 not stored, and a
     * book that is not a Vt9 book, the lock shows unless the map has key "25"; chapters below 20
     * never lock.
     */
    private void updateLockByChapterMap(TextChapterInfo chapterInfo, boolean cached, boolean downloaded) {
        if (!TextUtils.isEmpty(book.getStartChargeChapter())
                && chapterInfo.getChapterId() >= Integer.parseInt(book.getStartChargeChapter())) {
            if (cached || downloaded) {
                lockView.setVisibility(View.GONE);
            } else {
                // For these books the chapter's own fee type decides, and only "1" shows the lock.
                if (book.isVt9Book()) {
                    if ("1".equals(chapterInfo.getFeeType())) {
                        lockView.setVisibility(View.VISIBLE);
                    } else {
                        lockView.setVisibility(View.GONE);
                    }
                } else {
                    if (chargedChapters == null || chargedChapters.get(String.valueOf(chapterInfo.getChapterId())) == null) {
                        lockView.setVisibility(View.VISIBLE);
                    } else {
                        lockView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            lockView.setVisibility(View.GONE);
        }
    }

    /**
     * Same gate as the map rule, but for books that are not Vt9 books any non-empty charged map
     * hides the lock on every chargeable chapter, whichever ids the map holds.
     */
    private void updateLockByChapterCount(TextChapterInfo chapterInfo, boolean cached, boolean downloaded) {
        if (!TextUtils.isEmpty(book.getStartChargeChapter())
                && chapterInfo.getChapterId() >= Integer.parseInt(book.getStartChargeChapter())) {
            if (cached || downloaded) {
                lockView.setVisibility(View.GONE);
            } else {
                if (book.isVt9Book()) {
                    if ("1".equals(chapterInfo.getFeeType())) {
                        lockView.setVisibility(View.VISIBLE);
                    } else {
                        lockView.setVisibility(View.GONE);
                    }
                } else {
                    if (chargedChapters != null && chargedChapters.size() > 0) {
                        lockView.setVisibility(View.GONE);
                    } else {
                        lockView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            lockView.setVisibility(View.GONE);
        }
    }
}
