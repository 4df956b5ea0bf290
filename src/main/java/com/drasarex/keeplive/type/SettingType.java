/*
 * Kinds of settings page, each carrying a lowercase string key readable through the type field or
 * getType.
 */
package com.drasarex.keeplive.type;

public enum SettingType {
    /** 悬浮窗 */
    FLOAT_WINDOW("floating_window"),
    /** 电池设置 */
    BATTERY("battery"),
    /** 后台管理 */
    BACKGROUND("background"),
    /** 休眠 */
    SLEEP("power");

    public final String type;

    SettingType(String type) {
        this.type = type;
    }

    public final String getType() {
        return type;
    }
}
