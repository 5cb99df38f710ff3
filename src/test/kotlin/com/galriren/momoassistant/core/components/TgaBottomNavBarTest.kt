package com.galriren.momoassistant.core.components

import android.app.Application
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galriren.momoassistant.core.theme.TgaMomoTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class TgaBottomNavBarTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun showsFourTabsNavigatesAndGatesTheDashboard() {
        var dashboardEnabled by mutableStateOf<Boolean?>(false)
        lateinit var nav: NavHostController
        compose.setContent {
            TgaMomoTheme {
                nav = rememberNavController()
                Column {
                    NavHost(nav, startDestination = "contacts") {
                        bottomNavItems.forEach { item -> composable(item.route) {} }
                    }
                    TgaBottomNavBar(navController = nav, dashboardEnabled = dashboardEnabled)
                }
            }
        }
        listOf("Tableau de bord", "Contacts", "Historique", "Paramètres").forEach {
            compose.onNodeWithText(it).assertIsDisplayed()
        }
        compose.onNodeWithText("Tableau de bord").assertIsNotEnabled()
        compose.onNodeWithText("Historique").assertIsEnabled().performClick()
        compose.runOnIdle { assertEquals("history", nav.currentDestination?.route) }

        // Unknown session (null) keeps the dashboard closed; a valid one opens it.
        dashboardEnabled = null
        compose.onNodeWithText("Tableau de bord").assertIsNotEnabled()
        dashboardEnabled = true
        compose.onNodeWithText("Tableau de bord").assertIsEnabled().performClick()
        compose.runOnIdle { assertEquals("dashboard", nav.currentDestination?.route) }
    }
}
