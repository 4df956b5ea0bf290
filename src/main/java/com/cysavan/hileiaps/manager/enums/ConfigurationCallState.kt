/*
 * Pairs each in-call feature with a fixed string value.
 */
package com.cysavan.hileiaps.manager.enums

enum class ConfigurationCallState(val value: String) {
    WhiteBoard("whiteBoard"),
    SnapDraw("snapDraw"),
    ARPoint("ARPoint"),
    ARMark("ARMark"),
    AddUser("addUser"),
    /**
     * This value differs from the constant's name.
     */
    PictureInPicture("floatingWindow"),
    HiTag("HiTag"),
    MuteAll("muteAll");
}
