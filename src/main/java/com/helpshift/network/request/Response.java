/*
 * Only groups two listener types: success is generic in its answer type T, while an error always
 * arrives as a NetworkError.
 */
package com.helpshift.network.request;

import com.helpshift.network.errors.NetworkError;

/**
 * The callbacks of a request of the sync side: its answer, or why it failed, each with the
 * backend's status code (0 without an answer).
 */
public class Response {
    public interface SuccessListener<T> {
        void onSuccess(T response, Integer status);
    }

    public interface ErrorListener {
        void onError(NetworkError error, Integer status);
    }
}
