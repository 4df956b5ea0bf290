/*
 * Text watcher that, on every change to the search field, lower-cases the whole current text with
 * the default locale and passes it to the fragment's filterContacts.
 */
package com.cysavan.presentation.ui.fragment

import android.text.Editable
import android.text.TextWatcher

import java.util.Locale

internal class ContactSearchTextWatcher(
    private val fragment: SelectContactFragment
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        fragment.filterContacts(s.toString().lowercase(Locale.getDefault()))
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
