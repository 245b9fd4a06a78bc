package com.obsavel.videoeditor.bean;

import java.util.List;

/**
 * The charge-lock content ("/content/locker/video.htm"): the videos the lock screen offers, and
 * unlock_interval_day, the days between unlock prompts (0 turns the feature off).
 */
public class PowerAdResponse {

    private int retCode;
    private String retMsg;
    private int unlock_interval_day;
    private List<VideolistBean> videolist;

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public int getUnlock_interval_day() {
        return unlock_interval_day;
    }

    public List<VideolistBean> getVideolist() {
        return videolist;
    }

    public static class VideolistBean {
        private String title;
        private String thumbnail_url;
        private String source_url;

        public String getTitle() {
            return title;
        }

        public String getThumbnail_url() {
            return thumbnail_url;
        }

        public String getSource_url() {
            return source_url;
        }
    }
}
