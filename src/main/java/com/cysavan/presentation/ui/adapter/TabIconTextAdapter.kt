package com.cysavan.presentation.ui.adapter

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cysavan.presentation.ui.widget.tablayout.RecyclerTabLayout

/**
 * The SLAM icon picker's tabs: one per page of the pager's TabPagerAdapter, its icon above its
 * title; the tab of the page shown is selected, and a tap shows its page.
 */
class TabIconTextAdapter(viewPager: ViewPager) :
    RecyclerTabLayout.Adapter<TabIconTextAdapter.TabViewHolder>(viewPager) {

    private val pagerAdapter = viewPager.adapter as TabPagerAdapter

    class TabViewHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        val title = TextView(parent.context)
        title.gravity = Gravity.CENTER
        title.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        val holder = TabViewHolder(title)
        title.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) viewPager.currentItem = position
        }
        return holder
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        val item = pagerAdapter.getImageItem(position)
        holder.title.text = item.name
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, item.resId, 0, 0)
        holder.title.isSelected = position == currentIndicatorPosition
    }

    override fun getItemCount(): Int = pagerAdapter.count
}
