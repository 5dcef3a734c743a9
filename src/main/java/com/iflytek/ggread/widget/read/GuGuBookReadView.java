/*
 * Renders one page of pre-laid-out lines by reading the font height, margins and text color from
 * the shared SystemInfo.readingConfigs on every draw. A settings change therefore shows on the
 * next invalidate without another setText call. With a null page, nothing is drawn.
 */
package com.iflytek.ggread.widget.read;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.iflytek.business.common.serverinterface.ReadingConfigs;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.readtext.ReadTextPage;
import com.iflytek.business.content.readtext.ReadTextWord;

/**
 * 阅读的一页：按 SystemInfo.readingConfigs 的字号、边距和颜色画出 ReadUtil 排好的字
 */
public class GuGuBookReadView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ReadTextPage page;

	public GuGuBookReadView(Context context) {
		super(context);
	}

	public void setText(ReadTextPage page) {
		this.page = page;
		// The page text is also set as the content description, so accessibility services read the
		// page.
		setContentDescription(page == null ? null : page.getText());
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (page == null) {
			return;
		}
		ReadingConfigs configs = SystemInfo.readingConfigs;
		paint.setTextSize(configs.nFontHeight);
		paint.setColor(configs.getTextColor());
		// The baseline advances by the font height before each line and by the line margin after
		// it. Example: top 10, height 30, margin 8 puts the baselines at 40 and 78.
		float y = configs.nTopMargin;
		for (ReadTextPage.Line line : page.getLines()) {
			y += configs.nFontHeight;
			for (ReadTextWord word : line.mTextWords) {
				canvas.drawText(word.word, configs.nLeftMargin + word.x, y, paint);
			}
			y += configs.nLineMargin;
		}
	}
}
