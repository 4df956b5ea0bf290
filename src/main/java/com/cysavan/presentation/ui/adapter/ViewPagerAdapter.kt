/*
 * Hands pre-built fragments to a ViewPager2, one per tab title; the count comes from tabs, so
 * fragment needs at least that many entries.
 */
package com.cysavan.presentation.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerAdapter(
    fa: FragmentActivity,
    private val tabs: Array<String>,
    private val fragment: List<Fragment>,
) : FragmentStateAdapter(fa) {

    override fun getItemCount(): Int {
        return tabs.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragment[position]
    }
}
