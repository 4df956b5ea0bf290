package com.cysavan.mediaengine.entity;

/**
 * An image laid over the local video: its place and size in the render's pixels (origin at the
 * bottom left, as GL's viewport), and either a file path or a drawable resource (-1 for none).
 */
public class ExtImageInfo {
    public int x;
    public int y;
    public int w;
    public int h;
    public String imgPath;
    public int imgDrawable = -1;

    public ExtImageInfo(int x, int y, int w, int h, String imgPath) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.imgPath = imgPath;
    }

    public ExtImageInfo(int x, int y, int w, int h, int imgDrawable) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.imgDrawable = imgDrawable;
    }
}
