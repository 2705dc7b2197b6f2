package com.evrito.deviceid;

/**
 * Receives the result of an asynchronous id request; Unity hands it in as an AndroidJavaProxy.
 */
public interface IAsyncTaskHandler<T> {
    void onSuccess(T result);

    void onFailed(String message);
}
