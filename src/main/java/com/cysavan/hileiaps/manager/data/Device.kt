/*
 * Holds device, battery, memory, storage, locale and app details in one mutable value object with
 * no logic of its own.
 */
package com.cysavan.hileiaps.manager.data

/**
 * All properties have defaults, so Device() builds empty and is filled field by field; equals and
 * copy compare all of them.
 */
data class Device(
    var name: String = "",
    var manufacturer: String = "",
    var brand: String = "",
    var family: String = "",
    var model: String = "",
    var modelId: String = "",
    var batteryLevel: Int = 0,
    var charging: Boolean = false,
    var online: Boolean = false,
    var simulator: Boolean = false,
    var memorySize: Long = 0,
    var freeMemory: Long = 0,
    var usableMemory: Long = 0,
    var lowMemory: Boolean = false,
    var storageSize: Long = 0,
    var freeStorage: Long = 0,
    var timezone: String = "",
    var packageName: String = "",
    var applicationName: String = "",
    var id: String = "",
    var language: String = "",
    var locale: String = "",
    var connectionType: String = "",
    var batteryTemperature: Float = 0f,
    var appVersion: String = ""
)
