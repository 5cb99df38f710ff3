package com.galriren.momoassistant.presentation.components

import android.app.Application
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class PrivacyModeTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun privacyModeHidesAmountsAndTextsOnlyWhileOn() {
        var privacy by mutableStateOf(true)
        compose.setContent {
            CompositionLocalProvider(LocalPrivacyMode provides privacy) {
                Column {
                    Text("+12 500 FCFA".maskAmountIfPrivate())
                    Text("Kofi 0241234567".maskTextIfPrivate())
                }
            }
        }
        compose.onNodeWithText("+12 500 FCFA").assertDoesNotExist()
        compose.onNodeWithText("Kofi 0241234567").assertDoesNotExist()
        compose.onNodeWithText("•••••").assertIsDisplayed()
        compose.onNodeWithText("••••••••").assertIsDisplayed()

        privacy = false
        compose.onNodeWithText("+12 500 FCFA").assertIsDisplayed()
        compose.onNodeWithText("Kofi 0241234567").assertIsDisplayed()
    }
}
