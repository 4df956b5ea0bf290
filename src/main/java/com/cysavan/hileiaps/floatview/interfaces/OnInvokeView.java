/*
 * Single-method callback that receives a View to act on.
 */
package com.cysavan.hileiaps.floatview.interfaces;

import android.view.View;

public interface OnInvokeView {
    void invoke(View view);
}
