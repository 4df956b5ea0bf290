/*
 * Brands that ManufacturerUtils.phoneType returns; OTHERS covers every unmatched brand.
 */
package com.drasarex.keeplive.type;

public enum ManufacturerType {
    HUAWEI,
    VIVO,
    OPPO,
    XIAOMI,
    MEIZU,
    SAMSUNG,
    LETV,
    SMARTISAN,
    LENOVO,
    COOLPAD,
    ZTE,
    ONEPLUS,
    REALME,
    OTHERS
}
