/*
 * Click handler for one text line: it keeps the line and its adapter position from bind time and
 * forwards both to the outer view's handleLineClick.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;

import com.alnedex.hmreader.app.bean.TextChapter;

/*default*/ class LineClickListener implements View.OnClickListener {

    final LineInfoAdapter adapter;
    final TextChapter.LineInfo info;
    final int position;

    /*default*/ LineClickListener(LineInfoAdapter adapter, TextChapter.LineInfo info, int position) {
        this.adapter = adapter;
        this.info = info;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.outer.handleLineClick(info, position);
    }
}
