/*
 * Emits three settings navigation rows in a fixed order: organizations, users, then station
 * management. Each row passes its click to the matching caller-supplied callback, so the
 * navigation itself is done by the caller.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.Business
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.runtime.Composable

@Composable
internal fun SettingsScreenNavRowsContent(
    onNavigateToOrganizations: () -> Unit,
    onNavigateToUsers: () -> Unit,
    onNavigateToStationManagement: () -> Unit
) {
    // The first two rows leave showDivider at the default set by SettingsNavRow. Only the last row
    // overrides it.
    SettingsNavRow(
        title = "Organisations",
        icon = Icons.Outlined.Business,
        onClick = onNavigateToOrganizations
    )
    // Rows appear in the order they are called, so this users row always sits between
    // organizations and station management.
    SettingsNavRow(
        title = "Utilisateurs",
        icon = Icons.Filled.Person,
        onClick = onNavigateToUsers
    )
    // Last row of the group: the third flag is passed explicitly instead of using its default
    SettingsNavRow(
        title = "Gestion des Stations",
        icon = Icons.Outlined.Storefront,
        showDivider = false,
        onClick = onNavigateToStationManagement
    )
}
