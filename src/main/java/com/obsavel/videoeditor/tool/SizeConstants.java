/*
 * Holds shared, non-final float sizes that any code can read or change at runtime; baseWidth and
 * baseHeight form a 607 by 1080 pair.
 */
package com.obsavel.videoeditor.tool;

/**
 * 常量 工具类，存放通用尺寸常量及常量设置
 */
public class SizeConstants {
    public static float maxWidth = 500f;
    public static float maxHeight = 250f;
    public static float thumbWidth = 500f;
    public static float thumbHeight = 250f;
    public static float bannerWidth = 500f;
    public static float strokeWidth = 12f;

    public static float baseWidth = 607f;
    public static float baseHeight = 1080f;


}
