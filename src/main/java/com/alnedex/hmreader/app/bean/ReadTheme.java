/*
 * Holds one reading theme as a name and three colour ints, all final and set only by the
 * constructor, so an instance never changes after it is built.
 */
package com.alnedex.hmreader.app.bean;

/** A colour theme of the reading page (its name is the theme code, e.g. "white", "night"). */
public class ReadTheme {

    private final String name;
    private final int backgroundColor;
    private final int textColor;
    private final int highlightTextBgColor;

    /**
     * Takes the colours in the order background, text, highlight background, with no checks on any
     * value.
     */
    public ReadTheme(String name, int backgroundColor, int textColor, int highlightTextBgColor) {
        this.name = name;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.highlightTextBgColor = highlightTextBgColor;
    }

    public String getName() {
        return name;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    /** Background of the sentence being read aloud. */
    public int getHighlightTextBgColor() {
        return highlightTextBgColor;
    }
}
