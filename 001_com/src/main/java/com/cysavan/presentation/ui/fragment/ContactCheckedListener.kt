/*
 * Adapter callback that forwards each check-box change, with its contact and new checked state,
 * unchanged to the fragment's onCheckedChanged, so the selection logic stays in the fragment.
 */
package com.cysavan.presentation.ui.fragment

import android.widget.CompoundButton

import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.presentation.ui.adapter.ContactSelectAdapter

internal class ContactCheckedListener(
    private val fragment: SelectContactFragment
) : ContactSelectAdapter.OnItemCheckedChangeListener {
    override fun onCheckedChanged(checkBox: CompoundButton?, contact: ContactResponse, isChecked: Boolean) {
        fragment.onCheckedChanged(checkBox, contact, isChecked)
    }
}
