/*
 * Formats JVM heap figures taken from Runtime (max, total allocated and free) in megabytes, each
 * passed through MathUtil.roundDouble. It writes them to the Logger only while logging is enabled.
 * logMemory and printMemory simply forward to logMemoryInfo.
 */
package app.util;

import com.obsavel.videoeditor.tool.Logger;

/**
 * 内存信息工具类
 */


public class MemoryInfoUtil {
    /**
     * 通过Runtime类获取堆内存信息，以MB为单位
     */
    public static String getMemoryInfo() {
        // Java虚拟机最大可用内存，以MB为单位
        double maxMemory_d = (double) Runtime.getRuntime().maxMemory() / 1024 / 1024;

        // Bytes divided by 1024 twice give megabytes, e.g. 268435456 bytes gives 256.0 before
        // rounding; the same rounding call is used for all three figures.
        String maxMemory = MathUtil.roundDouble(maxMemory_d, 4, 4) + "MB";

        // Java虚拟机当前已分配的内存，以MB为单位
        double totalMemory_d = (double) Runtime.getRuntime().totalMemory() / 1024 / 1024;
        String totalMemory = MathUtil.roundDouble(totalMemory_d, 4, 4) + "MB";

        // Java虚拟机中还未使用的内存，以MB为单位
        double freeMemory_d = (double) Runtime.getRuntime().freeMemory() / 1024 / 1024;
        String freeMemory = MathUtil.roundDouble(freeMemory_d, 4, 4) + "MB";

        // Figures always appear in max, total, free order, each with an MB suffix.
        String memoryInfoStr = "HeapMemory max:" + maxMemory + " total:" + totalMemory + " free:" + freeMemory;

        return memoryInfoStr;
    }

    public static double getMaxMemoryMB() {
        // Java虚拟机最大可用内存，以MB为单位
        double maxMemory_d = (double) Runtime.getRuntime().maxMemory() / 1024 / 1024;

        double maxMemory = MathUtil.roundDouble(maxMemory_d, 4, 4);

        return maxMemory;
    }

    /**
     * 统一通过日志工具输出日志
     *
     * @param tag 方便过滤
     */
    public static void logMemoryInfo(String tag) {
        // Checking the flag first skips the Runtime queries and string building when logging is
        // off.
        if (Logger.enabled) {
            String memoryInfoStr = getMemoryInfo();
            // A null tag logs the bare figures; otherwise the tag is prefixed and separated by a
            // space.
            if (tag != null) {
                Logger.info("SystemRuntimeInfo", tag + " " + memoryInfoStr);
            } else {
                Logger.info("SystemRuntimeInfo", memoryInfoStr);
            }
        }
    }

    public static void logMemory(String tag) {
        logMemoryInfo(tag);
    }

    public static void printMemory(String tag) {
        logMemoryInfo(tag);
    }
}
