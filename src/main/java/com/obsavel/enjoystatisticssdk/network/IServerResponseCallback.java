package com.obsavel.enjoystatisticssdk.network;

/**
 * Outcome of a NetExecutor request, called on the executor thread.
 */
public interface IServerResponseCallback {
    void onSuccess(String response);

    void onError(int code, String message);
}
