package com.iflytek.business.content.readtext;

/**
 * 阅读排版的全局标志
 */
public class ReadTextDefine {

	/** 为 true 时，下一次分页前按 SystemInfo.readingConfigs 重新取排版参数（字号、边距、视图大小） */
	public static boolean INIT_LAYOUT_PARAM = true;
}
