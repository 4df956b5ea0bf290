/*
 * Holds a menu item's icon, focused-state icon and text, all stored as int values.
 */
package com.cysavan.publiclib.entity;

public class MenuEntity {

    private int icon;    //图标
    private int focusedIcon;    //聚焦时的图标
    private int text;    //文字

    /**
     * These fields are set only here, since the class has no setters.
     */
    public MenuEntity(int icon, int focusedIcon, int text) {
        this.icon = icon;
        this.focusedIcon = focusedIcon;
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public int getFocusedIcon() {
        return focusedIcon;
    }

    public int getText() {
        return text;
    }
}
