package com.cysavan.publiclib.bgstart.api;

/**
 * 界面检测结果回调监听
 */

public interface ActivityCheckListener {

    /**验证结果回调
     * @param succeed 验证结果
     * */
    void startResult(boolean succeed);

}
