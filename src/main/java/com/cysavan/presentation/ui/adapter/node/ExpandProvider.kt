/*
 * Draws ExpandNode rows for OrganizationNodeAdapter: the title, an arrow indented by level, and
 * the arrow's rotation, which is 0 degrees when expanded and -90 when collapsed. A full bind sets
 * that rotation at once, while a partial bind carrying EXPAND_COLLAPSE_PAYLOAD animates it. A
 * click collapses an open node, or expands a closed one while collapsing the others. The same
 * payload goes with both actions, so the affected rows take the animated path instead of a full
 * rebind.
 */
package com.cysavan.presentation.ui.adapter.node

import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cysavan.miriren.R
import com.cysavan.hileiaps.utils.DisplayUtils

class ExpandProvider : BaseNodeProvider() {


    /**
     * Must equal EXPAND_EXPAND_TYPE from OrganizationNodeAdapter.getItemType, or ExpandNode rows
     * are not routed here.
     */
    override val itemViewType: Int
        get() =  1

    override val layoutId: Int
        get() =  R.layout.item_node_expand

    override fun convert(helper: BaseViewHolder, item: BaseNode) {

        val entity = item as ExpandNode
        helper.setText(R.id.title, entity.title)
        // 每级缩进 20dp，再加 14
        leftMargin(helper.getView(R.id.iv_expand_node), DisplayUtils.dp2px((entity.level * 20f)) + 14)
        // No animation on a full bind: a recycled holder must jump to this node's state rather
        // than turn from the previous node's angle.
        setArrowSpin(helper, item, false)
    }


    /**
     * The cast requires the view's parent to be a LinearLayout; setting layoutParams again makes
     * the view lay out anew. A level-2 node gets dp2px(40f) + 14.
     */
    private fun leftMargin(v: View, values: Int) {
        val layoutParams = v.layoutParams as LinearLayout.LayoutParams
        layoutParams.marginStart = values
        v.layoutParams = layoutParams
    }


    override fun convert(helper: BaseViewHolder, item: BaseNode, payloads: List<Any>) {
        for (payload in payloads) {
            // Only the arrow changes on this path; title and margin stay as bound, and any other
            // payload leaves the row untouched.
            if (payload is Int && payload == OrganizationNodeAdapter.EXPAND_COLLAPSE_PAYLOAD) {
                setArrowSpin(helper, item, true)

            }

        }
    }


    /**
     * 根据展开状态旋转箭头，isAnimate 为 true 时带动画
     */
    private fun setArrowSpin(helper: BaseViewHolder, data: BaseNode, isAnimate: Boolean) {
        val entity = data as ExpandNode
        val imageView = helper.getView<AppCompatImageView>(R.id.iv_expand_node)
        if (entity.isExpanded) {
            if (isAnimate) {
                // Turns from the current angle to 0 over 200 ms, slowing toward the end.
                ViewCompat.animate(imageView)
                    .setDuration(200)
                    .setInterpolator(DecelerateInterpolator())
                    .rotation(0f)
                    .start()
            } else {
                imageView.rotation = 0f
            }
        } else {
            if (isAnimate) {
                // Turns from the current angle to -90 over 200 ms, slowing toward the end.
                ViewCompat.animate(imageView)
                    .setDuration(200)
                    .setInterpolator(DecelerateInterpolator())
                    .rotation(-90f)
                    .start()
            } else {
                imageView.rotation = -90f
            }
        }
    }




    //点击展开折叠
    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        val entity = data as ExpandNode
        // isExpanded still holds the state from before this click.
        if (entity.isExpanded) {
            // getAdapter() is null while the provider is not attached, and then the click does
            // nothing.
            getAdapter()?.collapse(position, true, true,OrganizationNodeAdapter.EXPAND_COLLAPSE_PAYLOAD)
        } else {
            // Opening this node also closes the other open nodes, and both get the payload, so
            // both arrows animate.
            getAdapter()?.expandAndCollapseOther(
                position, true, true, true, true,
                OrganizationNodeAdapter.EXPAND_COLLAPSE_PAYLOAD,
                OrganizationNodeAdapter.EXPAND_COLLAPSE_PAYLOAD
            )
        }
    }
}
