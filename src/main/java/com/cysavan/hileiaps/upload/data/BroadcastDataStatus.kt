/*
 * Enumerates the four states reported when broadcasting upload data.
 */
package com.cysavan.hileiaps.upload.data

enum class BroadcastDataStatus {
    InProgress,
    Success,
    Error,
    Completed
}
