/*
 * Starts the caller's login with the user's mobile number and the login password from MiriRenPS's
 * SDK config. The mobile number is written to the log, while the password is shown only as ***.
 */
package com.cysavan.hileiaps.manager.core

import com.miriren.common.enginer.LeiaBoxEngine
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.utils.DebugUtils

internal object LoginMiriRenAccountStart : () -> Unit {
    override fun invoke() {
        DebugUtils.logI("Caller loginMiriRenAccount start mobile:${MiriRenPS.conferenceConfig.leiaUser.mobile}")
        DebugUtils.logI("Caller loginMiriRenAccount start loginPassword:***")
        LeiaBoxEngine.instance.accountManager().login(
            MiriRenPS.conferenceConfig.leiaUser.mobile,
            MiriRenPS.sdkConfig.loginPassword
        )
    }

}
