/*
 * Plain public fields for one font entry, with no getters or checks.
 */
package com.alnedex.hmreader.app.bean;

/** A font the reader can show the text in: its id, name and font file URL. */
public class Font {

    public String id;
    public String name;
    public String url;
}
