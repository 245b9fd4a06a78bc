/*
 * Plain holder for one stored image record, with name, path, date, size and uri strings, as
 * written and read by ImageDetailDao; the date field is inherited from ImageInfo.
 */
package com.obsavel.videoeditor.windowmanager;

public class ImageDetail extends ImageInfo {

    private String imageName;

    /** 图片路径 */

    private String imagePath;

    /** 图片大小 */

    private String imageSize;

    public String uri;

    /**
     * Defaults to 0 and is not read or written by the DAO.
     */
    public int section = 0;

    public String getImageDate() {
        return imageDate;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageSize() {
        return imageSize;
    }

    public void setImageDate(String imageDate) {
        this.imageDate = imageDate;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }

    @Override
    public String toString() {

        // Leaves out date and size; the trailing newline prints records one per line when joined.
        return imageName + " " + imagePath + " " + uri + "\n";

    }

}
