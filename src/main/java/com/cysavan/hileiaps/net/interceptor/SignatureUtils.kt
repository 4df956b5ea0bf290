/*
 * Builds the parts of a request signature from the SDK config held in MiriRenPS. getCommonParams
 * takes a fresh nonce and timestamp on every call, so no two calls give the same signature, and
 * randomPassword draws from one shared SecureRandom.
 */
package com.cysavan.hileiaps.net.interceptor

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.publiclib.utils.encrypt.MD5Utils
import java.security.SecureRandom
import java.util.UUID

/**
 * The request signature: appKey, a fresh nonce, the time in seconds and
 * md5(appKey + nonce + timestamp + secret).
 */
object SignatureUtils {
    private val random = SecureRandom()

    @JvmStatic
    fun getTimestamp(): String = (System.currentTimeMillis() / 1000).toString()

    @JvmStatic
    fun getNonce(): String = UUID.randomUUID().toString().replace("-", "")

    @JvmStatic
    fun getCommonParams(): Array<String> {
        val appKey = MiriRenPS.sdkConfig.appKey
        val nonce = getNonce()
        val timestamp = getTimestamp()
        // The order is appKey, nonce, timestamp, signature; the nonce and timestamp are held in
        // locals so the hashed values are the ones sent.
        return arrayOf(appKey, nonce, timestamp, MD5Utils.md5(appKey + nonce + timestamp + MiriRenPS.sdkConfig.secret))
    }

    /** A random 16-letter password. */
    @JvmStatic
    fun randomPassword(): String {
        val letters = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789"
        // Each of the 16 characters is drawn on its own, so repeats can occur.
        return (1..16).map { letters[random.nextInt(letters.length)] }.joinToString("")
    }
}
