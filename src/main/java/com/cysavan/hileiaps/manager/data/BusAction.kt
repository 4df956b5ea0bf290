/*
 * Shared constants: two event-name strings and one integer value.
 */
package com.cysavan.hileiaps.manager.data

object BusAction {
    const val UPLOAD_EVENT = "uploadEvent"
    const val DELETE_EVENT = "deleteEvent"

    const val RET_Call_Term_Status_Server_VALUE = 108
}
