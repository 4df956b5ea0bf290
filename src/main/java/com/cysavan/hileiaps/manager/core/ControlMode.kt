/*
 * Source-retained marker annotation for control mode values, absent at runtime.
 */
package com.cysavan.hileiaps.manager.core

@Retention(AnnotationRetention.SOURCE)
annotation class ControlMode
