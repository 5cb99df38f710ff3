/*
 * Runs a cash-in through the application's executeUssdTransactionUseCase, end to end inside
 * Robolectric. The application's container supplies the use cases, repositories and parser
 * registries, and an accessibility service is connected. DialerUssdStandIn answers the dialled
 * code with screens, records every dialled code and keeps a balance, which the failed-PIN test
 * shows starts at 50,000. run() first stores the wallet PIN through the biometric prompt, then
 * starts the transaction on the main dispatcher. drive() advances the paused main looper in 50 ms
 * steps, with short real sleeps, until the coroutine completes. Per-tick callbacks look at the
 * latest screen, so a test can cancel mid-session or click a button on the overlay.
 */
package com.galriren.momoassistant.domain.usecase

import android.Manifest
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.view.WindowManager
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galriren.momoassistant.TgaMomoApplication
import com.galriren.momoassistant.core.failure.FailureReasonEngine
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.FailureReasonCode
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.service.accessibility.TgaAccessibilityService
import com.galriren.momoassistant.stubs.DialerUssdStandIn
import com.galriren.momoassistant.stubs.StubAndroidKeyStore
import com.galriren.momoassistant.stubs.StubBiometricPrompt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

/**
 * StubBiometricPrompt is registered as a shadow and reset for each test instance in init, and its
 * prompt count and answer are read by the PIN tests; ShadowDialerNode is registered alongside it
 * for DialerUssdStandIn.
 */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [StubBiometricPrompt::class, DialerUssdStandIn.ShadowDialerNode::class])
class UssdTransactionEndToEndTest {

    /**
     * This rule launches no activity of its own; it is used only to find and click nodes in the
     * overlay ComposeView that the service adds to its window manager.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<TgaMomoApplication>()
    private val container = app.container
    /**
     * The FragmentActivity is passed as host wherever a biometric prompt may be shown.
     */
    private val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val service = Robolectric.setupService(TgaAccessibilityService::class.java)
    /**
     * The network accepts only "12345"; configuring any other wallet PIN makes the session fail
     * (see wrongPinEndsFailedWithItsReason).
     */
    private val network = DialerUssdStandIn(service, pin = "12345").start()
    /**
     * The profile is copied with the id returned by insert, so getCatalog and each transaction's
     * networkProfileId refer to the stored row; its base code "*840#" is the only code the cash-in
     * test expects dialled.
     */
    private val profile = runBlocking {
        val mtn = NetworkProfile(name = "MTN Bénin", country = Country.BENIN, operatorLabel = "MTN", baseCode = "*840#", isDefault = true, createdAt = 0)
        mtn.copy(id = container.networkProfileRepository.insert(mtn))
    }

    init {
        StubBiometricPrompt.reset()
        // The biometric manager reports that authentication is available, so the code under test
        // goes on to show the prompt.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
    }

    /**
     * Stops the network after each test.
     */
    @After fun stop() = network.stop()

    companion object {
        /** The application's container opens its encrypted preferences as it starts: the keystore must be there first. */
        @BeforeClass @JvmStatic fun keystore() { StubAndroidKeyStore.install() }
    }

    /**
     * A 5,000 cash-in. When expectedName is null the transaction carries no expected recipient,
     * and the recipient test shows that this brings up the overlay asking the agent to confirm.
     */
    private fun cashIn(expectedName: String?) = Transaction(
        transactionType = TransactionType.CASH_IN, amount = 5_000.0, phoneNumber = "22997000001", country = Country.BENIN,
        networkProfileId = profile.id, expectedRecipientDisplayName = expectedName,
    )

    /** Configures the wallet PIN, then runs [transaction] through the use case, answering the recipient prompt with [answer]. */
    private fun run(transaction: Transaction, walletPin: String = "12345", answer: String? = null, onScreen: (String) -> Unit = {}): Transaction {
        // The PIN is stored for the profile on every run, because the use case unlocks it from
        // there and sends it to the network.
        drive({ container.configurePinUseCase(host, profile.id, Country.BENIN, walletPin.toCharArray()) })
        var answered = false
        // The catalog is assumed to hold a flow for this transaction; !! fails the test otherwise.
        val flow = container.ussdProviderRegistry.getCatalog(profile).getFlow(transaction)!!
        val result = drive({
            container.executeUssdTransactionUseCase(host, flow, transaction,
                container.ussdResponseParserRegistry.resolve(profile), container.confirmationParserRegistry.resolve(profile))
        }) {
            // onScreen is called on every tick with the latest screen, so the same screen can
            // arrive many times; callers guard against acting twice.
            network.screens.lastOrNull()?.let(onScreen)
            // The overlay counts as shown once any ComposeView is attached to the service's
            // WindowManager; answered limits the run to one click.
            if (answer != null && !answered && Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(WindowManager::class.java)).views.any { it is ComposeView }) {
                compose.onNode(hasText(answer)).performClick()
                answered = true
            }
        }
        // Any result other than Completed fails the cast and, with it, the test.
        return (result as ExecuteUssdTransactionResult.Completed).transaction
    }

    /** Runs [block] on the main thread while the looper delivers the dialer's events and the app's delays. */
    private fun <T> drive(block: suspend () -> T, onTick: () -> Unit = {}): T {
        // The block starts on the main dispatcher, which advances only while the loop below idles
        // the main looper.
        val result = CoroutineScope(Dispatchers.Main).async { block() }
        var rounds = 0
        // The loop runs at most 4,000 rounds of 50 ms looper time each, i.e. 200 s of virtual time
        // and at least 40 s of real sleeping.
        while (!result.isCompleted && rounds++ < 4_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            onTick()
            // Room and the keystore work on their own threads, in real time.
            Thread.sleep(10)
        }
        // On a timeout, the message reports the session manager's state and every screen shown so
        // far.
        check(result.isCompleted) { "still running: ${container.ussdSessionManager.state.value} ${network.screens}" }
        // If the block threw, getCompleted rethrows that exception here.
        return result.getCompleted()
    }

    @Test
    fun cashInRunsThroughTheDialerToASuccessRowWithReferenceAndBalance() {
        // The expected name is given, so no overlay answer is needed.
        val done = run(cashIn(expectedName = "Koffi Jean"))

        val stored = runBlocking { container.transactionRepository.getById(done.id) }!!
        assertEquals(TransactionStatus.SUCCESS, stored.status)
        assertTrue(stored.reference, stored.reference.startsWith("MA-TGA-BJ"))
        // The name is stored in uppercase, as observed on the network's screen.
        assertEquals("KOFFI JEAN", stored.observedRecipientName)
        // Only the base code is dialled; the rest of the menu is answered inside the session.
        assertEquals(listOf("*840#"), network.dialled)
        assertTrue("the operator received the reference", network.screens.last().contains("Ref: ${stored.reference}"))
        // The balance parsed from the stored result message matches the network's own balance:
        // 50,000 − 5,000 = 45,000.
        assertEquals(45_000.0, container.ussdResponseParserRegistry.resolve(profile).parseBalance(stored.resultMessage)!!.balance, 0.0)
        assertEquals(45_000.0, network.balance, 0.0)
    }

    @Test
    fun debugDialBroadcastDialsOnlyForASenderHoldingTheShellsDumpPermission() {
        val dial = Intent("com.galriren.momoassistant.DEBUG_DIAL").putExtra("code", "*840*1#")
        app.sendBroadcast(dial)
        // 300 ms of looper time lets the broadcast be delivered and handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // Without DUMP held by the sender, the broadcast dials nothing.
        assertEquals(emptyList<String>(), network.dialled)

        // The test's broadcasts are sent by the application itself, so granting DUMP to it makes
        // the second broadcast qualify.
        shadowOf(app).grantPermissions(Manifest.permission.DUMP)
        app.sendBroadcast(dial)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(listOf("*840*1#"), network.dialled)
    }

    @Test
    fun wrongPinEndsFailedWithItsReason() {
        // The wallet PIN 11111 differs from the 12345 the network accepts.
        val done = run(cashIn("Koffi Jean"), walletPin = "11111")

        assertEquals(TransactionStatus.FAILED, done.status)
        // FailureReasonEngine classifies the network's failure message as an invalid PIN.
        assertEquals(FailureReasonCode.INVALID_PIN, FailureReasonEngine.classify(done.resultMessage).code)
        // A failed transfer leaves the starting balance untouched.
        assertEquals(50_000.0, network.balance, 0.0)
    }

    @Test
    fun agentCancellingClosesTheDialogAndCancelsTheTransaction() {
        var cancelled = false
        // Cancellation is requested once, the first time the amount prompt is seen.
        val done = run(cashIn("Koffi Jean")) { screen ->
            if (screen == "Entrez le montant" && !cancelled) container.ussdSessionManager.requestCancellation().also { cancelled = true }
        }

        assertEquals(TransactionStatus.CANCELLED, done.status)
        // The session ends on the amount prompt: no later screen was shown.
        assertEquals("Entrez le montant", network.screens.last())
        assertEquals(50_000.0, network.balance, 0.0)
    }

    @Test
    fun recipientConfirmationOnTheOverlayLetsThePinGoOrStopsIt() {
        // With no expected name, the overlay asks for confirmation; "Continuer" lets the PIN go
        // and the first transfer succeeds.
        assertEquals(TransactionStatus.SUCCESS, run(cashIn(expectedName = null), answer = "Continuer").status)

        // Both runs share one network, so a final balance of 45,000 means only the first transfer
        // was debited.
        val refused = run(cashIn(expectedName = null), answer = "Annuler")
        assertEquals(TransactionStatus.CANCELLED, refused.status)
        // The last screen is the payment confirmation naming the recipient: after "Annuler" the
        // PIN was never sent.
        assertTrue(network.screens.last().startsWith("Confirmer le paiement de 5000 FCFA pour KOFFI JEAN"))
        assertEquals(45_000.0, network.balance, 0.0)
    }
}
