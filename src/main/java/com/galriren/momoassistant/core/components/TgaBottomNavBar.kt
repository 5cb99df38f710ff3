/*
 * Builds the app's bottom navigation bar. It marks as selected the tab whose route equals the
 * current back stack entry's route, and it navigates to another tab when that tab is tapped. The
 * selection is recomputed each time the NavController's back stack changes, because the route is
 * read from a State. The caller decides only whether the dashboard tab is enabled.
 */
package com.galriren.momoassistant.core.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.TgaGray
import com.galriren.momoassistant.core.theme.TgaLime
import com.galriren.momoassistant.core.theme.TgaSurface
import com.galriren.momoassistant.presentation.navigation.Screen

/** The four top-level tabs, in bar order. MainActivity shows the bar only on these routes. */
val bottomNavItems = listOf(
    BottomNavItem(R.string.nav_dashboard, Screen.Dashboard.route, Icons.Filled.Home, Icons.Outlined.Home),
    BottomNavItem(R.string.nav_contacts, Screen.Contacts.route, Icons.Filled.People, Icons.Outlined.People),
    BottomNavItem(R.string.nav_history, Screen.History.route, Icons.Filled.History, Icons.Outlined.History),
    BottomNavItem(R.string.nav_settings, Screen.Settings.route, Icons.Filled.Settings, Icons.Outlined.Settings),
)

/**
 * Bottom bar over [bottomNavItems]. The dashboard tab is enabled only when [dashboardEnabled] is
 * true (an active, PIN-verified session); null (not yet known) disables it too.
 */
@Composable
fun TgaBottomNavBar(
    navController: NavController,
    dashboardEnabled: Boolean?,
) {
    // Collected as State so the bar recomposes on every navigation and the highlighted tab stays
    // in step with the screen shown.
    val backStackEntry by navController.currentBackStackEntryAsState()
    // This is null before the graph has a destination, so no tab matches and none is shown as
    // selected.
    val currentRoute = backStackEntry?.destination?.route

    NavigationBar(containerColor = TgaSurface) {
        // Tapping the tab that is already selected does nothing, so there is no repeated navigate
        // call onto the same destination.
        bottomNavItems.forEach { item ->
            val selected = currentRoute == item.route
            // Only the dashboard item can be disabled. Every other route passes the enabled test
            // whatever dashboardEnabled holds, so the disabled colours can apply to the dashboard
            // alone. The icon switches between filled and outlined with the selection.
            // contentDescription is null because the text label beside it already names the tab.
            NavigationBarItem(
                selected = selected,
                onClick = {
                    if (!selected) {
                        navController.navigate(item.route) {
                            // Tabs replace each other above the dashboard instead of piling up.
                            popUpTo(Screen.Dashboard.route) { saveState = true }
                            // Keeps a second copy of the destination off the top of the stack when
                            // it is already there.
                            launchSingleTop = true
                            // Brings back the state that saveState stored for this route when it
                            // was popped, so a reopened tab returns as it was left.
                            restoreState = true
                        }
                    }
                },
                enabled = item.route != Screen.Dashboard.route || dashboardEnabled == true,
                icon = {
                    Icon(
                        imageVector = if (selected) item.iconFilled else item.iconOutlined,
                        contentDescription = null,
                    )
                },
                label = { Text(stringResource(item.labelRes)) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = TgaLime,
                    selectedTextColor = TgaLime,
                    indicatorColor = TgaLime.copy(alpha = 0.15f),
                    unselectedIconColor = TgaGray,
                    unselectedTextColor = TgaGray,
                    disabledIconColor = TgaGray.copy(alpha = 0.38f),
                    disabledTextColor = TgaGray.copy(alpha = 0.38f),
                ),
            )
        }
    }
}
