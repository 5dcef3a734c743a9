/*
 * Subclasses parse only one item; parseList reuses that parser for arrays.
 */
package com.iflytek.ggread.mvp.parser;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Turns the {@code data} part of a server answer into a bean. RequestManager calls
 * {@link #parse(String)}, or {@link #parseList(String)} when the callback takes a list.
 */
public abstract class AbstractParser<T> {

    public abstract T parse(String data) throws JSONException;

    /**
     * Parses each element of a JSON array with {@link #parse(String)}.
     */
    public ArrayList<T> parseList(String data) throws JSONException {
        JSONArray array = new JSONArray(data);
        ArrayList<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            // Each element is turned back into JSON text so parse can take it as a String. An
            // empty array gives an empty list, and text that is not an array throws.
            list.add(parse(array.get(i).toString()));
        }
        return list;
    }
}
