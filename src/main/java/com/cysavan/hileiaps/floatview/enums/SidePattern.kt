package com.cysavan.hileiaps.floatview.enums

/** Where a dragged floating window settles: where it is dropped, or at the nearer side edge. */
enum class SidePattern { DEFAULT, RESULT_SIDE }
