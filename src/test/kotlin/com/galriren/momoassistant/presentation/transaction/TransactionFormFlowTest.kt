package com.galriren.momoassistant.presentation.transaction

import android.Manifest
import android.os.Looper
import android.telephony.SubscriptionManager
import androidx.activity.compose.setContent
import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galriren.momoassistant.TgaMomoApplication
import com.galriren.momoassistant.core.di.AppContainer
import com.galriren.momoassistant.core.finance.SimIdentity
import com.galriren.momoassistant.core.ussd.UssdProviderRegistry
import com.galriren.momoassistant.domain.model.Contact
import com.galriren.momoassistant.domain.model.ContactType
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.Operator
import com.galriren.momoassistant.domain.model.SimNetworkAssociation
import com.galriren.momoassistant.domain.model.SimSlot
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.presentation.navigation.AgentToolsRouteContent
import com.galriren.momoassistant.presentation.navigation.ContactPickerRouteContent
import com.galriren.momoassistant.presentation.navigation.Screen
import com.galriren.momoassistant.presentation.navigation.TransactionFormRouteContent
import com.galriren.momoassistant.service.accessibility.TgaAccessibilityService
import com.galriren.momoassistant.service.overlay.UssdOverlayService
import com.galriren.momoassistant.stubs.DialerUssdStandIn
import com.galriren.momoassistant.stubs.StubAndroidKeyStore
import com.galriren.momoassistant.stubs.StubBiometricPrompt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import java.time.Duration

/**
 * The form, contact picker and agent tools routes as the graph wires them, on the app's own
 * container, with the dialer and USSD network of [DialerUssdStandIn].
 */
@RunWith(AndroidJUnit4::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = [DialerUssdStandIn.ShadowDialerNode::class, StubBiometricPrompt::class])
class TransactionFormFlowTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var container: AppContainer
    private lateinit var activity: FragmentActivity
    private lateinit var dialer: DialerUssdStandIn
    private lateinit var nav: NavHostController
    private lateinit var profile: NetworkProfile

    @Before
    fun setUp() {
        StubAndroidKeyStore.install()
        StubBiometricPrompt.reset()
        val app = ApplicationProvider.getApplicationContext<TgaMomoApplication>()
        container = app.container
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(0).setCarrierName("MTN").setCountryIso("gh")
                .buildSubscriptionInfo(),
        )
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        runBlocking {
            val id = container.networkProfileRepository.insert(
                NetworkProfile(name = "MTN Ghana", country = Country.GHANA, operatorLabel = "MTN", baseCode = "*171#", isDefault = true, createdAt = 0),
            )
            profile = container.networkProfileRepository.getById(id)!!
            container.simNetworkAssociationRepository.save(SimNetworkAssociation(SimSlot.SIM_1, id, 0))
            container.balanceEngine.recordManualCheck(5_000.0, SimIdentity.of(0, 7), 7, System.currentTimeMillis())
        }
        onMain { container.configurePinUseCase(activity, profile.id, Country.GHANA, "1234".toCharArray()) }
        container.transactionSafetyPrefs.setThreshold(profile, TransactionType.CASH_IN, 1_000.0)
        dialer = DialerUssdStandIn(Robolectric.setupService(TgaAccessibilityService::class.java), pin = "1234", balance = 5_000.0).start()

        activity.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = Screen.AgentTools.route) {
                composable(Screen.AgentTools.route) {
                    AgentToolsRouteContent(true, {}, container.toolHistoryRepository, nav)(this, it)
                }
                composable(
                    Screen.TransactionForm.route,
                    arguments = listOf(
                        navArgument("transactionType") { type = NavType.StringType },
                        navArgument("repeatFromId") { type = NavType.LongType; defaultValue = -1L },
                        navArgument("seedAmount") { type = NavType.FloatType; defaultValue = -1f },
                    ),
                ) { entry -> FormRoute(entry) }
                composable(
                    Screen.ContactPicker.route,
                    arguments = listOf("country", "operator", "types").map { name -> navArgument(name) { type = NavType.StringType } },
                ) {
                    ContactPickerRouteContent(true, {}, container.contactRepository, container.transactionRepository, nav)(this, it)
                }
            }
        }
    }

    @After
    fun tearDown() { if (::dialer.isInitialized) dialer.stop() }

    @androidx.compose.runtime.Composable
    private fun FormRoute(entry: androidx.navigation.NavBackStackEntry) = with(container) {
        TransactionFormRouteContent(
            entry, ussdProviderRegistry as UssdProviderRegistry, executeUssdTransactionUseCase, transactionRepository,
            contactRepository, getEligibleNetworkProfilesUseCase, activeWalletContext, networkProfilePrefs,
            transactionSafetyPrefs, silentModePrefs, ussdSessionManager, ussdDebugTrace, resolveSimCarrierKeywordUseCase,
            fundsReservationService, balanceEngine, balanceSynchronizationService, commissionEngine,
            platformCommissionSyncUseCase, reconcilePendingTransactionsUseCase, learnContactFromTransactionUseCase,
            ussdResponseParserRegistry, confirmationParserRegistry, deviceOwnerRepository, organizationRepository,
            referenceGenerator, networkServiceStateProvider, nav,
        )
    }

    private fun openForm(type: TransactionType) {
        compose.runOnUiThread { nav.navigate(Screen.TransactionForm.createRoute(type)) }
        waitForText("MTN Ghana")
    }

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    private fun click(label: String) = compose.onNode(hasText(label) and hasClickAction()).performClick()
    private fun waitForText(text: String, timeoutMs: Long = 5_000) =
        compose.waitUntil(timeoutMs) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun cashInIsSubmittedAndRunsToSuccessOnTheDialer() {
        openForm(TransactionType.CASH_IN)
        field("Numéro de téléphone").performTextInput("0241234567")
        field("Montant").performTextInput("200")
        click("Continuer")
        // the network names the recipient before the PIN: the agent confirms it
        waitForText("Confirmer le bénéficiaire", timeoutMs = 30_000)
        compose.onNodeWithText("KOFFI JEAN").assertExists()
        click("Continuer")
        waitForText("Transaction réussie", timeoutMs = 30_000)
        waitForText("Numéro de téléphone")

        val saved = runBlocking { container.transactionRepository.getAll().first() }.single()
        assertEquals(TransactionStatus.SUCCESS to 200.0, saved.status to saved.amount)
        assertEquals(listOf("*171#"), dialer.dialled)
        assertEquals(4_800.0, dialer.balance, 0.0)
        // silent mode (the default) covered the dialer with the processing overlay, then removed it
        val app = ApplicationProvider.getApplicationContext<TgaMomoApplication>()
        assertEquals(UssdOverlayService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertEquals(UssdOverlayService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
    }

    @Test
    fun emptyAmountMalformedNumberAndUnusualAmountStopBeforeDialing() {
        openForm(TransactionType.CASH_IN)
        field("Numéro de téléphone").performTextInput("0241234567")
        click("Continuer")
        compose.onNodeWithText("Montant invalide").assertExists()

        field("Montant").performTextInput("1500")
        click("Continuer")
        compose.onNodeWithText("Montant inhabituel").assertExists()
        click("Modifier le montant")
        compose.onNodeWithText("Montant inhabituel").assertDoesNotExist()

        compose.onNodeWithText("0241234567").performTextInput("9")
        click("Continuer")
        compose.onNodeWithText("Numéro invalide").assertExists()
        assertEquals(emptyList<String>(), dialer.dialled)
    }

    @Test
    fun contactFoundInThePickerFillsTheForm() {
        runBlocking {
            container.contactRepository.insert(Contact(0, "Kofi Mensah", "0241234567", Country.GHANA, Operator.MTN, ContactType.CLIENT, false, 1))
            container.contactRepository.insert(Contact(0, "Kojo Agent", "0247654321", Country.GHANA, Operator.MTN, ContactType.AGENT, false, 2))
        }
        openForm(TransactionType.CASH_IN)
        compose.onNodeWithContentDescription("Choisir un contact").performClick()
        waitForText("Choisir un client")
        compose.onNode(hasSetTextAction()).performTextInput("kofi")
        waitForText("Kofi Mensah")
        compose.onNodeWithText("Kojo Agent").assertDoesNotExist()
        compose.onNodeWithText("Kofi Mensah").performClick()
        waitForText("Numéro de téléphone")
        compose.onNode(hasSetTextAction() and hasText("0241234567")).assertExists()
        compose.onNodeWithText("Kofi Mensah").assertExists()
    }

    @Test
    fun calculatorAmountIsCarriedIntoTheForm() {
        compose.onNodeWithText("Calculatrice").performClick()
        listOf("1", "2", "5", "×", "2", "=").forEach(::click)
        compose.waitUntil(5_000) { compose.onAllNodesWithText("250").fetchSemanticsNodes().size == 2 }
        click("Utiliser")
        click("Retrait")
        waitForText("MTN Ghana")
        compose.onNode(hasSetTextAction() and hasText("Montant") and hasText("250")).assertExists()
        compose.onNode(hasText("Retrait") and hasClickAction()).assertExists()
    }

    /** Runs [block] on the main thread, letting the looper deliver the prompt's callbacks. */
    private fun <T> onMain(block: suspend () -> T): T {
        val result = CoroutineScope(Dispatchers.Main).async { block() }
        var rounds = 0
        while (!result.isCompleted && rounds++ < 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (!result.isCompleted) Thread.sleep(5)
        }
        @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
        return result.getCompleted()
    }
}
