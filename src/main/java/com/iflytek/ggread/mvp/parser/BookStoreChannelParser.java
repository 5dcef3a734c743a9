/*
 * Malformed text throws from the JSONObject constructor, while missing name or url keys become
 * empty strings rather than errors.
 */
package com.iflytek.ggread.mvp.parser;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BookStoreChannel;

/**
 * One store channel: {@code {"name":..., "url":...}}; the channel list is an array of them.
 */
public class BookStoreChannelParser extends AbstractParser<BookStoreChannel> {

    @Override
    public BookStoreChannel parse(String data) throws JSONException {
        JSONObject dataJson = new JSONObject(data);

        BookStoreChannel channel = new BookStoreChannel();
        channel.setName(dataJson.optString("name"));
        channel.setUrl(dataJson.optString("url"));
        return channel;
    }
}
