/*
 * Callback that receives the ItemNode of a clicked leaf row.
 */
package com.cysavan.presentation.ui.adapter.node

interface ItemNodeListener{

    fun itemClick(item: ItemNode)
}
