/*
 * Binds each text line into a TextLineView, giving it the line data, a fixed width and a height
 * derived from line positions. Highlighting and a click handler are added only when a sentence
 * range is set.
 */
package com.alnedex.hmreader.common.media.view;

import android.content.Context;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.adapter.ListItemAdapter;
import com.alnedex.hmreader.common.adapter.ViewHolder;
import com.alnedex.hmreader.common.widget.TextLineView;

import java.util.List;

/*default*/ class LineInfoAdapter extends ListItemAdapter<TextChapter.LineInfo> {

    final AudioPlayerView outer;
    final int lineWidth;

    /*default*/ LineInfoAdapter(AudioPlayerView outer, Context context, List data, int layoutId, int lineWidth) {
        super(context, data, layoutId);
        this.outer = outer;
        this.lineWidth = lineWidth;
    }


    @Override
    public void convert(ViewHolder helper, TextChapter.LineInfo lineInfo, int position) {
        TextLineView textLine = helper.getView(R.id.text);
        int height;
        if (position > 0) {
            // The previous line comes from outer.lrcLines, not from the adapter data, so that list
            // needs at least position entries in the same order.
            TextChapter.LineInfo preInfo = outer.lrcLines.get(position-1);
            height = lineInfo.originY - preInfo.originY;
            // A negative gap, e.g. previous originY 900 and this 40, gives lrcOffsetY 20 plus
            // lrcLineHeight 30, which is 50, or 80 when originX > 0.
            if (height < 0) {
                height = outer.lrcOffsetY + outer.lrcLineHeight;
                if (lineInfo.originX > 0) {
                    height += outer.lrcLineHeight;
                }
            }
        } else {
            // The first row gets twice lrcOffsetY.
            height = outer.lrcOffsetY + outer.lrcOffsetY;
        }
        textLine.setLine(lineInfo, lineWidth, height);
        if (outer.sentenceRange != null) {
            textLine.setHighLight(outer.sentenceRange);
            textLine.setOnClickListener(new LineClickListener(this, lineInfo, position));
        }
    }
}
