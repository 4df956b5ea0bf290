/*
 * SpUtils keys under which DataStore persists the user id and name.
 */
package com.cysavan.hiarlog.constants

object KvConstant {

    const val KEY_USER_ID = "user_id"
    const val KEY_USER_NAME = "user_name"

}
