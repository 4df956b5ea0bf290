/*
 * Holds user and credential strings backed by SpUtils, caching each in a field. Each getter reads
 * SpUtils only while its field is empty, so "" means not loaded. Each setter writes SpUtils first
 * and then the field, so memory and storage agree after a successful write.
 */
package com.cysavan.hiarlog.data

import com.cysavan.hiarlog.constants.AppConstant
import com.cysavan.hiarlog.constants.KvConstant
import com.cysavan.hiarlog.utils.SpUtils

class DataStore {

    /**
     * If "" is set, the field stays empty and every later read goes back to SpUtils.
     */
    var id: String = ""
        get() {
            if (field.isEmpty()) {
                // The "" default is returned when the key has no stored value, and it leaves the
                // field empty.
                field = SpUtils.getInstance().get(KvConstant.KEY_USER_ID, "") as String
            }
            return field
        }
        set(value) {
            SpUtils.getInstance().put(KvConstant.KEY_USER_ID, value)
            field = value
        }

    var name: String = ""
        get() {
            if (field.isEmpty()) {
                field = SpUtils.getInstance().get(KvConstant.KEY_USER_NAME, "") as String
            }
            return field
        }
        set(value) {
            SpUtils.getInstance().put(KvConstant.KEY_USER_NAME, value)
            field = value
        }

    var appKey: String = ""
        get() {
            if (field.isEmpty()) {
                field = SpUtils.getInstance().get(AppConstant.KEY_APP_KEY, "") as String
            }
            return field
        }
        set(value) {
            SpUtils.getInstance().put(AppConstant.KEY_APP_KEY, value)
            field = value
        }

    var appSecret: String = ""
        get() {
            if (field.isEmpty()) {
                field = SpUtils.getInstance().get(AppConstant.KEY_APP_SECRET, "") as String
            }
            return field
        }
        set(value) {
            SpUtils.getInstance().put(AppConstant.KEY_APP_SECRET, value)
            field = value
        }

}
