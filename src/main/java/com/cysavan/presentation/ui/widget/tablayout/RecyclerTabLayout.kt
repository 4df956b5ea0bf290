package com.cysavan.presentation.ui.widget.tablayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

/**
 * A row of tabs kept in a RecyclerView and tied to a ViewPager: the adapter makes the tabs, the
 * page shown is underlined and scrolled into view, and the adapter's tab views switch pages.
 */
class RecyclerTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    /** The tabs of one ViewPager; a tab's click calls viewPager.setCurrentItem. */
    abstract class Adapter<T : ViewHolder>(val viewPager: ViewPager) : RecyclerView.Adapter<T>() {
        var currentIndicatorPosition = 0
    }

    private val indicatorPaint = Paint().apply { color = 0xFF2F80ED.toInt() }
    private val indicatorHeight = 2 * resources.displayMetrics.density
    private var tabAdapter: Adapter<*>? = null

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        setWillNotDraw(false)
    }

    fun setUpWithAdapter(adapter: Adapter<*>) {
        tabAdapter = adapter
        this.adapter = adapter
        adapter.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = setCurrentItem(position)
        })
        setCurrentItem(adapter.viewPager.currentItem)
    }

    fun setCurrentItem(position: Int) {
        val adapter = tabAdapter ?: return
        val previous = adapter.currentIndicatorPosition
        adapter.currentIndicatorPosition = position
        adapter.notifyItemChanged(previous)
        adapter.notifyItemChanged(position)
        scrollToPosition(position)
        invalidate()
    }

    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        val position = tabAdapter?.currentIndicatorPosition ?: return
        val tab = layoutManager?.findViewByPosition(position) ?: return
        c.drawRect(tab.left.toFloat(), height - indicatorHeight, tab.right.toFloat(), height.toFloat(), indicatorPaint)
    }
}
