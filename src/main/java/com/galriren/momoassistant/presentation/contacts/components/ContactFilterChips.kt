package com.galriren.momoassistant.presentation.contacts.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.core.theme.tgaBorder
import com.galriren.momoassistant.core.theme.tgaDark
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaWhite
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
            FilterChip(
                selected = item.filter == activeFilter,
                onClick = { onSelect(item.filter) },
                label = { Text(item.label) },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = tgaLime,
                    selectedLabelColor = tgaDark,
                    containerColor = tgaBorder,
                    labelColor = tgaWhite,
                ),
            )
        }
    }
}
