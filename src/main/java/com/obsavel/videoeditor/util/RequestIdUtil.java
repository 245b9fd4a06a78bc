package com.obsavel.videoeditor.util;

import java.util.UUID;

/**
 * Ids that tell one request to the ad server from another.
 */
public class RequestIdUtil {

    /**
     * A new random id for each request, e.g. "3f2c9a0e-...".
     */
    public static String getRequestId() {
        return UUID.randomUUID().toString();
    }
}
