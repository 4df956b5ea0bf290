/*
 * Declares a private singleton no-argument function object that does nothing.
 */
package com.cysavan.hileiaps.extensions

private object IsFalseLambda : () -> Unit {
    override fun invoke() {}
}
