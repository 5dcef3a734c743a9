package com.iflytek.lab.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.Logging;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends {@link Request}s with OkHttp and unwraps the server's answer envelope
 * {@code {"code":"0","message":"...","data":...}}: code "0" is success, and data is parsed (Gson)
 * into the request's type; another code fails with that code and message. Network and parse
 * errors fail with code {@link #CODE_NETWORK} / {@link #CODE_PARSE}. The callback hears
 * onStart at once and everything else on the main thread.
 */
public class RequestManager {

    public static final String CODE_SUCCESS = "0";
    public static final String CODE_NETWORK = "-1";
    public static final String CODE_PARSE = "-2";

    private static final String TAG = "RequestManager";
    private static volatile RequestManager instance;

    private final OkHttpClient okHttpClient;
    private volatile String baseUrl;

    private RequestManager() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** The server URL that relative request paths are taken against. */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Call enqueue(final Request request) {
        final ActionCallback callback = request.callback;
        if (callback != null) {
            callback.onStart();
        }
        okhttp3.Request httpRequest;
        try {
            httpRequest = buildHttpRequest(request);
        } catch (RuntimeException e) {
            fail(callback, CODE_NETWORK, "bad url: " + request.url, e);
            return null;
        }
        Call call = okHttpClient.newCall(httpRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logging.e(TAG, "request " + request.url + " failed: " + e);
                fail(callback, CODE_NETWORK, call.isCanceled() ? "canceled" : "network error", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    ResponseBody responseBody = response.body();
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    fail(callback, CODE_NETWORK, "network error", e);
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    fail(callback, CODE_NETWORK, "http " + response.code(), null);
                    return;
                }
                handleBody(request, body);
            }
        });
        return call;
    }

    private okhttp3.Request buildHttpRequest(Request request) {
        HttpUrl url = resolve(request.url);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        if (Request.METHOD_POST.equals(request.method)) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : request.params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            builder.url(url).post(form.build());
        } else {
            HttpUrl.Builder urlBuilder = url.newBuilder();
            for (Map.Entry<String, String> param : request.params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
            builder.url(urlBuilder.build()).get();
        }
        return builder.build();
    }

    private HttpUrl resolve(String url) {
        HttpUrl absolute = url == null ? null : HttpUrl.parse(url);
        if (absolute != null) {
            return absolute;
        }
        HttpUrl base = baseUrl == null ? null : HttpUrl.parse(baseUrl);
        HttpUrl resolved = base == null || url == null ? null : base.resolve(url);
        if (resolved == null) {
            throw new IllegalArgumentException("bad url: " + url);
        }
        return resolved;
    }

    private void handleBody(Request request, final String body) {
        final ActionCallback callback = request.callback;
        final Object data;
        try {
            data = parseAnswer(body, request.type != null ? request.type : typeOf(callback));
        } catch (IflyException e) {
            Logging.e(TAG, "answer of " + request.url + ": " + e);
            fail(callback, e);
            return;
        }
        if (callback == null) {
            return;
        }
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                callback.onRawResponse(body);
                callback.onResponse(data);
                callback.onFinish();
            }
        });
    }

    /**
     * The data of a server answer (the envelope), parsed into type (a String type or none gives
     * the data's JSON text). Throws with the answer's code when it is not a success, and with
     * {@link #CODE_PARSE} when the answer is not an envelope.
     */
    static Object parseAnswer(String body, Type type) throws IflyException {
        try {
            JsonObject envelope = new JsonParser().parse(body).getAsJsonObject();
            String code = envelope.has("code") && !envelope.get("code").isJsonNull()
                    ? envelope.get("code").getAsString() : null;
            if (!CODE_SUCCESS.equals(code)) {
                String message = envelope.has("message") && !envelope.get("message").isJsonNull()
                        ? envelope.get("message").getAsString() : null;
                throw new IflyException(code == null ? CODE_PARSE : code, message);
            }
            JsonElement dataElement = envelope.get("data");
            if (type == null || type == String.class) {
                return dataElement == null || dataElement.isJsonNull() ? null
                        : dataElement.isJsonPrimitive() ? dataElement.getAsString() : dataElement.toString();
            }
            return new Gson().fromJson(dataElement, type);
        } catch (RuntimeException e) {
            IflyException exception = new IflyException(CODE_PARSE, "bad answer");
            exception.setException(e);
            throw exception;
        }
    }

    /** The type argument that the callback's class gives ActionCallback, or null (raw use). */
    static Type typeOf(ActionCallback callback) {
        if (callback == null) {
            return null;
        }
        Class<?> cls = callback.getClass();
        while (cls != null && cls != ActionCallback.class) {
            Type superType = cls.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == ActionCallback.class) {
                Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
                return argument instanceof Class || argument instanceof ParameterizedType ? argument : null;
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    private void fail(ActionCallback callback, String code, String message, Exception cause) {
        IflyException exception = new IflyException(code, message);
        if (cause != null) {
            exception.setException(cause);
        }
        fail(callback, exception);
    }

    private void fail(final ActionCallback callback, final IflyException exception) {
        if (callback == null) {
            return;
        }
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(exception);
                callback.onFinish();
            }
        });
    }
}
