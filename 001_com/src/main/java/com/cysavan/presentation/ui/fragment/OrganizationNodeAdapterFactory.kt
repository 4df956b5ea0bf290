/*
 * Singleton producer that returns a new OrganizationNodeAdapter on each invocation.
 */
package com.cysavan.presentation.ui.fragment

import com.cysavan.presentation.ui.adapter.node.OrganizationNodeAdapter

internal object OrganizationNodeAdapterFactory : () -> OrganizationNodeAdapter {
    override fun invoke(): OrganizationNodeAdapter =
        OrganizationNodeAdapter()
}
