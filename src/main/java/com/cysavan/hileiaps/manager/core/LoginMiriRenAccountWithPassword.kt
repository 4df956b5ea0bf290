/*
 * Logs the account in with leiaUser.mobile from the conference config and the SDK login password,
 * both read at call time.
 */
package com.cysavan.hileiaps.manager.core

import com.miriren.common.enginer.LeiaBoxEngine
import com.cysavan.hileiaps.manager.MiriRenPS

object LoginMiriRenAccountWithPassword : () -> Unit {
    override fun invoke() {
        LeiaBoxEngine.getInstance().accountManager()
            .login(MiriRenPS.conferenceConfig.leiaUser.mobile, MiriRenPS.sdkConfig.loginPassword)
    }
}
