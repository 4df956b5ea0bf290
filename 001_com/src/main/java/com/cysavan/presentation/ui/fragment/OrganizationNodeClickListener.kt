/*
 * Tree-node click handler that stores the node's title and number on the fragment and shows the
 * title in tvSelectTitle. It then switches to the contact list and asks the view model for that
 * node's contacts.
 */
package com.cysavan.presentation.ui.fragment

import android.widget.TextView

import com.cysavan.miriren.R
import com.cysavan.presentation.ui.adapter.node.ItemNode
import com.cysavan.presentation.ui.adapter.node.OnMultiNodeClickListener

internal class OrganizationNodeClickListener(
    private val fragment: SelectContactFragment
) : OnMultiNodeClickListener() {
    override fun onMultiClick(item: ItemNode) {
        fragment.currentTitle = item.title
        fragment.requireView().findViewById<TextView>(R.id.tvSelectTitle).text = fragment.currentTitle
        fragment.currentOrgNo = item.no
        fragment.showContactList()
        fragment.mViewModel.searchContactList(orgNo = item.no)
    }
}
