package com.cysavan.hileiaps.floatview.enums

/** When a floating window shows: over the current activity only, while the app is in the foreground, or while it is in the background. */
enum class ShowPattern { CURRENT_ACTIVITY, FOREGROUND, BACKGROUND }
