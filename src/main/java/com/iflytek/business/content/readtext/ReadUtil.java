/*
 * Lays a chapter's text out into pages and splits it into sentences, both from the same cleaned
 * text from getText, so a word's offset on a page and a sentence's range count the same
 * characters. Layout values come from SystemInfo.readingConfigs and are cached in static fields.
 * splitPages recomputes them when ReadTextDefine.INIT_LAYOUT_PARAM is set or the view size has
 * changed, and it is synchronized because those fields are shared.
 */
package com.iflytek.business.content.readtext;

import android.graphics.Paint;

import com.iflytek.business.common.serverinterface.ReadingConfigs;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.mvp.bean.Chapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节排版：按阅读配置分页、分句
 */
public class ReadUtil {

	/** 句末标点 */
	private static final String SENTENCE_END = "。！？；…!?;";
	/** 跟在句末标点后、仍属于本句的右引号和右括号 */
	private static final String SENTENCE_CLOSING = "”’」』）)\"'";

	private static Paint sPaint;
	/** 排版时的视图大小，变化后重新取排版参数 */
	private static int sViewWidth;
	private static int sViewHeight;
	/** 一行文字的可用宽度 */
	private static float sTextWidth;
	/** 每页行数 */
	private static int sLinesPerPage;

	/**
	 * The line count adds one line margin back because the last line needs none. For example, view
	 * height 800, top and bottom margins of 40, font 30 and line margin 10 give (800 - 80 + 10) /
	 * 40 = 18 lines; both the line height and the line count are kept at least 1.
	 */
	private static void initLayoutParam(ReadingConfigs configs) {
		sViewWidth = configs.nViewWidth;
		sViewHeight = configs.nViewHeight;
		sPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		sPaint.setTextSize(configs.nFontHeight);
		sTextWidth = configs.nViewWidth - configs.nLeftMargin - configs.nRightMargin;
		int lineHeight = Math.max(1, configs.nFontHeight + configs.nLineMargin);
		sLinesPerPage = Math.max(1,
				(configs.nViewHeight - configs.nTopMargin - configs.nBottomMargin + configs.nLineMargin) / lineHeight);
	}

	/**
	 * 按当前阅读配置把章节内容排成页，结果放入 chapter.getPages()。
	 * 每段从新的一行开始，一行放不下的字移到下一行，行数满了另起一页。
	 */
	public static synchronized void splitPages(Chapter chapter) {
		// Defaults are created when no configs have been set.
		if (SystemInfo.readingConfigs == null) {
			SystemInfo.readingConfigs = new ReadingConfigs();
		}
		ReadingConfigs configs = SystemInfo.readingConfigs;
		if (ReadTextDefine.INIT_LAYOUT_PARAM || sPaint == null || configs.nViewWidth != sViewWidth
				|| configs.nViewHeight != sViewHeight) {
			initLayoutParam(configs);
			ReadTextDefine.INIT_LAYOUT_PARAM = false;
		}
		List<ReadTextPage> pages = new ArrayList<ReadTextPage>();
		ReadTextPage page = null;
		int offset = 0;
		// Characters are placed one at a time by measured width; one that would run past the text
		// width starts a new line, and a new page starts when the current page has sLinesPerPage
		// lines. The first character on a line is always placed, even if it is wider than the
		// line.
		for (String paragraph : getText(chapter).split("\n")) {
			// Each paragraph starts a new line, but not a new page.
			ReadTextPage.Line line = null;
			float x = 0;
			for (int i = 0; i < paragraph.length(); i++) {
				String word = paragraph.substring(i, i + 1);
				float width = sPaint.measureText(word);
				if (line != null && x + width > sTextWidth) {
					line = null;// 换行
				}
				if (line == null) {
					if (page == null || page.getLines().size() >= sLinesPerPage) {
						page = new ReadTextPage(chapter.getIndex(), pages.size());
						pages.add(page);
					}
					line = new ReadTextPage.Line();
					page.getLines().add(line);
					x = 0;
				}
				line.mTextWords.add(new ReadTextWord(word, offset++, x));
				x += width;
			}
		}
		// The chapter's page list is replaced only after the layout is complete.
		chapter.getPages().clear();
		chapter.getPages().addAll(pages);
	}

	/**
	 * 找到以这个字（通常是一页的第一个字）所在的句子
	 *
	 * @return 句子，找不到时为 null
	 */
	public static Sentence getSentenceByHeadWord(Chapter chapter, ReadTextWord headWord) {
		// Splits the whole chapter again on every call, and returns the first sentence whose range
		// holds the word's offset.
		for (Sentence sentence : splitSentences(chapter)) {
			if (sentence.contains(headWord)) {
				return sentence;
			}
		}
		return null;
	}

	/**
	 * 把章节分成句子：句末标点（连同紧跟的右引号）或段落结尾处断句。
	 * 句子的字序号与分页得到的 ReadTextWord.offset 一致。
	 */
	public static List<Sentence> splitSentences(Chapter chapter) {
		List<Sentence> sentences = new ArrayList<Sentence>();
		String text = getText(chapter);
		StringBuilder content = new StringBuilder();
		int start = 0;
		int offset = 0;
		boolean ended = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A sentence ends at a newline, or at the first character after end punctuation that
			// is neither more end punctuation nor a closing quote or bracket. For example,
			// 他说：“好。”然后 ends after ”, so the next sentence starts at 然.
			if (c == '\n' || (ended && SENTENCE_END.indexOf(c) < 0 && SENTENCE_CLOSING.indexOf(c) < 0)) {
				if (content.length() > 0) {
					sentences.add(new Sentence(chapter.getIndex(), start, offset, content.toString()));
				}
				content.setLength(0);
				// The next sentence starts at the current offset; a newline takes no offset, which
				// matches how splitPages numbers words.
				start = offset;
				ended = false;
				if (c == '\n') {
					continue;
				}
			}
			content.append(c);
			offset++;
			ended = ended || SENTENCE_END.indexOf(c) >= 0;
		}
		if (content.length() > 0) {
			sentences.add(new Sentence(chapter.getIndex(), start, offset, content.toString()));
		}
		return sentences;
	}

	/**
	 * 章节要显示的文字：标题（<title> 标签内的文字）为第一段，各段去掉首尾空白、去掉空段，以换行分隔
	 */
	static String getText(Chapter chapter) {
		String content = chapter.getContent() == null ? "" : chapter.getContent();
		// Title tags become line breaks so that the title ends up as its own first paragraph;
		// paragraphs are trimmed and blank ones dropped, so the result has no empty lines and no
		// leading or trailing newline.
		content = content.replace("<title>", "\n").replace("</title>", "\n");
		StringBuilder text = new StringBuilder();
		for (String paragraph : content.split("\r?\n")) {
			paragraph = paragraph.trim();
			if (paragraph.length() > 0) {
				if (text.length() > 0) {
					text.append('\n');
				}
				text.append(paragraph);
			}
		}
		return text.toString();
	}
}
