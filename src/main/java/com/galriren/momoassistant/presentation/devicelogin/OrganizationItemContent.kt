/*
 * Builds one lazy-list row for the organization at a given position, passing its name to
 * SelectableRow and handing that organization to onSelect from the row's action.
 */
package com.galriren.momoassistant.presentation.devicelogin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galriren.momoassistant.domain.model.Organization

class OrganizationItemContent(
    private val items: List<Organization>,
    private val onSelect: (Organization) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie inside items, or this lookup throws.
        val org = items[index]
        SelectableRow(text = org.name) { onSelect(org) }
    }
}
