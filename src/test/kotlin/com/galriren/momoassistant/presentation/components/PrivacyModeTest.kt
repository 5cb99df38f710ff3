/*
 * Checks that TransactionRow masks a transaction's amount, contact name and phone number while
 * LocalPrivacyMode provides true, and shows them again once the flag flips to false. The flag is
 * Compose snapshot state read inside the provider, so changing it recomposes the same content
 * without a second setContent.
 */
package com.galriren.momoassistant.presentation.components

import android.app.Application
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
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
    fun transactionRowHidesAmountAndNameOnlyWhilePrivacyModeIsOn() {
        val tx = Transaction(
            transactionType = TransactionType.CASH_OUT,
            amount = 12_500.0,
            contactName = "Kofi Mensah",
            phoneNumber = "0241234567",
            status = TransactionStatus.SUCCESS,
        )
        // Held as snapshot state so the plain assignment further down is enough to recompose the
        // provided TransactionRow.
        var privacy by mutableStateOf(true)
        compose.setContent {
            CompositionLocalProvider(LocalPrivacyMode provides privacy) { TransactionRow(tx) }
        }
        // The 12_500.0 amount is expected to render with grouping and two decimals as 12,500.00; a
        // substring match lets the figure sit inside a longer label.
        compose.onNodeWithText("12,500.00", substring = true).assertDoesNotExist()
        compose.onNodeWithText("Kofi Mensah").assertDoesNotExist()
        compose.onNodeWithText("0241234567", substring = true).assertDoesNotExist()
        // While hidden, the mask text takes the place of the values, so absence alone is not
        // enough: the mask must be on screen.
        compose.onNodeWithText("•••••").assertIsDisplayed()

        // No explicit wait follows because the compose rule waits for pending recomposition before
        // each node lookup.
        privacy = false
        compose.onNodeWithText("12,500.00", substring = true).assertIsDisplayed()
        compose.onNodeWithText("Kofi Mensah").assertIsDisplayed()
        compose.onNodeWithText("0241234567", substring = true).assertIsDisplayed()
    }
}
