/*
 * Parameterless exception whose message is always "Upload error".
 */
package com.cysavan.hileiaps.upload.exception

class UploadError : Exception("Upload error")
