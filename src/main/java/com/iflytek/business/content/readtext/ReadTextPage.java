/*
 * One page produced by ReadUtil.splitPages: lines of ReadTextWord in reading order, with the
 * page's own index and its chapter's index. getLines returns the field itself, so splitPages fills
 * the page in place.
 */
package com.iflytek.business.content.readtext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 章节分页后的一页：若干行，每行若干字
 */
public class ReadTextPage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 一行文字 */
	public static class Line implements Serializable {
		private static final long serialVersionUID = 1L;
		public List<ReadTextWord> mTextWords = new ArrayList<ReadTextWord>();
	}

	/** 页在章节内的序号，从 0 开始 */
	private int index;
	/** 所属章节序号，从 1 开始 */
	private int chapterIndex;
	private List<Line> lines = new ArrayList<Line>();

	public ReadTextPage(int chapterIndex, int index) {
		this.chapterIndex = chapterIndex;
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public List<Line> getLines() {
		return lines;
	}

	/**
	 * @return 本页的字数
	 */
	public int totalTextCount() {
		// splitPages puts one character in each word, so this count equals the number of
		// characters on the page.
		int count = 0;
		for (Line line : lines) {
			count += line.mTextWords.size();
		}
		return count;
	}

	/**
	 * @return 本页全部文字，每行一段
	 */
	public String getText() {
		StringBuilder builder = new StringBuilder();
		for (Line line : lines) {
			for (ReadTextWord word : line.mTextWords) {
				builder.append(word.word);
			}
			// Every line, including lines broken only for width, ends with a newline, so the
			// result does not keep the paragraph breaks.
			builder.append('\n');
		}
		return builder.toString();
	}
}
