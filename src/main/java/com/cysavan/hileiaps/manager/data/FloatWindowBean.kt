/*
 * Holds one mutable flag that starts false in a data class.
 */
package com.cysavan.hileiaps.manager.data

data class FloatWindowBean(
    var show: Boolean = false,
)
