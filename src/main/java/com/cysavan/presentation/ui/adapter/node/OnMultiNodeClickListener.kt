/*
 * Click listener that ignores clicks arriving within 500 ms of the last accepted one and passes
 * the rest to onMultiClick.
 */
package com.cysavan.presentation.ui.adapter.node

abstract class OnMultiNodeClickListener : ItemNodeListener{
    companion object{
        /**
         * 最短时间,在此时间内反复点击无效。
         */

        private const val MIN_CLICK_DELAY_TIME = 500
        /**
         * Kept in the companion, so every instance shares one window: accepted at 1000 ms, a click
         * at 1400 is dropped and one at 1500 passes.
         */
        private var lastClickTime: Long = 0
    }

    abstract fun onMultiClick(item: ItemNode)

    override fun itemClick(item: ItemNode) {
        val curClickTime = System.currentTimeMillis()
        if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            // 超过点击间隔后再将lastClickTime重置为当前点击时间
            lastClickTime = curClickTime
            onMultiClick(item)
        }
    }
}
