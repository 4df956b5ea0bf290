/*
 * Holds an ordered list of lazy fragments for a FragmentPagerAdapter and tells a registered
 * listener each time the pager instantiates a page; position indexes the list in the order pages
 * were added.
 */
package com.cysavan.presentation.ui.adapter

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment

/**
 * The in-call screen's pages (video, detail), in the order added; the listener hears when a
 * page's fragment has been put in place.
 */
class MainViewPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    interface ViewPagerLoadInterface {
        fun onPageLoaded(fragment: BaseLazyFragment)
    }

    private val fragments = ArrayList<BaseLazyFragment>()
    private var loadInterface: ViewPagerLoadInterface? = null

    fun setViewPagerLoadInterface(loadInterface: ViewPagerLoadInterface?) {
        this.loadInterface = loadInterface
    }

    fun addFragment(fragment: BaseLazyFragment) {
        fragments.add(fragment)
        // This makes the pager re-read getCount so it can show the new page.
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): BaseLazyFragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // super reuses a fragment the FragmentManager already holds for this position and calls
        // getItem only otherwise, so the listener receives the instance actually shown.
        val fragment = super.instantiateItem(container, position)
        (fragment as? BaseLazyFragment)?.let { loadInterface?.onPageLoaded(it) }
        return fragment
    }
}
