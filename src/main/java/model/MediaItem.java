/*
 * Serializable bean for one media entry: title, source URL, local thumbnail and file paths, pixel
 * size, and a public uri.
 */
package model;

import java.io.Serializable;

public class MediaItem implements Serializable{
    private String title;

    private String sourceUrl;//网络地址

    private String thumbnailPath;//本地缩略图路径
    private String localPath;//本地文件路径
    private int height;
    private int width;
    /**
     * Held apart from localPath; nothing in the class relates the two.
     */
    private String filePath;
    /**
     * Public and without accessors, unlike every other field, yet serialized along with them.
     */
    public String uri;

    public int getWidth() {
        return width;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public int getHeight() {
        return height;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTitle() {
        return title;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
