/*
 * Lists the USSD flows from the view model's state as one card per network profile, with the
 * profile name as the card title and a row per transaction type under it. Tapping a row passes
 * that profile and transaction type to onNavigateToEditor; the screen changes nothing itself. A
 * lime badge marks each row whose hasOverride flag is set.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.presentation.components.SectionLabel
import com.galriren.momoassistant.presentation.i18n.localizedLabel

/**
 * USSD flows grouped by network profile; a tap opens the editor for that profile and type.
 */
@Composable
fun UssdFlowsScreen(
    viewModel: UssdFlowsViewModel,
    onNavigateToEditor: (NetworkProfile, TransactionType) -> Unit,
    onNavigateBack: () -> Unit,
) {
    // Each state the view model emits recomposes the list; the by delegate reads the current
    // value.
    val uiState by viewModel.uiState.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(horizontal = 16.dp),
    ) {
        SettingsSubScreenHeader(title = stringResource(R.string.flows_title), onBack = onNavigateBack)
        SectionLabel(text = stringResource(R.string.flows_group_header))
        LazyColumn(
            contentPadding = PaddingValues(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Groups are keyed by profile id, so each profile card keeps its identity across
            // updates; ids must be unique within the list, or the LazyColumn fails.
            items(uiState.groupedByProfile, key = { it.profile.id }) { group ->
                SettingsGroup {
                    // The profile name is drawn as the card title, with its own padding because
                    // the rows below carry their own.
                    Text(
                        text = group.profile.name,
                        modifier = Modifier.padding(start = 16.dp, top = 12.dp, bottom = 4.dp),
                        color = tgaWhite,
                        fontWeight = FontWeight.Bold,
                    )
                    // The rows are built with forEach inside the card rather than as lazy items,
                    // so all rows of one profile are composed together with their card. Each row's
                    // click captures this group's profile and the row's transaction type.
                    group.flows.forEach { row ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onNavigateToEditor(group.profile, row.transactionType) }
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // weight(1f) gives the type label the free width, which pushes the
                            // badge to the end of the row.
                            Text(row.transactionType.localizedLabel(), color = tgaGray, modifier = Modifier.weight(1f))
                            // Rows without an override get no badge, so the list shows at a glance
                            // which flows have a saved replacement.
                            if (row.hasOverride) {
                                Text(
                                    stringResource(R.string.flows_overridden_badge),
                                    color = tgaLime,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
