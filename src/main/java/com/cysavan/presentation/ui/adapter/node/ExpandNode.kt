/*
 * Expandable tree node with a title, indent level and children; it starts collapsed, so children
 * stay hidden until expanded.
 */
package com.cysavan.presentation.ui.adapter.node

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

class ExpandNode(override val childNode: MutableList<BaseNode>?,
                           val title: String, var level: Int = 0): BaseExpandNode(){


    init {
        isExpanded = false
    }
}
