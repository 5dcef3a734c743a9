/*
 * Calls the shared BookManager's isChapterFree with a chapter index and a fee chapter index given
 * as a string. It covers the chapters on each side of that index, then the null and "0" values.
 */
package com.iflytek.business.content;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A book's fee chapter index is its last free chapter (the servers' "feeChapter"); none means free.
 */
@RunWith(RobolectricTestRunner.class)
public class BookManagerTest {

    @Test
    public void chaptersAfterTheFeeChapterIndexAreNotFree() {
        BookManager manager = BookManager.getInstance();
        assertTrue(manager.isChapterFree(1, "2"));
        assertTrue(manager.isChapterFree(2, "2"));
        // With a fee index of "2", chapter 3 is the first chapter past it and so the first one
        // that is not free.
        assertFalse(manager.isChapterFree(3, "2"));
        assertTrue(manager.isChapterFree(3, null));
        // "0" is handled like null, so even chapter 3 counts as free.
        assertTrue(manager.isChapterFree(3, "0"));
    }
}
