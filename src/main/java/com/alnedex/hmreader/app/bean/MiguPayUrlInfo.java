package com.alnedex.hmreader.app.bean;

/**
 * The web page on which the user pays.
 */
public class MiguPayUrlInfo {
}
