/*
 * Maps an integer code to a new executor from Executors: 1 cached, 2 fixed and 3 scheduled pools
 * sized to the processor count, 4 single thread, 5 single-thread scheduled.
 */
package com.obsavel.videoeditor.tool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorFactory {
    public static ExecutorService createExecutor(int type) {
        ExecutorService executor = null;
        switch (type) {
            case 1:
                executor = Executors.newCachedThreadPool();
                break;

            case 2:
                executor = Executors.newFixedThreadPool(1 * Runtime.getRuntime().availableProcessors());
                break;

            case 3:
                executor = Executors.newScheduledThreadPool(1 * Runtime.getRuntime().availableProcessors());
                break;

            case 4:
                executor = Executors.newSingleThreadExecutor();
                break;

            case 5:
                executor = Executors.newSingleThreadScheduledExecutor();
                break;
        }
        return executor;
    }
}
