/*
 * Holds a display name together with an int resource id in two public, mutable fields.
 */
package com.cysavan.presentation.ui.widget.tablayout;

public class ImageItem {
    public String name;
    public int resId;

    public ImageItem(String name, int resId) {
        this.name = name;
        this.resId = resId;
    }
}
