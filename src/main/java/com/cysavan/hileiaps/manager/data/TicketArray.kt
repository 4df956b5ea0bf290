/*
 * Groups four Long tick values; diffTick is stored, not computed from the others.
 */
package com.cysavan.hileiaps.manager.data

data class TicketArray(
    var startTick:Long = 0,
    var endTick:Long = 0,
    var serverTick:Long = 0,
    var diffTick:Long = 0,
)
