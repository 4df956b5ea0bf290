/*
 * Declares five hooks: view setup, data setup, listener registration, data requests, view refresh.
 */
package com.cysavan.presentation.ui.base

interface IActivity {
    /**
     * 初始化视图
     */
    fun initView()

    /**
     * 初始化数据
     */
    fun initData()

    /**
     * 设置监听
     */
    fun initListener()

    /**
     * 请求数据
     */
    fun requestData()

    /**
     * view刷新
     */
    fun refreshView()
}
