/*
 * Supplies ViewPager pages, one per ImageItem, where each page is a five-column grid of PNG icons
 * read from an asset folder chosen by the page index. addAll sets the page count. instantiateItem
 * builds the grid, stores the page's asset URIs in mResourcePath and passes grid clicks as (tab,
 * position) to the single ItemClickListener. getAssetImagePath turns such a click back into the
 * image's asset URI. Each page view is its own key, so isViewFromObject compares by identity.
 */
package com.cysavan.presentation.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.tablayout.ImageItem
import com.cysavan.presentation.utils.AssetsUtils
import com.cysavan.publiclib.glidemodule.HiGlideApp

class TabPagerAdapter: PagerAdapter() {

    private val TAG = "TabPagerAdapter"
    /**
     * Only getCount and getImageItem read this; it starts empty, so there are no pages until
     * addAll runs.
     */
    private var mItems: List<ImageItem> = mutableListOf()
    /**
     * Maps a tab index to the asset URIs shown on that page; the entry is replaced each time the
     * page is instantiated again.
     */
    private var mResourcePath: MutableMap<Int, ArrayList<String>>  = mutableMapOf()
    private var itemClickListener: ItemClickListener ?= null
    override fun instantiateItem(container: ViewGroup, tab: Int): Any {
        val v = LayoutInflater.from(container.context).inflate(R.layout.layout_page, container, false)
        val recyclerView = v.findViewById<RecyclerView>(R.id.rv_pw)
        val layoutManager = GridLayoutManager(container.context, 5)
        recyclerView.layoutManager = layoutManager
        val adapter = SlamImageAdapter(container.context, HiGlideApp.with(container.context))
        recyclerView.adapter = adapter
        // The tab index selects the folder, so tab 2 reads slam_res/icons_2/.
        val assetImagePath = loadAssetPicture(container.context, tab)
        mResourcePath[tab] = assetImagePath
        adapter.addAll(assetImagePath)
        adapter.setItemClickListener(object : SlamImageAdapter.ItemClickListener{
            override fun onItemClick(position: Int) {
                // tab is captured from instantiateItem, so the listener learns which page the
                // clicked cell belongs to.
                itemClickListener?.onItemClick(tab, position)
            }

        })
        container.addView(v)
        return v
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return mItems.size
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view === o
    }


    fun getImageItem(position: Int): ImageItem {
        return mItems[position]
    }

    fun addAll(items: Array<ImageItem>) {
        // asList wraps the array rather than copying it, so later writes to the array change the
        // page items.
        this.mItems = items.asList()
    }

    fun getAssetImagePath(tab: Int,  position: Int): String {
        // If the tab was never instantiated, ?.get yields null and toString turns it into the text
        // "null"; a position past the list throws IndexOutOfBoundsException.
        return mResourcePath[tab]?.get(position).toString()
    }

    private fun loadAssetPicture(mContext: Context, position: Int): ArrayList<String> {
        val mAssetsImages = ArrayList<String>()
        val assetPicPath = AssetsUtils.getAssetPicPath(mContext.applicationContext, "slam_res/icons_$position/", "icon_slam_tools_", ".png")
        assetPicPath.forEach {
            mAssetsImages.add("file:///android_asset/slam_res/icons_$position/$it")
        }
        XLog.i(TAG, "assets image size: ${mAssetsImages.size}")
        return mAssetsImages
    }

    fun setItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    interface ItemClickListener {
        fun onItemClick(tab: Int, position: Int)
    }
}
