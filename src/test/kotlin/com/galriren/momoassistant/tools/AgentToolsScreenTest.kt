/*
 * Drives AgentToolsScreen through Compose semantics on a 411 × 891 dp Robolectric screen. Tool
 * history is stored in an in-memory Room database, and every transaction-entry navigation is
 * appended to picked. The calculator test keys 12 × 3 + 4.5, reuses it from the history sheet and
 * sends 40.5 XOF on as a deposit. The cash test checks the note breakdown of 387.70 and the cash
 * counter's total.
 */
package com.galriren.momoassistant.tools

import android.app.Application
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galriren.momoassistant.data.local.database.AppDatabase
import com.galriren.momoassistant.data.repository.ToolHistoryRepositoryImpl
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.tools.models.ToolOutput
import com.galriren.momoassistant.tools.navigation.AgentToolsScreen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class AgentToolsScreenTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * Robolectric runs the test on the main thread, so Room's main-thread check is off.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Application>(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val picked = mutableListOf<Pair<TransactionType, ToolOutput>>()

    private fun showTools() = compose.setContent {
        AgentToolsScreen(
            toolHistoryRepository = ToolHistoryRepositoryImpl(db.toolHistoryDao()),
            onNavigateToTransactionEntry = { type, output -> picked += type to output },
            onBack = {},
        )
    }

    /**
     * onNode needs exactly one node with this text and a click action, so an ambiguous label fails
     * the test.
     */
    private fun key(label: String) = compose.onNode(hasText(label) and hasClickAction()).performClick()

    @Test
    fun calculatorResultIsUsedAsTransactionAmount() {
        showTools()
        compose.onNodeWithText("Calculatrice").performClick()
        // 12 × 3 gives 36, and adding 4.5 gives 40.5; the history lists the entry as 36+4.5.
        listOf("1", "2", "×", "3", "+", "4", ".", "5", "=").forEach(::key)
        compose.waitUntil(5_000) { compose.onAllNodesWithText("40.5").fetchSemanticsNodes().size == 2 }
        // the calculation is kept in the history sheet
        key("Hist")
        compose.waitUntil(5_000) { compose.onAllNodesWithText("36+4.5").fetchSemanticsNodes().isNotEmpty() }
        key("Réutiliser")
        key("Utiliser")
        compose.onNodeWithText("Utiliser le montant pour…").assertExists()
        key("XOF")
        key("Dépôt")
        compose.waitForIdle()
        // a fraction of one half is kept as it is
        assertEquals(listOf(TransactionType.CASH_IN to ToolOutput(40.5, "XOF")), picked)
    }

    @Test
    fun cashBreakdownAndCounterTotals() {
        showTools()
        compose.onNodeWithText("Billetage").performClick()
        // 387.70 = 200 + 100 + 50 + 20 + 10 + 5 + 2 + 0.50 + 0.20, one of each. 387 is reached
        // without a 1 ₵ note, so none may be listed.
        compose.onNode(hasSetTextAction()).performTextInput("387.70")
        listOf("200 ₵ × 1", "100 ₵ × 1", "50 ₵ × 1", "20 ₵ × 1", "10 ₵ × 1", "5 ₵ × 1", "2 ₵ × 1", "0.50 ₵ × 1", "0.20 ₵ × 1")
            .forEach { compose.onNodeWithText(it).assertExists() }
        compose.onAllNodesWithText("1 ₵ × ", substring = true).assertCountEquals(0)

        compose.onNodeWithContentDescription("Retour").performClick()
        compose.onNodeWithText("Compteur de caisse").performClick()
        compose.onAllNodes(hasSetTextAction())[2].performTextInput("2") // 50 ₵
        compose.onAllNodes(hasSetTextAction())[8].performTextInput("3") // 0.50 ₵
        // 2 × 50 ₵ + 3 × 0.50 ₵ = 100 + 1.50 = 101.50 ₵.
        compose.onNodeWithText("101.50 ₵").assertExists()
    }
}
