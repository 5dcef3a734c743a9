/*
 * Binds a list of items into one row layout, reusing rows through ViewHolder.get and leaving the
 * per-row binding to the subclass's convert. getCount reports either the list size or a fixed
 * count once one is set, and getView binds only positions that fall inside the list, so extra rows
 * come back unbound. The context is held weakly, and once it is collected getView returns null
 * instead of a row.
 */
package com.alnedex.hmreader.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.HMApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 单一视图适配器
 */
public abstract class ListItemAdapter<T> extends BaseAdapter {

    /**
     * Weak so the adapter does not keep its context alive; every getView checks it before building
     * a row.
     */
    protected WeakReference<Context> contextRef;
    protected List<T> items;
    public boolean enabled = true;
    /**
     * Zero means "use items.size()"; any other value replaces the count, e.g. 10 with a 3-item
     * list gives 10 rows, of which positions 3 to 9 are returned without convert being called.
     */
    int fixedCount = 0;
    private int layoutId;

    public ListItemAdapter(Context context, List<T> items, int layoutId) {
        contextRef = new WeakReference<Context>(context);
        this.items = items;
        this.layoutId = layoutId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int getCount() {
        return fixedCount == 0 ? items.size() : fixedCount;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = null;
        if (contextRef != null && contextRef.get() != null) {
            ViewHolder holder = ViewHolder.get(contextRef.get(), convertView, parent, layoutId);
            // Guards against positions beyond the list when fixedCount is larger than
            // items.size(), and against a null list.
            if (items != null && position >= 0 && position <= items.size() - 1) {
                convert(holder, items.get(position), position);
            }
            retView = holder.getConvertView();
        }
        return retView;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }


    /**
     * 取每个条目的值，并绑定数据到itemView
     *
     * @param holder   视图持有者
     * @param item     条目数据
     * @param position 条目在集合中的位置
     */
    public abstract void convert(ViewHolder holder, T item, int position);

    /**
     * Appends to the player's playlist only when the service exists and its playlist type is 3 or
     * 4; returns the start position from appendArticles, or -1 when articles is null, the service
     * is missing or the type does not match.
     */
    protected int addToPlaylist(ArrayList<Article> articles) {
        int startPosition = -1;
        if (articles != null) {
            PlayerService playerService = HMApp.getPlayerService();
            if (playerService != null && NumberUtils.isIn(playerService.getPlaylistType(), 3, 4)) {
                startPosition = playerService.appendArticles(articles);
            }
        }
        return startPosition;
    }

    public void setFixedCount(int fixedCount) {
        this.fixedCount = fixedCount;
    }

    public int getFixedCount() {
        return fixedCount;
    }
}
