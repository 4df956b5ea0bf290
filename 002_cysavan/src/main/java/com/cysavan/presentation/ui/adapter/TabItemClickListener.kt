/*
 * Forwards an image item's click position to the pager adapter's listener, together with the fixed
 * tab index.
 */
package com.cysavan.presentation.ui.adapter

class TabItemClickListener(private val adapter:TabPagerAdapter, private val tab:Int):
        SlamImageAdapter.ItemClickListener{
    override fun onItemClick(position: Int) {
        adapter.itemClickListener?.onItemClick(tab,position)
    }
}
