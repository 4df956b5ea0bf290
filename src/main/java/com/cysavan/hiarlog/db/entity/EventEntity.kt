/*
 * Describes one row of event_table: a logged event plus a snapshot of app, device and user
 * details. Each default is taken when the object is constructed, from the HiARLog context, Build
 * constants, the secure ANDROID_ID setting and SpUtils. So the snapshot reflects the moment of
 * creation, not the moment of insert. When the HiARLog context is null, the package name is null.
 */
package com.cysavan.hiarlog.db.entity

import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.cysavan.hiarlog.HiARLog
import com.cysavan.hiarlog.utils.AppUtil
import com.cysavan.hiarlog.utils.SpUtils
import java.util.UUID

@Entity(tableName = "event_table")
class EventEntity {
    // 必须设置主键;防止重复插入
    @PrimaryKey
    var uuid: String = UUID.randomUUID().toString()
    /**
     * Room does not store this map, so it is null after a read and only str_value carries the
     * payload.
     */
    @Ignore
    var log: Map<String, Any>? = null
    // The log as stored: its JSON text
    var str_value: String? = null
    /**
     * Both install timestamps start at 0, and nothing in this class sets them.
     */
    var app_first_install_tmiestamp: Long = 0
    var app_last_install_timestamp: Long = 0
    var app_pack_name: String? = HiARLog.instance.getContext()?.packageName
    var app_version: String? = AppUtil.getVersionName(HiARLog.instance.getContext())
    var app_version_code: Int = AppUtil.getVersionCode(HiARLog.instance.getContext())
    var device_brand: String = Build.BRAND // 设备品牌
    var device_manufacturer: String = Build.MANUFACTURER // 制造商
    var device_product_model: String = Build.MODEL// 型号
    var device_serial: String? =
        Settings.Secure.getString(HiARLog.instance.getContext()?.contentResolver, Settings.Secure.ANDROID_ID);//ANDROID_ID
    var system_api_version: String = Build.VERSION.SDK_INT.toString() //Api 版本
    var system_version: String = Build.VERSION.RELEASE// 系统版本
    /**
     * The cast throws if SpUtils returns anything other than a String for these keys, including
     * null.
     */
    var user_id: String = SpUtils.getInstance().get("user_id", "") as String
    var user_name: String = SpUtils.getInstance().get("user_name", "") as String
    /**
     * Epoch milliseconds; the DAO's paging and purge queries compare against this value.
     */
    var created_at: Long = System.currentTimeMillis()
    /**
     * Prints every field except str_value; the log map shown here is null for rows read back from
     * the database.
     */
    override fun toString(): String {
        return "EventEntity(app_first_install_tmiestamp=" + app_first_install_tmiestamp + ", app_last_install_timestamp=" + app_last_install_timestamp + ", app_pack_name=" + app_pack_name + ", app_version=" + app_version + ", app_version_code=" + app_version_code + ", device_brand='" + device_brand + '\'' + ", device_manufacturer='" + device_manufacturer + '\'' + ", device_product_model='" + device_product_model + '\'' + ", device_serial=" + device_serial + ", log=" + log + ", system_api_version='" + system_api_version + '\'' + ", system_version='" + system_version + '\'' + ", user_id='" + user_id + '\'' + ", user_name='" + user_name + '\'' + ", create_time=" + created_at + ", uuid='" + uuid + '\'' + ')'
    }


}
