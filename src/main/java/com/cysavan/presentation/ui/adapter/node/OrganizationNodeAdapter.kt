/*
 * Tree adapter that shows ExpandNode and ItemNode rows through two providers and maps each node
 * class to the view type its provider declares. Only the leaf provider is kept in a field, so
 * setItemNodeListener can reach it after construction.
 */
package com.cysavan.presentation.ui.adapter.node

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

class OrganizationNodeAdapter : BaseNodeAdapter() {

    companion object{
        /**
         * 展开/折叠时用于刷新箭头的 payload
         */
        const val EXPAND_COLLAPSE_PAYLOAD = 110
        const val EXPAND_ITEM_TYPE = 0
        const val EXPAND_EXPAND_TYPE = 1

    }
    private var itemNodeProvider: ItemNodeProvider? = ItemNodeProvider()

    init {
        addNodeProvider(itemNodeProvider!!)
        addNodeProvider(ExpandProvider())

    }

    fun setItemNodeListener(itemNodeListener: ItemNodeListener) {
        itemNodeProvider?.setItemNodeListener(itemNodeListener)
    }


    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        if (node is ItemNode) {
            return EXPAND_ITEM_TYPE
        } else if (node is ExpandNode) {
            return EXPAND_EXPAND_TYPE
        }
        // Any other node class gets -1, which neither provider declares.
        return -1
    }


}
