package com.cysavan.presentation.ui.base;

/**
 * Contract for fragments that split setup into separate view, data and listener steps, plus data
 * requests, view refresh and visibility callbacks. The order of these calls is left to the
 * implementing base class.
 */
public interface IFragment {

    /**
     * 初始化view
     *
     */
    void initView();

    /**
     * 初始化数据
     */
    void initData();

    /**
     * 初始化控件监听
     */
    void initListener();


    /**
     * 网络请求
     */
    void requestData();


    /**
     * 刷新视图
     */
    void refreshView();

    /**
     * 当视图对用户可见时调用
     */
    void onVisible();

    /**
     * 当视图对用户不可见时候调用
     */
    void onInVisible();

}
