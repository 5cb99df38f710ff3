/*
 * Launches MainActivity under Robolectric with a signed-in owner and opens Settings rows from the
 * dashboard. The tests cover runtime bootstrap and reset, adding test organizations, filtering
 * diagnostic traces by source, and sign-out navigation. A class-level AppStandIns rule provides
 * one server for all tests, and signIn runs signInOwner on the application container before each
 * test, so every scenario starts on the owner's dashboard. Assertions read both the composed UI
 * and the container's services and repositories directly.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import com.galriren.momoassistant.AppStandIns
import com.galriren.momoassistant.MainActivity
import com.galriren.momoassistant.TgaMomoApplication
import com.galriren.momoassistant.domain.model.RuntimeStatus
import com.galriren.momoassistant.signInOwner
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Settings rows opened from the dashboard of a signed-in owner, as MainActivity joins them. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsFromDashboardTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Getters, not stored values, so each access reads the current application and its container.
     */
    private val app get() = ApplicationProvider.getApplicationContext<TgaMomoApplication>()
    private val container get() = app.container

    /**
     * Counts every node whose text contains the string, so count-based waits also see text inside
     * longer labels.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size
    private fun waitForText(text: String, n: Int = 1) = compose.waitUntil(10_000) { count(text) == n }
    /**
     * Matching only clickable nodes picks the button over any plain text that has the same label.
     */
    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()
    private fun scrollAndClick(text: String) = compose.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    /**
     * Waits for the dashboard greeting so sign-in routing has finished, then opens Settings and
     * scrolls to the named row.
     */
    private fun openSettingsRow(title: String) {
        waitForText("Bonjour, Ama")
        click("Paramètres")
        waitForText(title)
        scrollAndClick(title)
    }

    @Before
    fun signIn() = signInOwner(container)

    @Test
    fun runtimeBootstrapOnANewInstallReachesOnlineAndResetUnregistersIt() {
        // Creates an account on the shared server; the bootstrap below signs in with it.
        standIns.server.createAccount("agent@example.com", "secret")
        ActivityScenario.launch(MainActivity::class.java).use {
            openSettingsRow("Maintenance")
            // Credentials are required before anything is sent.
            click("Bootstrap")
            waitForText("Email et mot de passe requis pour le Bootstrap.")
            // Points the runtime at the shared server's base URL before the credentials are
            // entered.
            compose.onNode(hasSetTextAction() and hasText("URL du serveur")).performTextInput(standIns.server.baseUrl)
            compose.onNode(hasSetTextAction() and hasText("Email")).performTextInput("agent@example.com")
            compose.onNode(hasSetTextAction() and hasText("Mot de passe")).performTextInput("secret")
            click("Bootstrap")
            waitForText("En ligne")
            // The bootstrap registered exactly one runtime, and the screen lists its id and node
            // id.
            val runtime = standIns.server.runtimes.values.single()
            waitForText(runtime.id)
            compose.onNodeWithText(runtime.nodeId).assertExists()
            // The node the server recorded carries this device's code from the container.
            assertEquals(container.platformDeviceCode, standIns.server.nodes.values.single().code)
            // What the screen's diagnostics read: socket up, configuration downloaded, bootstrap done;
            // the periodic runtime heartbeat is scheduled once the bootstrap succeeded.
            assertTrue(container.runtimeWebSocketClient.isConnected)
            assertTrue(container.runtimeConfigService.getCurrentConfig().configurationVersion > 0)
            assertTrue(container.runtimeDevicePrefs.isBootstrapped())
            assertFalse(WorkManager.getInstance(app).getWorkInfosForUniqueWork("runtime_v2_heartbeat").get().isEmpty())

            // Reset asks for confirmation, and the second click confirms it.
            scrollAndClick("Réinitialiser le Runtime")
            compose.onNodeWithText("Réinitialiser").performClick()
            waitForText(runtime.id, 0)
            // The id leaves the screen as soon as the prefs are cleared; the record is saved after.
            compose.waitUntil(10_000) { runBlocking { container.runtimeDeviceRepository.getCurrentOnce() }!!.status == RuntimeStatus.UNREGISTERED }
            // The reset also closes the runtime socket.
            assertFalse(container.runtimeWebSocketClient.isConnected)
        }
    }

    @Test
    fun testOrganizationsAreAddedBesideTheOwnersOwn() {
        ActivityScenario.launch(MainActivity::class.java).use {
            openSettingsRow("Organisations")
            click("Ajouter une organisation test")
            // Each click adds one organization; the owner's own from sign-in makes the starting
            // count one, so it goes to two and then three.
            compose.waitUntil(10_000) { runBlocking { container.organizationRepository.getAll().first() }.size == 2 }
            click("Ajouter une organisation test")
            compose.waitUntil(10_000) { runBlocking { container.organizationRepository.getAll().first() }.size == 3 }
            // Adding test organizations leaves the active device owner in place.
            assertNotNull(runBlocking { container.deviceOwnerRepository.getActiveOnce() })
            // Back and then the dashboard entry must lead to the greeting again, so adding
            // organizations did not break navigation.
            it.onActivity { activity -> activity.onBackPressedDispatcher.onBackPressed() }
            click("Tableau de bord")
            waitForText("Bonjour, Ama")
        }
    }

    @Test
    fun eachTraceSourceChipShowsTheTracesRecordedUnderIt() {
        // A job assigned on the runtime socket before any bootstrap: the socket, the dispatcher and
        // the coordinator each record their checkpoint.
        container.runtimeWebSocketClient.eventDispatcher.dispatch("""{"type":"JOB_ASSIGNED"}""")
        ActivityScenario.launch(MainActivity::class.java).use {
            openSettingsRow("Traces de diagnostic")
            // With no source chip chosen, the coordinator checkpoint is listed; choosing WEBSOCKET
            // leaves only the socket's entry, and choosing DISPATCHER swaps it for the
            // dispatcher's.
            waitForText("COORDINATOR · CHK-07")
            scrollAndClick("WEBSOCKET")
            waitForText("COORDINATOR · CHK-07", 0)
            assertEquals(listOf(1, 0), listOf(count("WEBSOCKET · CHK-05"), count("DISPATCHER · CHK-08")))
            scrollAndClick("DISPATCHER")
            waitForText("DISPATCHER · CHK-08")
            assertEquals(0, count("WEBSOCKET · CHK-05"))
        }
    }

    @Test
    fun signingOutLeavesOnlyDeviceLoginSoBackClosesTheApp() {
        ActivityScenario.launch(MainActivity::class.java).use {
            openSettingsRow("Compte")
            waitForText("Se déconnecter")
            click("Se déconnecter")
            // Index 1 is the confirmation button in the dialog, since the settings row with the
            // same text is still in the tree.
            compose.onAllNodesWithText("Se déconnecter")[1].performClick()
            waitForText("Connectez-vous avec votre compte agent.")
            // The first Back goes from the sign-in prompt to the welcome step, which offers "J'ai
            // déjà un compte".
            it.onActivity { activity -> activity.onBackPressedDispatcher.onBackPressed() }
            waitForText("J'ai déjà un compte")
            // Nothing is left under device login: Back closes the app.
            it.onActivity { activity ->
                activity.onBackPressedDispatcher.onBackPressed()
                assertTrue(activity.isFinishing)
            }
        }
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val standIns = AppStandIns()
    }
}
