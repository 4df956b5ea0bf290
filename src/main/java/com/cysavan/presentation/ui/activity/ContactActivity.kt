/*
 * Shows a paged contact list with a skeleton overlay for loading and empty states; tapping a
 * contact starts a call to it. The first load and retries from the empty state call requestData,
 * pull-to-refresh calls onRefresh, and the list footer asks for the next page. One LiveData
 * observer handles every result: it stops the refresh spinner, updates the footer, then replaces
 * or appends adapter rows and switches the skeleton. mSkeletonLayout and mContactAdapter are
 * lateinit and set in initView, so requestData and initListener must run after it.
 */
package com.cysavan.presentation.ui.activity

import android.view.View
import androidx.activity.viewModels
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.navigation.NavigatorBack
import com.cysavan.presentation.ui.adapter.ContactAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.base.init
import com.cysavan.presentation.ui.base.initFooter
import com.cysavan.presentation.ui.viewmodel.ContactViewModel
import com.cysavan.presentation.ui.widget.DefineLoadMoreView
import com.cysavan.presentation.ui.widget.SkeletonLayout
import com.cysavan.presentation.ui.widget.recyclerviewhelper.VerticalLayoutManager
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import kotlinx.android.synthetic.main.activity_contact.*

/**
 * 联系人
 */
class ContactActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {


    // Scoped to this activity through viewModels(), so the same instance and its LiveData survive
    // configuration changes.
    private val mViewModel: ContactViewModel by viewModels()

    private lateinit var mContactAdapter: ContactAdapter

    private var footView: DefineLoadMoreView? = null

    private lateinit var mSkeletonLayout: SkeletonLayout

    override fun getLayoutId(): Int {
        return R.layout.activity_contact
    }

    override fun initView() {
        // The skeleton is added as a child of fl_contact and covers the list while loading or
        // empty.
        mSkeletonLayout = SkeletonLayout(this)
        fl_contact.addView(mSkeletonLayout)

        mContactAdapter = ContactAdapter()
        rv_contact.init(VerticalLayoutManager(this), mContactAdapter).apply {
            // load the next page when the footer is reached
            footView = initFooter {
                mViewModel.getContactList(false)
            }
        }
        rv_contact.adapter = mContactAdapter
    }

    override fun requestData() {
        mSkeletonLayout.showSkeletonLoading()
        // Passes true, as pull-to-refresh does; the footer passes false to fetch a further page.
        mViewModel.getContactList(true)
    }

    override fun initListener() {
        tv_back.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                NavigatorBack.navigateBackCommon(this@ContactActivity)
            }
        })
        swipeRefresh.setOnRefreshListener(this)
        tv_search.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                Navigator.navigateToSearch(this@ContactActivity)
            }
        })
        mViewModel.getContactList().observe(this, {
            // Runs before any branch, so the spinner and footer are reset on success and failure
            // alike.
            swipeRefresh.isRefreshing = false
            rv_contact.loadMoreFinish(it.isEmpty, it.hasMore)
            if (it.isSuccess) {
                when {
                    it.isFirstEmpty -> {
                        // The adapter is still cleared here, so rows from an earlier load do not
                        // remain behind the empty skeleton.
                        mContactAdapter.setList(it.listData)
                        mSkeletonLayout.showSkeletonEmpty("没有找到联系人")
                    }
                    it.isRefresh -> {
                        mContactAdapter.setList(it.listData)
                        mSkeletonLayout.showSkeletonContent()
                    }
                    else -> {
                        // A null page adds no rows, but the content view is still shown.
                        it.listData?.let { listData ->
                            mContactAdapter.addData(listData)
                        }
                        mSkeletonLayout.showSkeletonContent()
                    }
                }
            } else {
                // A failed refresh shows the empty skeleton, which the user can tap to retry. A
                // failed page load only reports the error in the footer and keeps the rows already
                // shown.
                if (it.isRefresh) {
                    mSkeletonLayout.showSkeletonEmpty("没有找到联系人")
                } else {
                    rv_contact.loadMoreError(0, it.errMessage)
                }
            }
        })
        mContactAdapter.setOnItemClickListener { adapter, _, position ->
            ToastUtils.show(getString(R.string.start_call))
            // Assumes every adapter item is a ContactResponse; the data comes only from the view
            // model's list results.
            val contactData: ContactResponse = adapter.data[position] as ContactResponse
            // Starts a call to the one tapped contact; the result callback does nothing, and a
            // failure shows a toast.
            MiriRenPS.instance.callCreate(
                arrayListOf(
                    Caller(
                        contactData.no,
                        contactData.name
                    )
                ),
                success = {},
                failure = {
                    ToastUtils.show("呼叫失败")
                }
            )
        }

        mSkeletonLayout.setOnSkeletonListener(object : SkeletonLayout.OnSkeletonListener {
            // Tapping the empty state repeats the full first load, including the loading skeleton.
            override fun onSkeletonEmpty() {
                requestData()
            }

            override fun onSkeletonRetry() {

            }

        })
    }

    // Unlike requestData, no loading skeleton is shown; the observer stops the spinner when the
    // result arrives.
    override fun onRefresh() {
        mViewModel.getContactList(true)
    }
}
