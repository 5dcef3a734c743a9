/*
 * One laid-out character from ReadUtil.splitPages; its offset is on the same scale as Sentence
 * start and end, which lets ReadUtil find the sentence a word belongs to.
 */
package com.iflytek.business.content.readtext;

import java.io.Serializable;

/**
 * 排版后的一个字
 */
public class ReadTextWord implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 字的内容 */
	public String word;
	/** 在章节全部字中的序号，从 0 开始 */
	public int offset;
	/** 在行内的横坐标（相对文字区域左边） */
	public float x;

	public ReadTextWord(String word, int offset, float x) {
		this.word = word;
		this.offset = offset;
		this.x = x;
	}
}
