package com.iflytek.lab.net;

import com.iflytek.lab.callback.ActionCallback;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call to the app's server, built fluently and handed to {@link RequestManager#enqueue}.
 * The answer's data is parsed into the type given with {@link #type(Type)}, or else into the type
 * argument of the callback's class (e.g. {@code new ActionCallback<Mall>() {...}}).
 */
public class Request {

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    String method = METHOD_GET;
    String url;
    final Map<String, String> params = new LinkedHashMap<>();
    Type type;
    ActionCallback callback;

    public static Request newInstance() {
        return new Request();
    }

    public Request get() {
        method = METHOD_GET;
        return this;
    }

    /** Sends the params as a form body instead of the query. */
    public Request post() {
        method = METHOD_POST;
        return this;
    }

    /** A full URL, or a path taken relative to the server URL. */
    public Request url(String url) {
        this.url = url;
        return this;
    }

    public Request addParam(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    public Request type(Type type) {
        this.type = type;
        return this;
    }

    public Request callback(ActionCallback callback) {
        this.callback = callback;
        return this;
    }
}
