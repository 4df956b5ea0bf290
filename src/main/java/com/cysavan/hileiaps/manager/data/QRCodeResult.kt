/*
 * Wraps one read-only result string, with equality and copy from data class.
 */
package com.cysavan.hileiaps.manager.data

data class QRCodeResult(val result: String)
