package com.obsavel.videoeditor.windowmanager;

/**
 * The name several screens give the statistics facade; its events go through WindowHelper.
 */
public class AnalyticsHelper extends WindowHelper {
}
