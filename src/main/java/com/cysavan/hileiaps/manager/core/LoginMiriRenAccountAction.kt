/*
 * Logs in through the account manager with two values: the JSON string, first padded by
 * AESUtil.pkcs7padding and then encrypted with secretKey, and the value of
 * SignatureUtils.randomPassword().
 */
package com.cysavan.hileiaps.manager.core

import com.miriren.common.enginer.LeiaBoxEngine
import com.cysavan.hileiaps.net.interceptor.SignatureUtils
import com.cysavan.hileiaps.utils.AESUtil

internal class LoginMiriRenAccountAction(private val jsonString: String,private val secretKey:String) : () -> Unit {
    override fun invoke() {

        LeiaBoxEngine.instance.accountManager().login(
            AESUtil.encrypt(
                AESUtil.pkcs7padding(
                    jsonString
                ), secretKey
            ),
            SignatureUtils.randomPassword()
        )
    }


}
