/*
 * Subclasses implement only onResponse and onFailure, while onStart and onFinish default to doing
 * nothing. RequestManager reads T by reflection from the subclass's generic superclass, so list
 * parsing needs a concrete collection type argument there.
 */
package com.iflytek.ggread.net;

/**
 * Result of a request made through {@link RequestManager} (or of a model's local task), delivered
 * on the main thread: onStart, then onResponse or onFailure, then onFinish.
 *
 * @param <T> what the request's parser makes of the answer's data (a String without parser)
 */
public abstract class RequestJSONCallback<T> {

    public void onStart() {
    }

    public void onFinish() {
    }

    public abstract void onResponse(T response);

    public abstract void onFailure(GuGuException e);
}
