/*
 * Reacts to edits in the search field: each text change starts a lowercase contact filter, and a
 * field left empty hides the contact panel.
 */
package com.cysavan.presentation.ui.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.widget.SearchEditText
import java.util.Locale

class SearchTextWatcher(private val activity: SearchActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Lowercasing follows the device's default locale, so the filter receives the same text
        // for any letter case the user types.
        activity.filterContacts(s.toString().lowercase(Locale.getDefault()))
    }

    override fun afterTextChanged(s: Editable?) {
        // The panel is only hidden here; nothing in this watcher makes it visible again.
        if (activity.findViewById<SearchEditText>(R.id.search_et).text!!.isEmpty()) {
            activity.findViewById<LinearLayout>(R.id.ll_contact).visibility = View.GONE
        }
    }
}
