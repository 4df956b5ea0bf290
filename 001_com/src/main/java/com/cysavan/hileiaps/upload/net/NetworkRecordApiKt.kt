/*
 * Lazily obtains the shared RecordApi service from NetworkRecordApi.INSTANCE for BASE_URL.
 */
package com.cysavan.hileiaps.upload.net

val apiRecordService: RecordApi by lazy(mode = LazyThreadSafetyMode.PUBLICATION) {
    NetworkRecordApi.INSTANCE.getApi(RecordApi::class.java, RecordApi.BASE_URL)
}
