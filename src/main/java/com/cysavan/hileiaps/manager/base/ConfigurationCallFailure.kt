/*
 * Handles a failed configuration fetch only by logging the exception message under the MiriRenPS
 * tag. No state is changed and nothing is retried here.
 */
package com.cysavan.hileiaps.manager.base

import android.util.Log
import com.cysavan.hileiaps.net.api.AppException

internal object ConfigurationCallFailure : (AppException) -> Unit {

 override fun invoke(throwable: AppException) {
  Log.e("MiriRenPS", "exception:${throwable.localizedMessage}")
 }

}
