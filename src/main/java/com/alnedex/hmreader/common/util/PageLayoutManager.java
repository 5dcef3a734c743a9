/*
 * Breaks chapter text into lines and pages, and draws one page at a time for the reader. A single
 * shared instance holds the page padding, screen size and a text paint, which init fills from
 * resources. applyFontSize and setTypeface change that paint in place and re-measure one Han
 * character's width. paginateWithPaint walks the chapter paragraph by paragraph and measures each
 * character to build LineInfo rows inside PageInfo pages. drawPage then renders a PageInfo with
 * theme colours, an optional highlighted sentence, a pay or blank-chapter notice, or a trailing
 * view bitmap. init must run first, because these methods use the paint and sizes it sets.
 */
package com.alnedex.hmreader.common.util;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.ViewUtils;
import com.iflytek.sunflower.FlowerCollector;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.AdManager;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.HighlightSentence;
import com.alnedex.hmreader.app.bean.ReadTheme;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.DisplayConfig;

import java.util.LinkedList;
import java.util.List;

/**
 * desription : 改变文本显示效果如: 减少行间距，加大字间距 会对文本布局造成影响
 */
public class PageLayoutManager {

    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static PageLayoutManager instance;

    /**
     * Pixel paddings from dimension resources, each subtracted twice (both sides) from the screen
     * size to get the content box.
     */
    private float paddingVertical;
    private float paddingHorizontal;
    /**
     * Screen pixels captured once in init; pagination and getAverageLineWidth use these, while
     * drawPage partly uses the canvas size instead.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Default paint for pagination and the paint for body text in drawPage; size and typeface are
     * changed on this same object.
     */
    private Paint textPaint;
    private Paint highlightPaint;
    /**
     * One Han character's width rounded up; drawPage uses it to tell which lines are filled to
     * within one character of the content width.
     */
    private int charWidth;
    /**
     * Margins in pixels added around each highlight rectangle.
     */
    private float highlightPaddingX;
    private float highlightPaddingY;

    private PageLayoutManager() {
    }

    public static PageLayoutManager getInstance() {
        if (instance == null) {
            instance = new PageLayoutManager();
        }
        return instance;
    }

    /**
     * The guard skips setup once padding is positive and the paint exists, so a repeat call does
     * not undo a later font size or typeface change. Letter spacing is set only on API 21 and up,
     * where setLetterSpacing exists.
     */
    public void init(Resources resources) {
        if (!(paddingVertical > 0 && textPaint != null)) {
            paddingVertical = resources.getDimension(R.dimen.book_page_padding_vertical);
            paddingHorizontal = resources.getDimension(R.dimen.book_page_padding_horizontal);

            DisplayMetrics metrics = resources.getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            textPaint = new Paint();
            highlightPaint = new Paint();
            textPaint.setAntiAlias(true);
            if (Build.VERSION.SDK_INT >= 21) {
                textPaint.setLetterSpacing(0.05f);
            }
            // Must follow the paint creation above, since applyFontSize dereferences textPaint.
            applyFontSize(DisplayConfig.getFontLevel());
            highlightPaddingX = CommonUtils.dp2px(HMApp.getContext(), 3);
            highlightPaddingY = CommonUtils.dp2px(HMApp.getContext(), 2);
        }
    }


    /**
     * 设置字体大小
     */
    @TargetApi(21)
    public void applyFontSize(int processValue) {
        // The level is turned into pixels by DisplayConfig, then charWidth is re-measured so
        // drawPage's full-line test follows the new size.
        textPaint.setTextSize(DisplayConfig.getFontSizePx(processValue));

        float widths[] = new float[1];
        String sStringToMeasure = "汉";
        textPaint.getTextWidths(sStringToMeasure, widths);
        // Rounded up, so a measured 15.2 px becomes 16.
        charWidth = (int) Math.ceil(widths[0]);
    }

    /**
     * Does nothing before init because the paint is still null; the width is re-measured since a
     * typeface changes glyph widths.
     */
    public void setTypeface(Typeface typeface) {
        if (textPaint != null) {
            textPaint.setTypeface(typeface);

            float widths[] = new float[1];
            String sStringToMeasure = "汉";
            textPaint.getTextWidths(sStringToMeasure, widths);
            charWidth = (int) Math.ceil(widths[0]);
        }
    }

    /**
     * 根据字体大小分页
     */
    public List<TextChapter.PageInfo> paginateWithFontSize(TextChapter chapter, int[] paragraphEndPos, int fontSizePx) {
        // Works on a copy so the shared textPaint keeps its own size.
        Paint paint = new Paint(textPaint);
        paint.setTextSize(DisplayConfig.getFontSizePx(fontSizePx));
        return paginateWithPaint(chapter, paragraphEndPos, paint);
    }

    /**
     * Follows whatever size and typeface the last applyFontSize or setTypeface left on the shared
     * paint.
     */
    public List<TextChapter.PageInfo> paginate(TextChapter chapter, int[] paragraphEndPos) {
        return paginateWithPaint(chapter, paragraphEndPos, textPaint);
    }

    /**
     * 分页
     */
    public List<TextChapter.PageInfo> paginateWithPaint(TextChapter chapter, int[] paragraphEndPos,
                                                        Paint paint) {
        // paragraphEndPos holds ascending exclusive end offsets into the content; text after the
        // last offset is never laid out, and the final page ends at that offset.
        String text = chapter.content();
        //每行可容纳的文本宽度
        int maxLineWidth = (int) (screenWidth - paddingHorizontal * 2);
        // The page height budget is checked against the baseline of the next line, not its bottom.
        int maxPageHeight = (int) (screenHeight - paddingVertical * 2);

        // Keeps 60 dp at the bottom free for the banner ad.
        if (AdManager.isBottomAdEnabled()) {
            maxPageHeight -= CommonUtils.dp2px(HMApp.getContext(), 60);
        }

        // Gaps derive from text size: at 40 px, a wrapped line steps 24 + 40 = 64 px and a
        // paragraph steps 48 + 40 = 88 px. A null paint makes every step 0.
        int lineHeight = (int) ((paint == null ? 0 : paint.getTextSize()) * 0.6);
        int paragraphHeight = lineHeight * 2;

        float widths[] = new float[1];
        String sStringToMeasure = "汉";
        // The indent and the wrap test are measured with the given paint (textPaint when none is
        // given), so they follow the font size used for layout.
        (paint == null ? textPaint : paint).getTextWidths(sStringToMeasure, widths);
        int hanziWidth = (int) Math.ceil(widths[0]);
        // The first line of each paragraph starts two Han widths in, e.g. 80 px for a 40 px glyph.
        float indent = hanziWidth * 2;

        List<TextChapter.PageInfo> pageList = new LinkedList<>();
        TextChapter.PageInfo page = new TextChapter.PageInfo(chapter);
        pageList.add(page);

        TextChapter.LineInfo line = new TextChapter.LineInfo();
        line.chapter = chapter;
        int currentX = (int) indent;
        // Y values are baselines, so the first one sits one text size below the content top.
        int currentY = (int) (paint == null ? 0 : paint.getTextSize());

        int startPos = 0;
        int endPos;
        int lineIndex = 0;

        // All character widths are measured in one call; with a null paint they stay zero.
        float[] measuredValues = new float[text.length()];
        if (paint != null) {
            paint.getTextWidths(text, 0, text.length(), measuredValues);
        }

        for (int i = 0; i < paragraphEndPos.length; i++) {
            endPos = paragraphEndPos[i];
            line.originX = currentX;
            line.originY = currentY;
            int currentPos = 0;
            // currentPos counts within the paragraph; startPos + currentPos is the index into the
            // whole text.
            while (currentPos < endPos - startPos) {
                // A line breaks when one more Han-width glyph would overflow, except before
                // closing punctuation, which stays at the line end even past the edge. Example:
                // max 1000, currentX 970, width 40 gives 1010 > 1000, so it breaks unless the
                // character is a comma.
                if (currentX + hanziWidth > maxLineWidth //如果宽度超出
                        && !")）>》]】}!！.。”;；:：,，?？、|…".contains(String.valueOf(text.charAt(currentPos + startPos)))) {//且该字符不属于不能为行首的标点符号

                    line.width = currentX;
                    line.endPosition = currentPos + startPos;
                    // page.lines is a fixed array; lineIndex fills it in order and restarts at 0
                    // on each new page.
                    page.lines[lineIndex++] = line;
                    currentY += lineHeight + (paint == null ? 0 : paint.getTextSize());
                    // The finished line stays on the old page; if the next baseline would pass the
                    // budget, a new page starts at the wrapped line's first character.
                    if (currentY > maxPageHeight) {
                        page.endPosition = currentPos + startPos;
                        page = new TextChapter.PageInfo(chapter);
                        pageList.add(page);
                        page.startPosition = currentPos + startPos;
                        lineIndex = 0;
                        currentY = (int) (paint == null ? 0 : paint.getTextSize());
                    }

                    line = new TextChapter.LineInfo();
                    line.chapter = chapter;
                    line.startPosition = currentPos + startPos;
                    // Wrapped lines carry no indent.
                    line.originX = 0;
                    line.originY = currentY;
                    currentX = 0;
                }
                currentX += measuredValues[currentPos + startPos];
                currentPos++;

            }
            // A paragraph's last line is stored even if short, and the larger paragraph gap
            // follows it.
            line.endPosition = endPos;
            page.lines[lineIndex++] = line;
            currentY += paragraphHeight + (paint == null ? 0 : paint.getTextSize());
            if (currentY > maxPageHeight) {
                page.endPosition = endPos;
                // No empty trailing page is opened once the paragraph ends at the text's end.
                if (endPos < text.length()) {
                    page = new TextChapter.PageInfo(chapter);
                    pageList.add(page);
                    page.startPosition = endPos;
                    lineIndex = 0;
                    currentY = (int) (paint == null ? 0 : paint.getTextSize());
                }
            }
            // The stored line is the same object, so setting its width after storing still updates
            // the page's entry.
            line.width = currentX;
            startPos = endPos;
            currentX = (int) indent;
            line = new TextChapter.LineInfo();
            line.chapter = chapter;
            line.startPosition = endPos;
            line.originX = currentX;
            line.originY = currentY;

        }
        // Closes the last page at the end offset of the last paragraph.
        page.endPosition = startPos;
        return pageList;

    }

    /**
     * Draws a centred notice at mid-screen, then a 200×44 dp outlined rounded button 20 dp below
     * it, labelled for buying the whole book or one chapter. It changes the color, style, stroke
     * and size of the paint passed in.
     */
    private void drawPayHint(Book book, Canvas canvas, Paint paint, int screenWidth, int screenHeight,
                             int size) {
        String signStr = HMApp.getContext().getString(R.string.pay_read_text_sign);
        float signWidth = paint.measureText(signStr);
        canvas.drawText(signStr, (screenWidth - signWidth) / 2.0f, screenHeight / 2, paint);
        int payBtnHeight = CommonUtils.dp2px(HMApp.getContext(), 44);
        int payBtnWidth = CommonUtils.dp2px(HMApp.getContext(), 200);
        int topMargin = CommonUtils.dp2px(HMApp.getContext(), 20);
        int corner = CommonUtils.dp2px(HMApp.getContext(), 22);

        // Integer division, so an odd leftover width loses half a pixel.
        float buttonStartPointX = (screenWidth - payBtnWidth) / 2;
        float buttonStartPointY = screenHeight / 2 + topMargin;
        paint.setColor(HMApp.getContext().getResources().getColor(R.color.anchor_red));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(CommonUtils.dp2px(HMApp.getContext(), 1));
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(buttonStartPointX, buttonStartPointY,
                payBtnWidth + buttonStartPointX, payBtnHeight + buttonStartPointY),
                corner, corner, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);

        String wholeStr = HMApp.getContext().getString(R.string.pay_buy_all_book);
        String partStr = HMApp.getContext().getString(R.string.pay_buy_one_chapter);
        paint.setColor(HMApp.getContext().getResources().getColor(R.color.anchor_red));
        paint.setTextSize(size);
        if (book.isChargeByBook()) {
            float wholeWidth = paint.measureText(wholeStr);
            // The baseline is the button top plus half its height plus half the text size; e.g.
            // screen 1600, margin 40, button 88, size 30 gives 40 + 800 + 44 + 15 = 899.
            canvas.drawText(wholeStr, (screenWidth - wholeWidth) / 2.0f,
                    topMargin + screenHeight / 2 + payBtnHeight / 2 + size / 2, paint);
        } else {
            float partWidth = paint.measureText(partStr);
            canvas.drawText(partStr, (screenWidth - partWidth) / 2.0f,
                    topMargin + screenHeight / 2 + payBtnHeight / 2 + size / 2, paint);
        }
    }

    /**
     * 页面绘制
     */
    public void drawPage(Book book, TextChapter chapter, TextChapter.PageInfo pageInfo,
                         Canvas canvas, Bitmap backgroundBitmap, View view, HighlightSentence highlightSentence) {
        // With a missing page, book or background, only isErrorChapter runs and nothing is drawn.
        if (pageInfo == null
                || book == null
                || backgroundBitmap == null) {
            TextChapter.isErrorChapter(chapter);
            return;
        }
        canvas.drawBitmap(backgroundBitmap, null,
                new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null);

        int contentWidth = (int) (canvas.getWidth() - paddingHorizontal * 2);

        // Averages the widths of lines filled to within one charWidth, then centres that width on
        // the canvas; an average of 1000 on a 1080 canvas gives startX 40. Pages with no such line
        // use the left padding.
        int lineCount = 0, widthSum = 0;
        for (TextChapter.LineInfo line : pageInfo.lines) {
            if (line == null) {
                break;
            }
            if (line.width < contentWidth && line.width + charWidth > contentWidth) {
                widthSum += line.width;
                lineCount += 1;
            }
        }

        int startX;
        if (lineCount > 0) {
            int averageWidth = widthSum / lineCount;
            startX = (canvas.getWidth() - averageWidth) / 2;
        } else {
            try {
                startX = (int) paddingHorizontal;
            } catch (Exception e) {
                e.printStackTrace();
                startX = 32;
            }
        }

        //绘制常规文字
        Logging.d("xxx", "current text size: " + textPaint.getTextSize());

        ReadTheme theme = DisplayConfig.getTheme();
        textPaint.setColor(theme.getTextColor());
        highlightPaint.setColor(theme.getHighlightTextBgColor());
        try {
            int screenHeight = CommonUtils.getScreenHeight(HMApp.getContext());
            int screenWidth = CommonUtils.getScreenWidth(HMApp.getContext());
            // Sizes scale from a 750-wide design, so a 1080 px screen gives 28 * 1080 / 750 = 40
            // px and 43 px.
            int payTextSize = screenWidth * 28 / 750;//vip章节字体大小
            int size = screenWidth * 30 / 750;
            Paint paint = new Paint();
            paint.setColor(textPaint.getColor());
            paint.setTextSize(payTextSize);
            paint.setAntiAlias(true);

            // Exactly one of three renderings happens: the pay prompt, the blank-chapter notice,
            // or the text lines.
            if (TextChapter.isPayChapter(book, pageInfo.chapter)) {//vip章节
                drawPayHint(book, canvas, paint, screenWidth, screenHeight, size);
            } else if (pageInfo.chapter != null && StringUtils.isBlank(pageInfo.chapter.content())) {
                String signStr = HMApp.getContext().getString(R.string.blank_chapter);
                float signWidth = paint.measureText(signStr);
                canvas.drawText(signStr, (screenWidth - signWidth) / 2.0f, screenHeight / 2, paint);
            } else {
                float currentY = 0;
                // Highlight rectangles take their top and bottom from DisplayConfig's font paint,
                // not from textPaint.
                Paint.FontMetrics metrics = DisplayConfig.getFontPaint().getFontMetrics();
                int highlightStartPos = 0;
                int highlightEndPos = 0;
                for (TextChapter.LineInfo line : pageInfo.lines) {
                    if (line == null) {
                        break;
                    }
                    if (IflyHelper.isDebug() && !StringUtils.isEmpty(pageInfo.chapter.content())) {
                        int textLength = pageInfo.chapter.content().length();
                        if (line.startPosition >= 0 && line.endPosition >= line.startPosition && line.startPosition <= textLength) {
                            pageInfo.chapter.content().substring(line.startPosition, line.endPosition);
                        }

                    }
                    float currentX = line.originX + startX;
                    // originY is a baseline relative to the content top, so the vertical padding
                    // shifts it onto the canvas.
                    currentY = line.originY + paddingVertical;
                    canvas.drawText(pageInfo.chapter.content(), line.startPosition,
                            line.endPosition, currentX, currentY, textPaint);

                    // Matches against the chapter argument, whose index parses to 0 when not
                    // numeric.
                    if (highlightSentence != null
                            && highlightSentence.chapterIndex == NumberUtils.parseInt(chapter.chapterIndex, 0)) {
                        highlightStartPos = highlightSentence.start;
                        highlightEndPos = highlightSentence.end;
                        // Overlap test on half-open ranges. Line [100, 140) and sentence [130,
                        // 200): 139 >= 130 and 100 <= 199, so the start is clipped to 130, x moves
                        // by the width of 100..130, and the end stays 140.
                        if (line.endPosition - 1 >= highlightStartPos
                                && line.startPosition <= highlightEndPos - 1) {
                            float highlightStartX = currentX;
                            int highlightStart = line.startPosition;
                            if (line.startPosition < highlightStartPos) {
                                highlightStart = highlightStartPos;
                                highlightStartX += textPaint.measureText(pageInfo.chapter.content(), line.startPosition, highlightStart);
                            }
                            int highlightEnd = line.endPosition;
                            if (line.endPosition > highlightEndPos) {
                                highlightEnd = highlightEndPos;
                            }
                            float textWidth = textPaint.measureText(pageInfo.chapter.content(), highlightStart, highlightEnd);
                            canvas.drawRect(highlightStartX - highlightPaddingX, currentY + metrics.top - highlightPaddingY, highlightStartX + textWidth + highlightPaddingX,
                                    currentY + metrics.bottom + highlightPaddingY, highlightPaint);
                        }
                    }
                }
                // Debug log of the last sentence range seen in the loop.
                if (IflyHelper.isDebug() && !StringUtils.isEmpty(pageInfo.chapter.content())) {
                    int textLength = pageInfo.chapter.content().length();
                    if (highlightStartPos >= 0 && highlightEndPos >= highlightStartPos && highlightEndPos <= textLength) {
                        Logging.d("jdoe", "highlight [" + highlightStartPos + ", " + highlightEndPos + ") "
                                + pageInfo.chapter.content().substring(highlightStartPos, highlightEndPos));
                    }
                }
                // 末页广告
                Bitmap bitmap;
                int x;
                // The view's bitmap is drawn after the text whenever a view is given; an online
                // parameter chooses below the last line or the page bottom.
                if (view != null && (bitmap = ViewUtils.getViewBitmap(view)) != null) {
                    Logging.d("xxx", "bitmap size " + bitmap.getWidth() + "*" + bitmap.getHeight());
                    // Any value other than "true", including a missing one, parses to false and
                    // selects placement below the text.
                    boolean bottom = Boolean.parseBoolean(FlowerCollector.getOnlineParams(view.getContext(), "book_last_page_ad_align_bottom"));
                    Logging.d("jdoe", "book_last_page_ad_align_bottom : " + bottom);
                    if (!bottom) {
                        // The gap below the last baseline is the font's bottom metric plus the
                        // horizontal padding.
                        currentY = (int) (DisplayConfig.getFontPaint().getFontMetrics().bottom + currentY + paddingHorizontal);
                    } else {
                        currentY = (int) (this.screenHeight - paddingVertical - bitmap.getHeight());
                    }
                    // Centred horizontally inside the content width.
                    x = (int) (paddingHorizontal + (contentWidth - bitmap.getWidth()) / 2);
                    canvas.drawBitmap(bitmap, x, currentY, null);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 计算行首无缩进且接近排满的行的平均宽度，没有这样的行时返回最大行宽
     */
    public int getAverageLineWidth(List<TextChapter.LineInfo> lines, int letterGap) {
        // Same rule as drawPage's centring, but only unindented lines count and the caller gives
        // the slack. Widths 990 and 1010 with max 1020 and gap 40 average to 1000.
        int lineWidth = (int) (screenWidth - paddingHorizontal * 2);
        int currentLineWidth = 0, lineCount = 0;
        for (TextChapter.LineInfo line : lines) {
            if (line.originX <= 0 && (line.width < lineWidth && line.width + letterGap > lineWidth)) {
                lineCount += 1;
                currentLineWidth += line.width;
            }
        }
        if (lineCount == 0) {
            return lineWidth;
        }
        return currentLineWidth / lineCount;
    }

    /** The space above a lyric line drawn at fontSize dp (the player's lyric list). */
    public int getOffsetY(int fontSize) {
        // Half the size converted from dp, e.g. dp(16) / 2.
        return DisplayConfig.dp(fontSize) / 2;
    }

    /** The height of a lyric line drawn at fontSize dp, its space above included. */
    public int getLineHeight(int fontSize) {
        // For 16 this is dp(16) + dp(16) / 2.
        return DisplayConfig.dp(fontSize) + getOffsetY(fontSize);
    }

    /**
     * Same result as getFontSizePx for any level.
     */
    public int getTextSizePx(int level) {//字号转px
        return DisplayConfig.getFontSizePx(level);
    }

    public int getFontSizePx(int level) {//字号转px
        return DisplayConfig.getFontSizePx(level);
    }

}
