/*
 * Immutable holder for one integer state, which defaults to zero.
 */
package com.cysavan.hileiaps.manager.data

data class DeleteEventEntity(
        val state: Int = 0
)
