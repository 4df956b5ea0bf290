/*
 * Callbacks for the right-side call controls; every method has an empty default, so implementers
 * override only the events they need.
 */
package com.cysavan.presentation.ui.widget.call;

interface RightEventListener {
    /**
     * 打点
     */
    default void slamEvent() {
    }

    /**
     * 标记
     */
    default void markEvent() {
    }

    /**
     * 冻结
     */
    default void freezeEvent() {
    }

    /**
     * 工作台
     */
    default void workbenchEvent() {
    }
}
