/*
 * Logs the account in with jsonString, which is PKCS7-padded and then AES-encrypted with
 * secretMD5Key. It is paired with SignatureUtils.randomPassword(), which is called again on every
 * invocation.
 */
package com.cysavan.hileiaps.manager.core

import com.miriren.common.enginer.LeiaBoxEngine
import com.cysavan.hileiaps.net.interceptor.SignatureUtils
import com.cysavan.hileiaps.utils.AESUtil

class LoginMiriRenAccountEncrypted(private val jsonString: String, private val secretMD5Key: String) :
    () -> Unit {
    override fun invoke() {
        LeiaBoxEngine.getInstance().accountManager().login(
            AESUtil.encrypt(AESUtil.pkcs7padding(jsonString), secretMD5Key),
            SignatureUtils.randomPassword()
        )
    }
}
