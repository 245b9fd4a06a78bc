package com.obsavel.VsCommunity.Api;

import java.util.Random;

public class VSCommunityUtils {

    private static final Random RANDOM = new Random();

    /**
     * A request id for the backend's logs: the nanosecond clock followed by a random number from 0
     * to 9999.
     */
    public static String getRequestID() {
        return System.nanoTime() + String.valueOf(RANDOM.nextInt(10000));
    }
}
