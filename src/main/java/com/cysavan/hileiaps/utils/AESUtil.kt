package com.cysavan.hileiaps.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * The engine login's sealing: AES/ECB over text already padded by pkcs7padding, the key's UTF-8
 * bytes as the AES key (md5 hex: 32 bytes), Base64 without line breaks.
 */
object AESUtil {
    private const val BLOCK = 16

    @JvmStatic
    fun pkcs7padding(text: String): String {
        val pad = BLOCK - text.toByteArray(Charsets.UTF_8).size % BLOCK
        return text + pad.toChar().toString().repeat(pad)
    }

    @JvmStatic
    fun encrypt(padded: String, key: String): String {
        val cipher = Cipher.getInstance("AES/ECB/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
        return Base64.encodeToString(cipher.doFinal(padded.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
