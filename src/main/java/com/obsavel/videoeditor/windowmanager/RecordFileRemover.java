package com.obsavel.videoeditor.windowmanager;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.MediaItem;

/**
 * The recordings table seen through MediaItem, the form the recording and My Recordings screens
 * use: title is the file path, filePath the shown name, thumbnailPath the duration text,
 * sourceUrl the date text and height the kind (0 video, 1 audio).
 */
public class RecordFileRemover {
    private final VideoDatabase database;

    public RecordFileRemover(Context context) {
        database = new VideoDatabase(context);
    }

    /** Stores a finished recording; returns its row id, or -1. */
    public long addRecord(MediaItem item) {
        return database.insert(toVideoItem(item));
    }

    /** All stored records, oldest first. */
    public List<MediaItem> getAllVideos() {
        List<MediaItem> items = new ArrayList<>();
        for (VideoItem videoItem : database.getAllVideos()) {
            items.add(toMediaItem(videoItem));
        }
        return items;
    }

    /** The record shown under this name, or null when none uses it. */
    public MediaItem queryByTitle(String name) {
        VideoItem item = database.queryByName(name);
        return item == null ? null : toMediaItem(item);
    }

    /** The id of the record for this file path, or -1. */
    public int getIdByPath(String path) {
        return database.getIdByPath(path);
    }

    /** Rewrites the record with this id, e.g. after a rename; returns the rows changed. */
    public int update(int id, MediaItem item) {
        return database.update(id, toVideoItem(item));
    }

    /** Forgets the record of this file path; returns the rows removed. */
    public int deleteVideo(String path) {
        return database.deleteVideo(path);
    }

    private static VideoItem toVideoItem(MediaItem item) {
        VideoItem videoItem = new VideoItem();
        videoItem.setName(item.getFilePath());
        videoItem.setPath(item.getTitle());
        videoItem.setDuration(item.getThumbnailPath());
        videoItem.setDate(item.getSourceUrl());
        videoItem.setType(item.getHeight());
        videoItem.setUri(item.uri);
        if (item.getTitle() != null) {
            videoItem.setSize(new File(item.getTitle()).length());
        }
        return videoItem;
    }

    private static MediaItem toMediaItem(VideoItem videoItem) {
        MediaItem item = new MediaItem();
        item.setFilePath(videoItem.getName());
        item.setTitle(videoItem.getPath());
        item.setThumbnailPath(videoItem.getDuration());
        item.setSourceUrl(videoItem.getDate());
        item.setHeight(videoItem.getType());
        item.uri = videoItem.getUri();
        return item;
    }
}
