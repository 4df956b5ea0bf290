/*
 * Draws ItemNode leaf rows with the title and an icon indented by level, like ExpandProvider. Row
 * clicks go to an optional ItemNodeListener that OrganizationNodeAdapter sets.
 */
package com.cysavan.presentation.ui.adapter.node

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cysavan.miriren.R
import com.cysavan.hileiaps.utils.DisplayUtils

class ItemNodeProvider : BaseNodeProvider() {


    /**
     * Must equal EXPAND_ITEM_TYPE from OrganizationNodeAdapter.getItemType.
     */
    override val itemViewType: Int
        get() = 0

    override val layoutId: Int
        get() = R.layout.item_node_item

    private var itemNodeListener: ItemNodeListener? = null
     override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val entity = item as ItemNode
        helper.setText(R.id.title, entity.title)
         // 每级缩进 20dp，再加 14
        leftMargin(helper.getView(R.id.iv_item_node), DisplayUtils.dp2px((entity.level * 20f)) + 14)
    }


    /**
     * The cast requires the icon's parent to be a LinearLayout.
     */
    private fun leftMargin(v: View, values: Int) {
        val layoutParams = v.layoutParams as LinearLayout.LayoutParams
        layoutParams.marginStart = values
        v.layoutParams = layoutParams
    }




    fun setItemNodeListener(itemNodeListener: ItemNodeListener?) {
        this.itemNodeListener = itemNodeListener
    }


    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        // With no listener the click is dropped; the cast holds because getItemType sends only
        // ItemNode rows to type 0.
        if(itemNodeListener != null){
            data as ItemNode
            itemNodeListener?.itemClick(data)
        }
    }
}
