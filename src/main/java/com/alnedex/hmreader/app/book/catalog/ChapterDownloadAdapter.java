/*
 * Binds each offered chapter count to a grid cell, showing the count, the price from the charge
 * info with the same downChapters value, and whether the cell is locked. Charge infos arrive later
 * through addChargeInfos. The selection is a position into the count list. Both of these redraw
 * the grid. Locking asks AudioDownloadManager about each chapter from the start chapter onward.
 */
package com.alnedex.hmreader.app.book.catalog;

import android.content.Context;
import android.widget.TextView;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.adapter.ListItemAdapter;
import com.alnedex.hmreader.common.adapter.ViewHolder;
import com.alnedex.hmreader.common.config.BookConfig;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of the download panel's grid: one per offered chapter count from the start chapter (0:
 * the free chapters before the first fee chapter), with its price once known. One cell is
 * selected; a cell whose chapters are all downloaded already is locked.
 */
public class ChapterDownloadAdapter extends ListItemAdapter<Integer> {

    private final Book book;
    private final TextChapter startChapter;
    private final List<ChaptersChargeInfo> chargeInfos = new ArrayList<ChaptersChargeInfo>();
    /**
     * -1 means no cell is selected.
     */
    private int selectedPosition = -1;

    public ChapterDownloadAdapter(Context context, Book book, TextChapter startChapter, List<Integer> counts) {
        super(context, counts, R.layout.item_grid_chapter_download);
        this.book = book;
        this.startChapter = startChapter;
    }

    /** The count of the selected cell, or null when none is selected. */
    public Integer getSelectedCount() {
        // Out-of-range positions also give null, e.g. a position kept after the count list became
        // shorter.
        return selectedPosition >= 0 && selectedPosition < items.size() ? items.get(selectedPosition) : null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // No range check here; getSelectedCount turns a bad position into null.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** Infos for counts already known replace the old ones. */
    public void addChargeInfos(List<ChaptersChargeInfo> infos) {
        // Keyed by downChapters: an info for 10 chapters replaces any earlier info for 10, so the
        // list holds at most one per count, even when the incoming list itself repeats a count.
        for (ChaptersChargeInfo info : infos) {
            ChaptersChargeInfo old = findChargeInfo(info.downChapters);
            if (old != null) {
                chargeInfos.remove(old);
            }
            chargeInfos.add(info);
        }
        notifyDataSetChanged();
    }

    public boolean isLocked(int position) {
        int count = items.get(position);
        // With no start chapter the range begins at chapter 1.
        int start = startChapter != null ? startChapter.getChapterId() : 1;
        if (count == 0) {
            // The free cell runs up to, but not including, the first fee chapter. For example,
            // startChargeChapter "21" from chapter 5 gives 21 - 5 = 16 chapters, 5 to 20. A value
            // that does not parse counts as 0, so the count is 0 - start. A count of zero or less
            // skips the loop below and the cell reads as locked.
            count = NumberUtils.parseInt(book.startChargeChapter, 0) - start;
        }
        // Returns at the first chapter not yet on the device, so only a fully downloaded range
        // locks the cell.
        for (int i = 0; i < count; i++) {
            if (!isDownloaded(start + i)) {
                return false;
            }
        }
        return true;
    }

    private boolean isDownloaded(int chapter) {
        // Third-party novels are looked up by book, site and chapter; own books by book and
        // chapter only.
        if (book.isThirdNovel()) {
            return AudioDownloadManager.getInstance().isDownloaded(book.getBookId(), BookConfig.getSiteId(book), chapter);
        }
        return AudioDownloadManager.getInstance().isChapterDownloaded(book.getBookId(), chapter);
    }

    private ChaptersChargeInfo findChargeInfo(int count) {
        for (ChaptersChargeInfo info : chargeInfos) {
            if (info.downChapters == count) {
                return info;
            }
        }
        return null;
    }

    @Override
    public void convert(ViewHolder holder, Integer count, int position) {
        Context context = holder.getConvertView().getContext();
        TextView countText = holder.getView(R.id.cell_count);
        TextView priceText = holder.getView(R.id.cell_price);
        countText.setText(count == 0 ? context.getString(R.string.download_free_chapters)
                : context.getString(R.string.download_chapter_count, count));
        // The free cell never shows a price.
        ChaptersChargeInfo info = count == 0 ? null : findChargeInfo(count);
        if (info == null) {
            priceText.setText("");
        } else {
            // The promotion price is preferred. If it does not parse, the full price is used, and
            // 0 if neither parses.
            float price = NumberUtils.parseFloat(info.totalPromotionPrice, NumberUtils.parseFloat(info.totalPrice, 0));
            priceText.setText(book.isVt9Book() ? context.getString(R.string.pay_price_vt9_value, price)
                    : context.getString(R.string.pay_price_value, price));
        }
        boolean locked = isLocked(position);
        // Locked cells are drawn disabled and their count text takes the locked colour; the
        // selected background is chosen independently of locking.
        holder.getConvertView().setEnabled(!locked);
        holder.getConvertView().setBackgroundResource(position == selectedPosition
                ? R.drawable.bg_download_cell_selected : R.drawable.bg_download_cell);
        countText.setTextColor(context.getResources().getColor(locked ? R.color.download_cell_locked : R.color.gray_3));
    }
}
