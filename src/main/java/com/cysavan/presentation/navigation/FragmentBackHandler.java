/*
 * Declares a single back-press hook with a boolean result.
 */
package com.cysavan.presentation.navigation;

public interface FragmentBackHandler {
    boolean onBackPressed();
}
