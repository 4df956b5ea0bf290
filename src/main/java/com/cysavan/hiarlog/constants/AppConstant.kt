/*
 * SpUtils keys under which DataStore persists the app key and secret.
 */
package com.cysavan.hiarlog.constants

object AppConstant {

    const val KEY_APP_KEY = "app_key"
    const val KEY_APP_SECRET = "app_secret"

}
