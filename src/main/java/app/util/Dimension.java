/*
 * Holds a mutable pixel width and height; setSize replaces both at once, and toString renders them
 * as width x height, for example 640x480.
 */
package app.util;

/**
 * A width and height in pixels.
 */
public class Dimension {

    private int width;
    private int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
