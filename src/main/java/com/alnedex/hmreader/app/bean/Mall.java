package com.alnedex.hmreader.app.bean;

/**
 * The mall entry: its title and the page that shows it.
 */
public class Mall {
}
