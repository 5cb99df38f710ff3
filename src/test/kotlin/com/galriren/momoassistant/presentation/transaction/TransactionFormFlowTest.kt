/*
 * Runs the transaction form, the contact picker and the agent calculator through the real
 * application and MainActivity, starting from the dashboard. setUp seeds a signed-in owner, a
 * default Ghana profile tied to SIM slot 0, a recorded balance, a configured PIN and a cash-in
 * threshold. It also starts a DialerUssdStandIn that answers the USSD session, and then launches
 * the activity. Tests act only through visible labels, then check the stored transaction, the
 * numbers dialed, the dialer's balance and the services that were started and stopped.
 */
package com.galriren.momoassistant.presentation.transaction

import android.Manifest
import android.hardware.biometrics.BiometricManager
import android.telephony.SubscriptionManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galriren.momoassistant.MainActivity
import com.galriren.momoassistant.TgaMomoApplication
import com.galriren.momoassistant.core.finance.SimIdentity
import com.galriren.momoassistant.domain.model.Contact
import com.galriren.momoassistant.domain.model.ContactType
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.Operator
import com.galriren.momoassistant.domain.model.SimNetworkAssociation
import com.galriren.momoassistant.domain.model.SimSlot
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.service.accessibility.TgaAccessibilityService
import com.galriren.momoassistant.service.overlay.UssdOverlayService
import com.galriren.momoassistant.stubs.DialerUssdStandIn
import com.galriren.momoassistant.stubs.StubBiometricPrompt
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import com.galriren.momoassistant.AppStandIns
import com.galriren.momoassistant.onMain
import com.galriren.momoassistant.signInOwner

/**
 * The transaction form, contact picker and agent tools as the app runs them: TgaMomoApplication,
 * MainActivity and its graph from the dashboard, with the dialer and USSD network of
 * [DialerUssdStandIn].
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [DialerUssdStandIn.ShadowDialerNode::class, StubBiometricPrompt::class])
class TransactionFormFlowTest {
    /**
     * The empty rule owns no activity. ActivityScenario launches MainActivity, and the rule only
     * finds its Compose hierarchy.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The application's container is the same dependency graph the activity uses, so data seeded
     * through it is what the screens read.
     */
    private val app = ApplicationProvider.getApplicationContext<TgaMomoApplication>()
    private val container = app.container
    /**
     * These are lateinit, so tearDown checks isInitialized and still works when setUp fails before
     * assigning them.
     */
    private lateinit var dialer: DialerUssdStandIn
    private lateinit var profile: NetworkProfile
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun setUp() {
        StubBiometricPrompt.reset()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // A single active SIM is reported, with subscription id 7 in slot 0 and country iso gh.
        // The balance and SIM association below refer to that slot and that id.
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(0).setCarrierName("MTN").setCountryIso("gh")
                .buildSubscriptionInfo(),
        )
        // Biometrics are reported as available, so a PIN-protected flow can take the biometric
        // path through StubBiometricPrompt.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        signInOwner(container)
        runBlocking {
            val id = container.networkProfileRepository.insert(
                NetworkProfile(name = "MTN Ghana", country = Country.GHANA, operatorLabel = "MTN", baseCode = "*171#", isDefault = true, createdAt = 0),
            )
            profile = container.networkProfileRepository.getById(id)!!
            container.simNetworkAssociationRepository.save(SimNetworkAssociation(SimSlot.SIM_1, id, 0))
            // The balance of 5,000 is recorded for slot 0 and subscription 7, matching the SIM
            // built above and the balance the dialer starts with.
            container.balanceEngine.recordManualCheck(5_000.0, SimIdentity.of(0, 7), 7, System.currentTimeMillis())
        }
        // configurePinUseCase takes a FragmentActivity. A bare one is built for it here, and the
        // call runs on the main thread through onMain.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The PIN set here must equal the pin the dialer expects, or the USSD session would not
        // complete.
        onMain { container.configurePinUseCase(host, profile.id, Country.GHANA, "1234".toCharArray()) }
        // The 1,000 cash-in threshold is the line the tests cross: 200 passes, while 1,500 raises
        // the unusual-amount warning.
        container.transactionSafetyPrefs.setThreshold(profile, TransactionType.CASH_IN, 1_000.0)
        dialer = DialerUssdStandIn(Robolectric.setupService(TgaAccessibilityService::class.java), pin = "1234", balance = 5_000.0).start()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // The dashboard greeting marks the end of startup. The first launch gets a longer timeout
        // than the default 5 seconds.
        waitForText("Bonjour, Ama", timeoutMs = 10_000)
    }

    @After
    fun tearDown() {
        if (::dialer.isInitialized) dialer.stop()
        if (::scenario.isInitialized) scenario.close()
    }

    /**
     * Waiting for the profile name and the phone field confirms the form has opened on the default
     * profile before any input is typed.
     */
    private fun openForm(quickAction: String) {
        click(quickAction)
        waitForText("MTN Ghana")
        waitForText("Numéro de téléphone")
    }

    /** Saves [contacts], then opens the cash-in form's contact picker. */
    private fun openContactPicker(vararg contacts: Contact) {
        runBlocking { contacts.forEach { container.contactRepository.insert(it) } }
        openForm("Dépôt")
        compose.onNodeWithContentDescription("Choisir un contact").performClick()
    }

    /**
     * The matchers pick the editable field with the label, or the clickable node with the text, so
     * plain text showing the same words is never chosen.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    private fun click(label: String) = compose.onNode(hasText(label) and hasClickAction()).performClick()
    private fun waitForText(text: String, timeoutMs: Long = 5_000) =
        compose.waitUntil(timeoutMs) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * A 200 cash-in goes from form to dialer: recipient confirmation, success, one stored SUCCESS
     * transaction, one dial and a 4,800 balance on the dialer.
     */
    @Test
    fun cashInIsSubmittedAndRunsToSuccessOnTheDialer() {
        openForm("Dépôt")
        field("Numéro de téléphone").performTextInput("0241234567")
        field("Montant").performTextInput("200")
        click("Continuer")
        // the network names the recipient before the PIN: the agent confirms it
        waitForText("Confirmer le bénéficiaire", timeoutMs = 30_000)
        compose.onNodeWithText("KOFFI JEAN").assertExists()
        click("Continuer")
        waitForText("Transaction réussie", timeoutMs = 30_000)
        // The form shows again after success, so the test waits for it before reading the stored
        // result.
        waitForText("Numéro de téléphone")

        val saved = runBlocking { container.transactionRepository.getAll().first() }.single()
        assertEquals(TransactionStatus.SUCCESS to 200.0, saved.status to saved.amount)
        // Only the base code is dialed. The menu choices, number, amount and PIN go inside that
        // one USSD session.
        assertEquals(listOf("*171#"), dialer.dialled)
        assertEquals(4_800.0, dialer.balance, 0.0)
        // silent mode (the default) covered the dialer with the processing overlay, then removed it
        assertEquals(UssdOverlayService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertEquals(UssdOverlayService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
    }

    /**
     * Three invalid inputs are each stopped by the form, and nothing is dialed: an empty amount,
     * an amount above the 1,000 threshold, and a number with one extra digit.
     */
    @Test
    fun emptyAmountMalformedNumberAndUnusualAmountStopBeforeDialing() {
        openForm("Dépôt")
        field("Numéro de téléphone").performTextInput("0241234567")
        click("Continuer")
        compose.onNodeWithText("Montant invalide").assertExists()

        field("Montant").performTextInput("1500")
        click("Continuer")
        compose.onNodeWithText("Montant inhabituel").assertExists()
        // Choosing to edit the amount dismisses the warning without dialing.
        click("Modifier le montant")
        compose.onNodeWithText("Montant inhabituel").assertDoesNotExist()

        // The phone field is found by its current text. Typing "9" appends to "0241234567", giving
        // eleven digits.
        compose.onNodeWithText("0241234567").performTextInput("9")
        click("Continuer")
        compose.onNodeWithText("Numéro invalide").assertExists()
        assertEquals(emptyList<String>(), dialer.dialled)
    }

    /**
     * Typing "kofi" in lower case filters the picker to the matching contact. Picking it fills the
     * number field and shows the contact's name on the form.
     */
    @Test
    fun contactFoundInThePickerFillsTheForm() {
        openContactPicker(
            Contact(0, "Kofi Mensah", "0241234567", Country.GHANA, Operator.MTN, ContactType.CLIENT, false, 1),
            Contact(0, "Kojo Agent", "0247654321", Country.GHANA, Operator.MTN, ContactType.AGENT, false, 2),
        )
        waitForText("Choisir un client")
        compose.onNode(hasSetTextAction()).performTextInput("kofi")
        waitForText("Kofi Mensah")
        compose.onNodeWithText("Kojo Agent").assertDoesNotExist()
        compose.onNodeWithText("Kofi Mensah").performClick()
        waitForText("Numéro de téléphone")
        compose.onNode(hasSetTextAction() and hasText("0241234567")).assertExists()
        compose.onNodeWithText("Kofi Mensah").assertExists()
    }

    /**
     * Both contacts are in Benin while the profile is for Ghana, so the picker finds none
     * compatible. Showing all contacts then lists the one whose boolean flag is true under the
     * favourites heading.
     */
    @Test
    fun pickerWithNoCompatibleContactOffersAllContactsFavouritesFirst() {
        openContactPicker(
            Contact(0, "Yao Moov", "0195123456", Country.BENIN, Operator.MOOV, ContactType.CLIENT, true, 1),
            Contact(0, "Koffi Moov", "0195654321", Country.BENIN, Operator.MOOV, ContactType.CLIENT, false, 2),
        )
        waitForText("Aucun contact compatible")
        click("Afficher tous les contacts")
        waitForText("Yao Moov")
        compose.onNodeWithText("FAVORIS").assertExists()
        compose.onNodeWithText("TOUS LES CONTACTS").assertExists()
    }

    /**
     * The calculator computes 125 × 2 = 250, and Utiliser carries the result into the cash-out
     * form's amount field.
     */
    @Test
    fun calculatorAmountIsCarriedIntoTheForm() {
        compose.onNodeWithText("Outils agent").performScrollTo().performClick()
        waitForText("Calculatrice")
        compose.onNodeWithText("Calculatrice").performClick()
        listOf("1", "2", "5", "×", "2", "=").forEach(::click)
        // Once the result is computed, two nodes show 250, so the count must reach exactly 2.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("250").fetchSemanticsNodes().size == 2 }
        click("Utiliser")
        click("Retrait")
        waitForText("MTN Ghana")
        compose.onNode(hasSetTextAction() and hasText("Montant") and hasText("250")).assertExists()
        compose.onNode(hasText("Retrait") and hasClickAction()).assertExists()
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val standIns = AppStandIns()
    }
}
