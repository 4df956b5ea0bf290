/*
 * Callback contract that supplies the real display height for a given Context.
 */
package com.cysavan.hileiaps.floatview.interfaces;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public interface OnDisplayHeight {
    int getDisplayRealHeight(@NotNull Context context);
}
