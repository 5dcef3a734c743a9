/*
 * A plain static flag with no synchronization; it lasts only as long as the process.
 */
package com.alnedex.hmreader.common.base;

/**
 * Set when a screen may have changed the shelf's books (e.g. the reader left a book), so the shelf
 * loads them again when it shows.
 */
public class ShelfState {

    public static boolean needRefresh;
}
