package com.galriren.momoassistant

import android.os.SystemClock
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.SimNetworkAssociation
import com.galriren.momoassistant.domain.model.SimSlot
import com.galriren.momoassistant.runtime.v2.ExecutionJob
import com.galriren.momoassistant.stubs.PlatformServerStandIn
import com.galriren.momoassistant.stubs.StubBiometricPrompt
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The start as Android runs it: TgaMomoApplication, then MainActivity, against the stand-ins. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [StubBiometricPrompt::class], qualifiers = "w411dp-h891dp")
class MainActivityStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val container get() = ApplicationProvider.getApplicationContext<TgaMomoApplication>().container

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun newInstallShowsTheSplashThenDeviceLogin() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithContentDescription("TGA MoMo Assistant").assertIsDisplayed()
            waitForText("J'ai déjà un compte")
            compose.onNodeWithText("Créer un compte").assertIsDisplayed()
            // Device login is not a tab: no bottom bar.
            assertEquals(0, compose.onAllNodesWithText("Historique").fetchSemanticsNodes().size)
        }
    }

    @Test
    fun onboardedOwnerWithUnlockedAccessPinLandsOnTheDashboard() {
        signInOwner(container)
        val (first, second) = runBlocking {
            val ids = listOf("MTN MoMo" to SimSlot.SIM_1, "Telecel Cash" to SimSlot.SIM_2).map { (name, slot) ->
                val id = container.networkProfileRepository.insert(
                    NetworkProfile(name = name, country = Country.GHANA, operatorLabel = name, baseCode = "*171#", isDefault = false, createdAt = 1L),
                )
                container.simNetworkAssociationRepository.save(SimNetworkAssociation(slot, id, 1L))
                id
            }
            ids[0] to ids[1]
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Bonjour, Ama")
            // One wallet card per SIM profile: the first is shown, a swipe brings the second,
            // which becomes the focused wallet.
            compose.onNodeWithText("MTN MoMo").assertIsDisplayed()
            val pager = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))
            pager.onChildren().assertCountEquals(2)
            pager.performTouchInput { swipeLeft() }
            waitForText("Telecel Cash")
            compose.waitUntil(10_000) { container.activeWalletContext.current.value?.id == second }
            compose.onNodeWithText("Historique").assertIsDisplayed()
            compose.onNodeWithText("Tableau de bord").assertIsDisplayed()
        }
    }

    // Only the version policy's classes see the test clock (Robolectric's SystemClock).
    @Test
    @Config(instrumentedPackages = ["com.galriren.momoassistant.presentation.navigation"])
    fun pastTheBetaCutOffTheVersionBlockReplacesTheWholeUi() {
        SystemClock.setCurrentTimeMillis(1_799_084_636_653L + 86_400_000L)
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Beta program ended")
            compose.onNodeWithText("Download update").assertIsDisplayed()
            assertEquals(0, compose.onAllNodesWithContentDescriptionCount("TGA MoMo Assistant"))
        }
    }

    @Test
    fun aNewerReleaseShowsTheUpdateBannerAndARaisedMinimumBlocksTheApp() {
        val beta = standIns.server.releaseChannels.getValue("BETA")
        standIns.server.publishRelease("BETA", PlatformServerStandIn.Release("1.0.0-beta.10", 10010, "Mise à jour disponible", "Correctifs du rapprochement SMS", "Mettre à jour"))
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                waitForText("Mise à jour disponible")
                compose.onNodeWithText("Correctifs du rapprochement SMS").assertIsDisplayed()
                compose.onNodeWithText("Mettre à jour").assertIsDisplayed()
                waitForText("Créer un compte")
            }
            beta.minimumSupportedVersionCode = 10010
            ActivityScenario.launch(MainActivity::class.java).use {
                waitForText("Correctifs du rapprochement SMS")
                assertEquals(0, compose.onAllNodesWithText("Créer un compte").fetchSemanticsNodes().size)
            }
        } finally {
            beta.releases.removeAt(1)
            beta.minimumSupportedVersionCode = null
        }
    }

    @Test
    fun jobCancelledOnTheRuntimeSocketLeavesTheLocalQueue() {
        container.executionJobQueue.enqueue(ExecutionJob("job-7", "CASH_IN", JSONObject()))
        container.runtimeWebSocketClient.eventDispatcher.dispatch("""{"type":"JOB_CANCELLED","jobId":"job-7"}""")
        compose.waitUntil(5_000) { container.executionJobQueue.peekNextPending() == null }
    }

    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithContentDescriptionCount(text: String) =
        onAllNodes(androidx.compose.ui.test.hasContentDescription(text)).fetchSemanticsNodes().size

    companion object {
        @get:ClassRule
        @JvmStatic
        val standIns = AppStandIns()
    }
}
