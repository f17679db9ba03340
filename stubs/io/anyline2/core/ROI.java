/*
 * Stand-in for the native core's ROI (io.anyline2.core, a native library nobody serves): the
 * region of interest of a frame, in pixels. A width or height of 0 means the whole frame.
 */
package io.anyline2.core;

public class ROI {

    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public ROI(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
