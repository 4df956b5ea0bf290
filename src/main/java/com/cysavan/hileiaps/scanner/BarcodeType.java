package com.cysavan.hileiaps.scanner;

/**
 * 识别类型
 */
public enum BarcodeType {
    /**
     * 默认为全部支持
     */
    ALL,
    /**
     * 一维码
     */
    ONE_DIMENSION,
    /**
     * 二维码
     */
    TWO_DIMENSION,
    /**
     * 只扫描二维码
     */
    ONLY_QR_CODE,
    /**
     * 只扫描一维码code128
     */
    ONLY_CODE_128,
    /**
     * 只扫描一维码EAN-13
     */
    ONLY_EAN_13,
    /**
     * 高频码
     */
    HIGH_FREQUENCY,
    /**
     * 自定义
     */
    CUSTOM
}
