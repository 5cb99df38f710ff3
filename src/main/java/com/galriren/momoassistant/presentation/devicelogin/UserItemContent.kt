/*
 * Builds one lazy-list row for the user at a given position, showing its displayName and passing
 * that user to onSelect from the row's action.
 */
package com.galriren.momoassistant.presentation.devicelogin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galriren.momoassistant.domain.model.User

class UserItemContent(
    private val items: List<User>,
    private val onSelect: (User) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if the index falls outside items.
        val user = items[index]
        SelectableRow(text = user.displayName) { onSelect(user) }
    }
}
