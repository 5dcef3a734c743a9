/*
 * Null-tolerant helpers for lists and collections: emptiness and null checks, bounded access,
 * search with a caller's Check, and element-wise comparison. Every method treats a null list as
 * empty, or returns null or false for it, instead of throwing. Callers can therefore pass fields
 * that were never set. The methods keep no state, and only isNotEmpty builds on another of them.
 */
package com.iflytek.lab.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListUtils {

    /** Test of one element of a list (its index given too), for {@link #get(List, Check)}. */
    public interface Check {
        /**
         * Called with each element and its position, in order from 0. The element arrives as
         * Object, so the caller casts it.
         */
        boolean check(Object obj, int index);
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }

    /** True when the list is empty or one of its elements is null. */
    public static boolean isEmptyOrHasNull(List<?> list) {
        if (isEmpty(list)) {
            return true;
        }
        for (Object o : list) {
            if (o == null) {
                return true;
            }
        }
        return false;
    }

    /** True when one of the objects is null. */
    public static boolean hasNull(Object... objects) {
        // A null array counts as holding null; hasNull(null) passes one. hasNull() with no
        // arguments gets an empty array and returns false.
        if (objects == null) {
            return true;
        }
        for (Object o : objects) {
            if (o == null) {
                return true;
            }
        }
        return false;
    }

    public static int size(Collection<?> list) {
        return list == null ? 0 : list.size();
    }

    /** The element at index, or null when the list is null or the index out of range. */
    public static <T> T getItem(List<T> list, int index) {
        // Index -1 and index list.size() both give null, and so does a stored null element, so a
        // null result does not tell which case it was.
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    /** The first element that passes the check, or null. */
    public static <T> T get(List<T> list, Check check) {
        if (list == null || check == null) {
            return null;
        }
        // Stops at the first match, so later elements are never checked. With an empty list the
        // check is never called.
        for (int i = 0; i < list.size(); i++) {
            T item = list.get(i);
            if (check.check(item, i)) {
                return item;
            }
        }
        return null;
    }

    /** Same size and equal elements in the same order; two nulls are equal. */
    public static boolean equals(List<?> a, List<?> b) {
        // Also covers two null lists.
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            Object x = a.get(i);
            Object y = b.get(i);
            // Compares with equals and matches null with null: [1, null] and [1, null] match,
            // while [1, null] and [1, 2] do not.
            if (x == null ? y != null : !x.equals(y)) {
                return false;
            }
        }
        return true;
    }

    public static <T> List<T> newList() {
        // Each call returns a new, mutable list.
        return new ArrayList<>();
    }
}
