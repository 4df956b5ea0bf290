/*
 * Mutable holder for one UI event string, empty by default.
 */
package com.cysavan.hileiaps.manager.data

data class UIMessageEntity(
    var uiEvent :String = ""
)
