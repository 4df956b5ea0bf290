/*
 * Holds a lambda that builds a new AudioUserAdapter on each call.
 */
package com.cysavan.presentation.ui.fragment

import com.cysavan.presentation.ui.adapter.AudioUserAdapter

private val audioUserAdapterFactory = {
    AudioUserAdapter()
}
