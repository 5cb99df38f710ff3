/*
 * Exercises the PIN security use cases over an in-memory Room database, StubAndroidKeyStore and
 * StubBiometricPrompt. ConfigurePinUseCase stores an encrypted wallet PIN per network profile, and
 * UnlockPinForTransactionUseCase decrypts it after a prompt or within a session window.
 * MigrateToGatewayKeystoreUseCase switches to the gateway key, and the agent access PIN use cases
 * check new PINs and count failed attempts into timed locks. Everything is wired by hand, so one
 * key provider, cipher provider, vault and biometric session are shared by all the use cases.
 * Calls that may show a prompt run through onMain with the FragmentActivity host; repository and
 * DAO calls run in runBlocking.
 */
package com.galriren.momoassistant.domain.usecase.security

import android.app.Application
import android.hardware.biometrics.BiometricManager
import androidx.fragment.app.FragmentActivity
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.galriren.momoassistant.core.security.SystemClockService
import com.galriren.momoassistant.core.security.audit.SecurityAuditLogger
import com.galriren.momoassistant.core.security.audit.SecurityMetricsCollector
import com.galriren.momoassistant.data.local.database.AppDatabase
import com.galriren.momoassistant.data.local.entity.NetworkProfileEntity
import com.galriren.momoassistant.data.local.entity.UserEntity
import com.galriren.momoassistant.data.local.prefs.GatewayMigrationPrefs
import com.galriren.momoassistant.data.local.prefs.OnboardingPrefs
import com.galriren.momoassistant.data.local.prefs.PlatformSessionPrefs
import com.galriren.momoassistant.data.local.prefs.RemoteSecurityLockGate
import com.galriren.momoassistant.data.repository.DeviceOwnerRepositoryImpl
import com.galriren.momoassistant.data.repository.RuntimeDeviceRepositoryImpl
import com.galriren.momoassistant.data.repository.UserRepositoryImpl
import com.galriren.momoassistant.data.repository.security.AgentAccessPinRepositoryImpl
import com.galriren.momoassistant.data.repository.security.BiometricSessionRepositoryImpl
import com.galriren.momoassistant.data.repository.security.PinVaultRepositoryImpl
import com.galriren.momoassistant.data.security.BiometricAuthenticatorImpl
import com.galriren.momoassistant.data.security.KeystoreKeyProviderImpl
import com.galriren.momoassistant.data.security.PinCipherProviderImpl
import com.galriren.momoassistant.domain.model.ActiveWalletProfile
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.security.BiometricAuthResultType
import com.galriren.momoassistant.domain.model.security.ConfigureAgentAccessPinResult
import com.galriren.momoassistant.domain.model.security.MigrationResult
import com.galriren.momoassistant.domain.model.security.UnlockPinResult
import com.galriren.momoassistant.domain.model.security.VerifyAgentAccessPinResult
import com.galriren.momoassistant.domain.repository.ActiveWalletProfileRepository
import com.galriren.momoassistant.stubs.StubAndroidKeyStore
import com.galriren.momoassistant.stubs.StubBiometricPrompt
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import com.galriren.momoassistant.onMain

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [StubBiometricPrompt::class])
class PinSecurityUseCasesTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The keystore is installed as a field initialiser, ahead of the key provider and cipher
     * provider built below.
     */
    private val keystore = StubAndroidKeyStore.install()
    private val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
    private val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val gateway = GatewayMigrationPrefs(app)
    private val keyProvider = KeystoreKeyProviderImpl(gateway)
    private val cipherProvider = PinCipherProviderImpl(keyProvider)
    private val vault = PinVaultRepositoryImpl(db.pinVaultDao())
    /**
     * One session object is shared by configure and unlock, so a prompt answered in one can spare
     * a prompt in the other within its time window.
     */
    private val session = BiometricSessionRepositoryImpl()
    private val authenticator = BiometricAuthenticatorImpl(app)
    private val logger = SecurityAuditLogger(
        app, DeviceOwnerRepositoryImpl(db.deviceOwnerDao()), RuntimeDeviceRepositoryImpl(db.runtimeDeviceDao()),
        UserRepositoryImpl(db.userDao()), SystemClockService(),
    )
    private val configurePin = ConfigurePinUseCase(authenticator, cipherProvider, vault, session, keyProvider, OnboardingPrefs(app), logger)
    private val unlockPin = UnlockPinForTransactionUseCase(
        authenticator, cipherProvider, vault, session, gateway, keyProvider, OnboardingPrefs(app), logger, SecurityMetricsCollector(),
    )
    /**
     * profileId is the row id returned by insert.
     */
    private val profileId = runBlocking {
        db.networkProfileDao().insert(NetworkProfileEntity(name = "MTN Bénin", country = "BJ", operatorLabel = "MTN", baseCode = "*880#", isDefault = true, createdAt = 0))
    }

    init {
        StubBiometricPrompt.reset()
        // The biometric manager reports that authentication is available, so the use cases go on
        // to show the prompt.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
    }

    @After fun close() = db.close()

    @Test
    fun walletPinIsStoredEncryptedAndUnlockedOnlyThroughTheUsersPrompt() {
        // Before any PIN is configured, unlocking returns NotConfigured.
        assertEquals(UnlockPinResult.NotConfigured, onMain { unlockPin(host, profileId, Country.BENIN) })

        assertEquals(BiometricAuthResultType.SUCCESS, onMain { configurePin(host, profileId, Country.BENIN, "12345".toCharArray()) }.type)
        val stored = runBlocking { vault.get(profileId) }!!
        // Read as ISO-8859-1, every byte maps to one character, so this checks that the ciphertext
        // does not hold the PIN's digits as plain bytes.
        assertFalse(String(stored.ciphertext, Charsets.ISO_8859_1).contains("12345"))
        // The legacy key needs the user for every use: without a prompt the keystore refuses
        assertTrue(runCatching { cipherProvider.decrypt(cipherProvider.createDecryptCipher(stored.iv), stored) }.isFailure)

        val unlocked = onMain { unlockPin(host, profileId, Country.BENIN) } as UnlockPinResult.Success
        assertEquals("12345", String(unlocked.pin))
        // Two prompts in all: one for configuring and one for this unlock.
        assertEquals(2, StubBiometricPrompt.promptsShown)

        // From here on, every prompt is cancelled by the user.
        StubBiometricPrompt.answer = StubBiometricPrompt.Answer.CANCEL
        assertEquals(UnlockPinResult.Cancelled, onMain { unlockPin(host, profileId, Country.BENIN) })
        assertEquals(BiometricAuthResultType.CANCELLED, onMain { configurePin(host, profileId, Country.BENIN, "54321".toCharArray()) }.type)
        // stored was read before the cancelled change, so equal ciphertexts prove the vault row
        // was not rewritten.
        assertArrayEquals("a cancelled change keeps the old PIN", stored.ciphertext, runBlocking { vault.get(profileId) }!!.ciphertext)
    }

    @Test
    fun gatewayMigrationClearsOldPinsAndUnlocksWithinTheSessionWindow() {
        onMain { configurePin(host, profileId, Country.BENIN, "12345".toCharArray()) }
        // The first migration succeeds; the second finds nothing left to do.
        assertEquals(MigrationResult.Success, runBlocking { MigrateToGatewayKeystoreUseCase(keyProvider, vault, gateway)() })
        assertEquals(MigrationResult.AlreadyMigrated, runBlocking { MigrateToGatewayKeystoreUseCase(keyProvider, vault, gateway)() })
        // After migration the PIN stored under the old key no longer unlocks.
        assertEquals(UnlockPinResult.NotConfigured, onMain { unlockPin(host, profileId, Country.BENIN) })

        // A new PIN configured after migration is stored under the gateway key.
        assertEquals(BiometricAuthResultType.SUCCESS, onMain { configurePin(host, profileId, Country.BENIN, "67890".toCharArray()) }.type)
        // Returns the unlocked PIN and the number of prompts shown during that one unlock.
        fun unlockedWithPrompts(): Pair<String, Int> {
            val before = StubBiometricPrompt.promptsShown
            val result = onMain { unlockPin(host, profileId, Country.BENIN) } as UnlockPinResult.Success
            return String(result.pin) to StubBiometricPrompt.promptsShown - before
        }
        assertEquals("after a new PIN the session is confirmed once", "67890" to 1, unlockedWithPrompts())
        assertEquals("inside the 15 min window no prompt", "67890" to 0, unlockedWithPrompts())
        // SystemClock moves 16 minutes, past the 15-minute window, so the next unlock must prompt
        // again.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(16))
        assertEquals("after the window the user is asked again", "67890" to 1, unlockedWithPrompts())
    }

    @Test
    fun accessPinRejectsTransactionPinAndEscalatesLockoutsUpToTheServerSecurityLock() {
        val userId = runBlocking { db.userDao().insert(UserEntity(organizationId = 1, displayName = "Awa", phoneNumber = null, role = "AGENT", email = null, createdAt = 0)) }
        val pins = AgentAccessPinRepositoryImpl(db.agentAccessPinDao())
        val platformSession = PlatformSessionPrefs(app)
        val verify = VerifyAgentAccessPinUseCase(pins, RemoteSecurityLockGate(platformSession))
        // A wallet repository with no active profiles is enough for configuring the access PIN
        // here.
        val wallets = object : ActiveWalletProfileRepository {
            override fun observeAll() = flowOf(emptyList<ActiveWalletProfile>())
            override suspend fun getById(id: Long): ActiveWalletProfile? = null
        }
        val configureAccess = ConfigureAgentAccessPinUseCase(pins, vault, wallets, cipherProvider, authenticator)
        // The transaction PIN 12345 is configured first, so the collision check has a PIN to
        // compare against.
        onMain { configurePin(host, profileId, Country.BENIN, "12345".toCharArray()) }

        // A three-digit PIN is refused with Failed.
        assertTrue(onMain { configureAccess(host, userId, "123".toCharArray()) } is ConfigureAgentAccessPinResult.Failed)
        // An access PIN equal to the transaction PIN is refused.
        assertEquals(ConfigureAgentAccessPinResult.CollidesWithTransactionPin, onMain { configureAccess(host, userId, "12345".toCharArray()) })
        assertEquals(ConfigureAgentAccessPinResult.Success, onMain { configureAccess(host, userId, "2580".toCharArray()) })

        fun verify(pin: String) = runBlocking { verify(userId, pin.toCharArray()) }
        // The first four wrong PINs only count; the fifth locks for 30,000 ms.
        repeat(4) { assertEquals(VerifyAgentAccessPinResult.InvalidPin, verify("0000")) }
        assertEquals(VerifyAgentAccessPinResult.Locked(30_000L), verify("0000"))
        assertTrue("the right PIN waits for the lock to end", verify("2580") is VerifyAgentAccessPinResult.Locked)
        // each further failure, once the previous lock has run out, climbs the ladder
        for ((attempt, millis) in listOf(6 to 120_000L, 7 to 600_000L, 8 to 1_800_000L, 9 to 3_600_000L, 10 to 3_600_000L)) {
            // Sets the failure count to attempt − 1 with a lock end of 0, i.e. any earlier lock
            // already over; the next wrong PIN is then failure number attempt, e.g. 6 locks for
            // 120,000 ms, and both 9 and 10 lock for 3,600,000 ms.
            runBlocking { pins.setLockoutState(userId, attempt - 1, 0L) }
            assertEquals(VerifyAgentAccessPinResult.Locked(millis), verify("0000"))
        }
        // With ten failures but no active lock, the right PIN succeeds, and the count is reset to
        // 0.
        runBlocking { pins.setLockoutState(userId, 10, 0L) }
        assertEquals(VerifyAgentAccessPinResult.Success, verify("2580"))
        assertEquals(0, runBlocking { pins.getLockoutState(userId) }.failedAttempts)

        // With the server's security lock on, the tenth failure freezes the account, right PIN or not
        platformSession.saveSecurityLockEnabled(true)
        // Nine failures recorded, so the next wrong PIN is the tenth.
        runBlocking { pins.setLockoutState(userId, 9, 0L) }
        assertEquals(VerifyAgentAccessPinResult.SecurityLocked, verify("0000"))
        // Once security-locked, even the right PIN is refused.
        assertEquals(VerifyAgentAccessPinResult.SecurityLocked, verify("2580"))
        platformSession.saveSecurityLockEnabled(false)
        // With the server lock turned off, the right PIN is accepted again.
        assertEquals(VerifyAgentAccessPinResult.Success, verify("2580"))
    }
}
