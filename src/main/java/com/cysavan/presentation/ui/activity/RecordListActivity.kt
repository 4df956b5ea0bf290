/*
 * Shows two tabs, one for uploads in progress and one for upload history, in a ViewPager2 tied to
 * a TabLayout. It also passes event-bus notifications on to the two fragments. The activity
 * registers with CysavanEvent in initView and unregisters in onDestroy, so the subscribed handlers
 * run only between those calls. Upload events go to the upload fragment, and delete events reload
 * both lists. Each fragment is called only while it is added.
 */
package com.cysavan.presentation.ui.activity

import android.view.View

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayoutMediator
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.data.DeleteEventEntity
import com.cysavan.hileiaps.manager.data.UploadEventEntity
import com.cysavan.presentation.ui.adapter.ViewPagerAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.fragment.RecordHistoryFragment
import com.cysavan.presentation.ui.fragment.RecordUploadFragment
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.publiclib.event.CysavanEvent
import com.cysavan.publiclib.event.annotation.Subscribe
import com.cysavan.publiclib.event.annotation.Tag
import com.cysavan.publiclib.event.thread.EventThread
import com.cysavan.publiclib.utils.OnMultiClickListener

import java.util.ArrayList

import kotlin.LazyThreadSafetyMode

class RecordListActivity : BaseActivity() {
    companion object {
        const val TAG = "RecordListActivity"
    }

    override fun getLayoutId(): Int = R.layout.activity_recording_list

    /**
     * The lazy has no locking, so the first access must happen on one thread; the subscribed
     * handlers are delivered on the main thread.
     */
    private val mRecordUploadFragment: RecordUploadFragment by lazy(LazyThreadSafetyMode.NONE) {
        RecordUploadFragment()
    }
    private val mRecordHistoryFragment: RecordHistoryFragment by lazy(LazyThreadSafetyMode.NONE) {
        RecordHistoryFragment()
    }
    /**
     * Order matters: index 0 is the upload fragment and index 1 the history fragment, matching the
     * tabs array by position.
     */
    private val fragments = ArrayList<BaseLazyFragment>()

    override fun initView() {
        CysavanEvent.get().register(this)
        fragments.apply {
            add(mRecordUploadFragment)
            add(mRecordHistoryFragment)
        }
        // Tab titles are looked up by position, so this array must keep the same order as
        // fragments.
        val tabs = arrayOf(getString(R.string.uploading), getString(R.string.upload_history))
        val viewPagerAdapter = ViewPagerAdapter(this, tabs, fragments)
        findViewById<ViewPager2>(R.id.viewpager_record)?.run {
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            adapter = viewPagerAdapter
        }
        // The mediator is attached after the adapter is set, because TabLayoutMediator.attach
        // throws if the ViewPager2 has no adapter.
        TabLayoutMediator(
            findViewById(R.id.tabLayout_list), findViewById(R.id.viewpager_record)
        ) { tab, position -> tab.text = tabs[position] }.attach()
    }

    override fun initListener() {
        findViewById<HiAlphaImageButton>(R.id.record_list_back)?.run {
            setOnClickListener(object : OnMultiClickListener() {
                override fun onMultiClick(v: View?) {
                    onBackPressed()
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        CysavanEvent.get().unregister(this)
    }

    @Subscribe(tags = [Tag("uploadEvent")], thread = EventThread.MAIN_THREAD)
    fun onUploadEvent(event: UploadEventEntity) {
        // Events that arrive before the fragment is added, or after it is removed, are dropped
        // rather than passed on.
        if (mRecordUploadFragment.isAdded) {
            mRecordUploadFragment.uploadEvent(event)
        }

        // Only uploadStatus 2 also triggers a full list reload; any other status just forwards the
        // event.
        if (event.uploadStatus == 2) {
            if (mRecordUploadFragment.isAdded) {
                mRecordUploadFragment.updateList()
            }
        }
    }

    @Subscribe(tags = [Tag("deleteEvent")], thread = EventThread.MAIN_THREAD)
    fun onDeleteEvent(state: DeleteEventEntity) {
        // A delete event reloads both tabs, each only when its fragment is currently added.
        if (mRecordUploadFragment.isAdded) {
            mRecordUploadFragment.updateList()
        }
        if (mRecordHistoryFragment.isAdded) {
            mRecordHistoryFragment.updateList()
        }
    }
}
