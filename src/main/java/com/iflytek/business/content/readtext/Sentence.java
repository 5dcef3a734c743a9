/*
 * A half-open range [start, end) of character offsets in a chapter's cleaned text, with its
 * content, built by ReadUtil.splitSentences; contains tests a laid-out word's offset against that
 * range, and a null word gives false.
 */
package com.iflytek.business.content.readtext;

import java.io.Serializable;

/**
 * 章节中的一句话（听书按句朗读）
 */
public class Sentence implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 所属章节序号 */
	public int chapterIndex;
	/** 第一个字的序号（同 ReadTextWord.offset） */
	public int start;
	/** 最后一个字之后的序号 */
	public int end;
	/** 句子内容 */
	public String content;

	public Sentence(int chapterIndex, int start, int end, String content) {
		this.chapterIndex = chapterIndex;
		this.start = start;
		this.end = end;
		this.content = content;
	}

	/**
	 * 这个字是否在本句中
	 */
	public boolean contains(ReadTextWord word) {
		return word != null && word.offset >= start && word.offset < end;
	}
}
