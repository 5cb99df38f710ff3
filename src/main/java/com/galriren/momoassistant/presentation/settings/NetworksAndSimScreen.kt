/*
 * Lays out a fixed navigation group of three rows under a header. Each row forwards its click to
 * the matching callback, with no state or logic of its own.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountTree
import androidx.compose.material.icons.outlined.Router
import androidx.compose.material.icons.outlined.SimCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.R

/**
 * Hub « Réseaux & SIM » : cartes SIM, profils réseau et parcours USSD.
 */
@Composable
fun NetworksAndSimScreen(
    onNavigateBack: () -> Unit,
    onNavigateToSimManagement: () -> Unit,
    onNavigateToNetworkProfiles: () -> Unit,
    onNavigateToUssdFlows: () -> Unit = {},
) {
    // This column has no verticalScroll, unlike the other settings sub-screens, so its content
    // must fit on the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(horizontal = 20.dp),
    ) {
        // The header's back action goes straight to onNavigateBack.
        SettingsSubScreenHeader(title = "Réseaux & SIM", onBack = onNavigateBack)
        SettingsGroup {
            SettingsNavRow(
                title = stringResource(R.string.settings_nav_sim),
                icon = Icons.Outlined.SimCard,
                onClick = onNavigateToSimManagement,
            )
            SettingsNavRow(
                title = stringResource(R.string.settings_nav_networks),
                icon = Icons.Outlined.Router,
                onClick = onNavigateToNetworkProfiles,
            )
            // onNavigateToUssdFlows defaults to an empty lambda, so a caller that leaves it out
            // gets a row that does nothing when tapped. This is the last row, so its divider is
            // turned off.
            SettingsNavRow(
                title = stringResource(R.string.settings_nav_flows),
                icon = Icons.Outlined.AccountTree,
                showDivider = false,
                onClick = onNavigateToUssdFlows,
            )
        }
    }
}
