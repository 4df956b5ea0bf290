/*
 * Base fragment that runs initView, initData, initListener and requestData in that order. It runs
 * them after view creation when lazy loading is off, or on the first onResume when it is on. It
 * also reapplies its saved hidden state after recreation and can install a back-press callback.
 */
package com.cysavan.presentation.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.miriren.common.utils.XLog

abstract class BaseLazyFragment @JvmOverloads constructor(lazyLoad: Boolean = true) : Fragment(),
    IFragment {
    protected open var TAG: String = this.javaClass.simpleName
    /**
     * Starts as the inverse of lazyLoad. lazyLoad runs only while this is false, and tryLoad runs
     * only while it is true.
     */
    private var isNeedLoad: Boolean
    private val STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN"

    /**
     * type 为 true 时把返回事件交还给 Activity 处理，否则回调 onBackPressed
     */
    fun setOnHandleBackPressed(type: Boolean = true, onBackPressed: (() -> Unit)? = null) {
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (type) {
                    // Disabling first keeps the re-dispatched back press from reaching this same
                    // callback; re-enabling lets it handle the next press.
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                } else {
                    onBackPressed?.invoke()
                }
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    init {
        isNeedLoad = !lazyLoad
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on recreation: reapplies the saved hidden flag, and commitAllowingStateLoss lets
        // the transaction run even after state was saved.
        if (savedInstanceState != null) {
            val isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN)
            val ft = parentFragmentManager.beginTransaction()
            if (isSupportHidden) {
                ft.hide(this)
            } else {
                ft.show(this)
            }
            ft.commitAllowingStateLoss()
        }
    }

    protected abstract fun getLayoutId(): Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tryLoad()
    }

    override fun onVisible() {}
    override fun onInVisible() {}
    override fun onResume() {
        super.onResume()
        lazyLoad()
    }

    protected open fun lazyLoad() {
        // Example: with lazyLoad true, the flag starts false, so the first onResume runs all four
        // steps and sets it true. Later resumes do nothing, but a later onViewCreated then runs
        // them through tryLoad.
        if (!isNeedLoad) {
            XLog.i(TAG, "lazyLoad")
            initView()
            initData()
            initListener()
            requestData()
            isNeedLoad = true
        }
    }

    /**
     * 非懒加载时，视图创建后直接加载
     */
    protected open fun tryLoad() {
        if (isNeedLoad) {
            XLog.i(TAG, "tryLoad")
            initView()
            initData()
            initListener()
            requestData()
        }
    }

    override fun initView() {}
    override fun initData() {}
    override fun initListener() {}
    override fun requestData() {}
    override fun refreshView() {}

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        //Activity被system销毁时记录隐藏fragment状态
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden)
    }
}
