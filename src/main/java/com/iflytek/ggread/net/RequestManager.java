/*
 * Builds one OkHttp GET or form POST from the collected parameters, optionally signs it, runs it
 * on the shared client and parses the JSON envelope on OkHttp's worker thread. Every callback hook
 * is posted to the main looper through one lazily made Handler, so onStart, then the result, then
 * onFinish arrive in that order. takesCollection chooses between parseList and parse by reading
 * the callback's generic type argument. Each instance keeps its own parameter map, which enqueue
 * extends with the signature fields.
 */
package com.iflytek.ggread.net;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.ggread.mvp.parser.AbstractParser;
import com.iflytek.util.common.MD5Util;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request to the GuGu servers, built as
 * {@code newInstance().get()|post().url(u).addParams(k, v)...signature(b).parser(P.class).enqueue(cb)}.
 * <p>
 * Every answer is a JSON envelope {@code {"code":0,"message":"...","data":...}}: code 0 is success
 * and {@code data} is handed to the parser ({@code parse}, or {@code parseList} when the callback
 * takes a collection) or, without parser, to the callback as a string. Any other code, a transport
 * error or a parse error reaches onFailure. The callback runs on the main thread.
 * <p>
 * A signed request also sends {@code timestamp} and {@code sign}, the MD5 of all its parameters
 * sorted by name and joined as {@code k1=v1&k2=v2...}.
 */
public class RequestManager {

    /**
     * One client serves all requests, so connections are pooled across them; connecting may take
     * up to 15 s and each read up to 30 s.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Created on the first post, under the class lock, and bound to the main looper so every
     * callback hook runs on the UI thread.
     */
    private static Handler mainHandler;

    private boolean post;
    private String url;
    /**
     * Insertion order is kept, so query strings and form bodies list parameters in the order they
     * were added; adding a key again replaces its value in its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private boolean signature;
    private Class<? extends AbstractParser> parserClass;

    public static RequestManager newInstance() {
        return new RequestManager();
    }

    public RequestManager get() {
        post = false;
        return this;
    }

    public RequestManager post() {
        post = true;
        return this;
    }

    public RequestManager url(String url) {
        this.url = url;
        return this;
    }

    /**
     * A null value is sent as an empty string.
     */
    public RequestManager addParams(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    public RequestManager signature(boolean signature) {
        this.signature = signature;
        return this;
    }

    public RequestManager parser(Class<? extends AbstractParser> parserClass) {
        this.parserClass = parserClass;
        return this;
    }

    /**
     * The MD5 sign of the given parameters (see the class comment).
     */
    public static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        // A TreeMap copy sorts by key, so {b=2, a=1} is hashed as the text a=1&b=2 whatever order
        // the parameters were added in.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return MD5Util.getMD5(text.toString());
    }

    public <T> void enqueue(final RequestJSONCallback<T> callback) {
        // timestamp is added before signing, so it is covered by the hash; sign is added after and
        // is not part of its own input.
        if (signature) {
            params.put("timestamp", String.valueOf(System.currentTimeMillis()));
            params.put("sign", sign(params));
        }
        Request request;
        // A malformed URL makes buildRequest throw IllegalArgumentException; the failure still
        // goes through the callback, with onStart included because none was posted yet.
        try {
            request = buildRequest();
        } catch (IllegalArgumentException e) {
            deliverFailure(callback, new GuGuException("bad url: " + url), true);
            return;
        }
        // Posted before the call is enqueued; the main looper runs posts in order, so onStart
        // always precedes the result or failure posted later from OkHttp's thread.
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
        final boolean list = takesCollection(callback);
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport errors such as a timeout or a refused connection; a null IOException
                // message becomes the text "null".
                deliverFailure(callback, new GuGuException(String.valueOf(e.getMessage())), false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final Object result;
                try {
                    String body = response.body() == null ? "" : response.body().string();
                    // A non-2xx status fails with the HTTP status as the GuGuException code, e.g.
                    // 404 gives code 404 and the message "HTTP 404".
                    if (!response.isSuccessful()) {
                        throw new GuGuException(response.code(), "HTTP " + response.code());
                    }
                    JSONObject envelope = new JSONObject(body);
                    // A missing or non-numeric code counts as -1, so an answer without the
                    // envelope fails instead of being parsed.
                    int code = envelope.optInt("code", -1);
                    if (code != 0) {
                        throw new GuGuException(code, envelope.optString("message"));
                    }
                    Object data = envelope.opt("data");
                    // Absent data or JSON null reaches the parser, or the callback, as null; an
                    // object or array is passed as its JSON text.
                    String dataString = data == null || data == JSONObject.NULL ? null : data.toString();
                    if (parserClass == null) {
                        result = dataString;
                    } else {
                        // A new parser is made for each answer through its no-argument
                        // constructor; a failing constructor or parse is caught below and reported
                        // with the exception's toString() as message.
                        AbstractParser<?> parser = parserClass.newInstance();
                        result = list ? parser.parseList(dataString) : parser.parse(dataString);
                    }
                } catch (GuGuException e) {
                    deliverFailure(callback, e, false);
                    return;
                } catch (Exception e) {
                    deliverFailure(callback, new GuGuException(e.toString()), false);
                    return;
                } finally {
                    response.close();
                }
                // onFinish follows onResponse in the same main-thread task; with a null callback
                // the request still runs but nothing is delivered.
                post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponse((T) result);
                            callback.onFinish();
                        }
                    }
                });
            }
        });
    }

    private Request buildRequest() {
        if (post) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
            return new Request.Builder().url(url).post(body.build()).build();
        }
        // Parameters are appended to any query the URL already carries; HttpUrl.get throws
        // IllegalArgumentException for a malformed URL, which enqueue catches.
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            httpUrl.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(httpUrl.build()).get().build();
    }

    private void deliverFailure(final RequestJSONCallback<?> callback, final GuGuException e, final boolean withStart) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // withStart is set only when the request never got as far as posting onStart,
                    // so onStart runs exactly once either way.
                    if (withStart) {
                        callback.onStart();
                    }
                    callback.onFailure(e);
                    callback.onFinish();
                }
            }
        });
    }

    private static synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    /**
     * Whether the callback's type argument is a collection (e.g. a
     * {@code RequestJSONCallback<ArrayList<OrderType>>}), read from the generic superclasses of its
     * class.
     */
    static boolean takesCollection(RequestJSONCallback<?> callback) {
        if (callback == null) {
            return false;
        }
        Map<TypeVariable<?>, Type> bound = new HashMap<TypeVariable<?>, Type>();
        Class<?> type = callback.getClass();
        // Walks from the callback's class up to RequestJSONCallback, recording each superclass's
        // type-variable bindings; going from subclass to parent means a variable passed on as an
        // argument is already bound when its parent is reached.
        while (type != null && type != RequestJSONCallback.class) {
            Type superType = type.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) superType;
                Class<?> raw = (Class<?>) parameterized.getRawType();
                TypeVariable<?>[] variables = raw.getTypeParameters();
                Type[] arguments = parameterized.getActualTypeArguments();
                for (int i = 0; i < variables.length; i++) {
                    Type argument = arguments[i];
                    // Example: with B<U> extends RequestJSONCallback<U> and an anonymous
                    // B<ArrayList<OrderType>>, the first step binds U to ArrayList<OrderType>, and
                    // the next binds T through U to the same type.
                    bound.put(variables[i], bound.containsKey(argument) ? bound.get(argument) : argument);
                }
            }
            type = type.getSuperclass();
        }
        // An unbound T, as with a raw callback, gives null and so false; ArrayList<OrderType> is
        // reduced to ArrayList, a Collection, so true; String gives false.
        Type argument = bound.get(RequestJSONCallback.class.getTypeParameters()[0]);
        if (argument instanceof ParameterizedType) {
            argument = ((ParameterizedType) argument).getRawType();
        }
        return argument instanceof Class && Collection.class.isAssignableFrom((Class<?>) argument);
    }
}
