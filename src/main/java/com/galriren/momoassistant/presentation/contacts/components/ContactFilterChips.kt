package com.galriren.momoassistant.presentation.contacts.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.presentation.components.FormChip
import com.galriren.momoassistant.presentation.contacts.ContactFilter
import com.galriren.momoassistant.presentation.i18n.localizedLabel

/** Une puce par [ContactFilter] ; la puce active est surlignée. */
@Composable
fun ContactFilterChips(
    activeFilter: ContactFilter,
    onSelect: (ContactFilter) -> Unit,
    modifier: Modifier = Modifier,
) {
    val items = ContactFilter.entries.map { FilterItem(it, it.localizedLabel()) }
    LazyRow(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items(items, key = { it.filter }) { item ->
            FormChip(item.label, selected = item.filter == activeFilter) { onSelect(item.filter) }
        }
    }
}
