package com.obsavel.VsCommunity.Api;

/**
 * Result of one backend request: the request's action id, code 1 on success (otherwise the
 * server's retCode, the HTTP status, or -1 when the server could not be reached), and the
 * response text (or the error message).
 */
public interface VSApiInterFace {
    void VideoShowActionApiCallBake(String actionId, int code, String msg);
}
