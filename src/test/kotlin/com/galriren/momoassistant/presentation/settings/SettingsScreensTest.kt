/*
 * Drives three settings screens on Robolectric against an in-memory Room database and checks what
 * each screen stores, not only what it shows. Each test builds its view model over real repository
 * implementations on that database, sets the screen content, clicks and types, and then reads the
 * result back through repositories, prefs, the USSD catalog or the server. JUnit makes a new
 * instance of the class for every test, so each test gets its own empty database and profile
 * repository, and @After closes that database. waitFor guards every check on work the view models
 * finish asynchronously, so an assertion runs only once its effect has landed.
 */
package com.galriren.momoassistant.presentation.settings

import android.app.Application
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
import com.galriren.momoassistant.core.theme.TgaMomoTheme
import com.galriren.momoassistant.core.ussd.UssdFlowOverrideCache
import com.galriren.momoassistant.data.local.database.AppDatabase
import com.galriren.momoassistant.data.local.prefs.NetworkProfilePrefs
import com.galriren.momoassistant.data.local.prefs.OnboardingPrefs
import com.galriren.momoassistant.data.local.prefs.PlatformSessionPrefs
import com.galriren.momoassistant.data.local.prefs.TransactionSafetyPrefs
import com.galriren.momoassistant.data.repository.DeviceOwnerRepositoryImpl
import com.galriren.momoassistant.data.repository.NetworkProfileRepositoryImpl
import com.galriren.momoassistant.data.repository.OrganizationRepositoryImpl
import com.galriren.momoassistant.data.repository.StationRepositoryImpl
import com.galriren.momoassistant.data.repository.UserRepositoryImpl
import com.galriren.momoassistant.data.repository.UssdFlowConfigRepositoryImpl
import com.galriren.momoassistant.data.ussd.MtnGhanaFlowCatalog
import com.galriren.momoassistant.data.ussd.UserOverridableUssdFlowCatalog
import com.galriren.momoassistant.data.ussd.UssdProviderRegistryImpl
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.DeviceOwner
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.Organization
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.User
import com.galriren.momoassistant.domain.model.ussd.UssdFlowStep
import com.galriren.momoassistant.domain.usecase.GetCurrentProfileUseCase
import com.galriren.momoassistant.presentation.devicelogin.DeviceLoginStep
import com.galriren.momoassistant.runtime.platform.PlatformApiClientImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import com.galriren.momoassistant.startAppStandIns
import com.galriren.momoassistant.waitFor

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class SettingsScreensTest {
    /**
     * The annotation targets the getter because JUnit reads rules from a public member, and a
     * Kotlin property would otherwise expose only a private field.
     */
    @get:Rule
    val compose = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Each test instance builds its own in-memory database, so data never carries over from one
     * test to the next and everything is discarded by close().
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    /**
     * The first two tests share this repository. It reads and writes the same database that the
     * screens and view models use.
     */
    private val profiles = NetworkProfileRepositoryImpl(db.networkProfileDao())

    @After
    fun close() = db.close()

    /**
     * Adds a profile through the dialog and then sets per-network cash-in and cash-out thresholds.
     * It finally marks the profile as the default and checks that the flag applies only to the
     * profile's country.
     */
    @Test
    fun networkProfileAddedWithThresholdsThatTheTransactionFormReads() {
        val safetyPrefs = TransactionSafetyPrefs(context)
        val vm = NetworkProfilesViewModel(profiles, NetworkProfilePrefs(context))
        // The screen gets the same TransactionSafetyPrefs instance that the assertions read, so
        // values typed into the threshold dialog can be checked directly.
        compose.setContent { TgaMomoTheme { NetworkProfilesScreen(vm, onBack = {}, transactionSafetyPrefs = safetyPrefs) } }

        compose.onNodeWithContentDescription("Ajouter").performClick()
        // The add dialog appears only after the click recomposes the screen, so the test waits for
        // its first field before typing.
        compose.waitFor { compose.onAllNodesWithText("Nom du réseau").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Nom du réseau").performTextInput("MTN Ghana")
        // The operator label is typed in lower case, while the checks below use the upper-case
        // form, so both the provider-code match and the threshold lookup must ignore case.
        compose.onNodeWithText("Nom de l'opérateur sur la SIM").performTextInput("mtn")
        compose.onNodeWithText("Code USSD de base").performTextInput("*171#")
        compose.onNodeWithText("Enregistrer").performClick()
        compose.waitFor { compose.onAllNodesWithText("MTN Ghana").fetchSemanticsNodes().isNotEmpty() }
        // getAll() is a Flow, so first() takes its current list. single() fails on zero or several
        // rows, which proves that one save stored exactly one profile.
        val saved = runBlocking { profiles.getAll().first().single() }
        // Ghana + MTN (any case) gets its provider code; a user profile is never the built-in default.
        assertEquals(listOf(Country.GHANA, "MTN_GH", false), listOf(saved.country, saved.providerCode, saved.isDefault))

        compose.onNodeWithContentDescription("Seuils de sécurité").performClick()
        // Combining the two matchers picks the editable field that carries this label, rather than
        // any other node showing the same text.
        compose.onNode(hasSetTextAction() and hasText("Seuil dépôt (GHS)")).performTextInput("500")
        // The cash-out input is not a number. The null result at the next check shows that such
        // input stores nothing, rather than zero.
        compose.onNode(hasSetTextAction() and hasText("Seuil retrait (GHS)")).performTextInput("abc")
        // No wait follows this click, so the test expects both thresholds to be stored by the time
        // the close click has been handled.
        compose.onNodeWithText("Fermer").performClick()
        assertEquals(500.0, safetyPrefs.getThreshold(saved, TransactionType.CASH_IN))
        assertNull(safetyPrefs.getThreshold(saved, TransactionType.CASH_OUT))
        // The threshold follows the network (country + operator label), not the row id.
        assertEquals(500.0, safetyPrefs.getThreshold(saved.copy(id = 99, operatorLabel = "MTN"), TransactionType.CASH_IN))

        // The default is recorded per country. The Benin check shows that marking a Ghana profile
        // as the default leaves other countries unaffected.
        compose.onNodeWithContentDescription("Définir par défaut").performClick()
        assertTrue(safetyPrefs.isDefaultFor(Country.GHANA, saved.id))
        assertFalse(safetyPrefs.isDefaultFor(Country.BENIN, saved.id))
    }

    /**
     * An edit saved in the flow editor must reach the catalog the registry hands out, and this
     * test checks that through the full list of steps for a cash-in.
     */
    @Test
    fun flowEditedInTheEditorIsWhatTheCatalogDials() {
        // The override cache collects in this scope. SupervisorJob keeps one failing collector
        // from cancelling the others, and the finally block cancels the scope so nothing keeps
        // running against the closed database.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        try {
            val configs = UssdFlowConfigRepositoryImpl(db.ussdFlowConfigDao())
            val profile = runBlocking {
                // The profile's base code and operator label are the values the expected flow
                // later starts with, as its dial step and SIM-selection step.
                val id = profiles.insert(NetworkProfile(name = "MTN GH", country = Country.GHANA, operatorLabel = "MTN", baseCode = "*171#", isDefault = true, createdAt = 1L))
                profiles.getById(id)!!
            }
            // The cache follows both repositories in the background. A saved edit therefore
            // reaches the registry only after the cache has caught up, which is why the catalog
            // check below polls.
            val cache = UssdFlowOverrideCache(profiles, configs, scope)
            // The built-in catalog is wrapped by the user-overridable one, and both the wrapper
            // and the registry read the same cache.
            val registry = UssdProviderRegistryImpl(listOf(UserOverridableUssdFlowCatalog(MtnGhanaFlowCatalog(), cache)), cache)
            // The editor is bound to this one profile and to cash-in only, so the saved override
            // applies to that pair.
            val vm = UssdFlowEditorViewModel(profile.id, TransactionType.CASH_IN, profiles, configs, registry)
            compose.setContent { TgaMomoTheme { UssdFlowEditorScreen(vm) } }

            // The editor starts from the built-in flow: menu 3, menu 1, two numbers, amount, PIN.
            compose.waitFor { !vm.uiState.value.isLoading }
            assertEquals(listOf("3", "1", "NUMBER", "NUMBER", "AMOUNT", "PIN"), vm.uiState.value.tokens)
            // The typed value is added as a new token after the built-in ones, and Enregistrer
            // stores the whole token list.
            compose.onNodeWithText("Choix de menu ou valeur").performTextInput("9")
            compose.onNodeWithText("Ajouter").performClick()
            compose.onNodeWithText("Enregistrer").performClick()
            compose.waitFor { compose.onAllNodesWithText("Enregistré").fetchSemanticsNodes().isNotEmpty() }

            // The lookup needs a transaction. Its cash-in type and Ghana country select the flow
            // that was just edited.
            val tx = Transaction(transactionType = TransactionType.CASH_IN, amount = 10.0, country = Country.GHANA)
            compose.waitFor { registry.getCatalog(profile).getFlow(tx)?.steps?.contains(UssdFlowStep.SendMenuInput("9")) == true }
            // The expected list shows how tokens become steps. Dial and SelectSim come first,
            // built from the profile. Menu tokens become SendMenuInput, NUMBER becomes
            // SendPhoneNumber, AMOUNT becomes SendAmount and PIN becomes SendPin. CaptureResult
            // comes last, after the added "9".
            assertEquals(
                listOf(
                    UssdFlowStep.Dial("*171#"), UssdFlowStep.SelectSim("MTN"),
                    UssdFlowStep.SendMenuInput("3"), UssdFlowStep.SendMenuInput("1"),
                    UssdFlowStep.SendPhoneNumber, UssdFlowStep.SendPhoneNumber, UssdFlowStep.SendAmount, UssdFlowStep.SendPin,
                    UssdFlowStep.SendMenuInput("9"), UssdFlowStep.CaptureResult,
                ),
                registry.getCatalog(profile).getFlow(tx)!!.steps,
            )
        } finally {
            // Cancelling in finally stops the cache's collectors even when an assertion above
            // fails.
            scope.cancel()
        }
    }

    /**
     * Signing out takes a confirmation dialog. It must then clear the local session, the active
     * device owner and the onboarding step, and revoke the token on the server.
     */
    @Test
    fun signOutClearsTheSessionLogsOutOnTheServerAndLeavesForDeviceLogin() {
        // use closes the test server even when an assertion fails.
        startAppStandIns().use { server ->
            val sessionPrefs = PlatformSessionPrefs(context)
            val client = PlatformApiClientImpl(OkHttpClient(), sessionPrefs)
            server.createAccount("ama@example.com", "pw-123456")
            // A real login gives a token the server knows, so the final check can show that the
            // server no longer accepts it.
            val token = client.login("ama@example.com", "pw-123456".toCharArray(), "dev-1").accessToken
            sessionPrefs.saveAccessToken(token)
            sessionPrefs.saveLastUsedEmail("ama@example.com")
            // The onboarding step starts at READY, so the reset to WELCOME after sign-out can be
            // observed.
            val onboarding = OnboardingPrefs(context).apply { saveOnboardingStep(DeviceLoginStep.READY) }
            val owners = DeviceOwnerRepositoryImpl(db.deviceOwnerDao())
            runBlocking {
                // The organization, its user and a device owner linking the two are what
                // GetCurrentProfileUseCase resolves into the agent and organization names that are
                // checked below.
                val orgId = OrganizationRepositoryImpl(db.organizationDao()).insert(Organization(id = 7, name = "Agence Ama", organizationCode = "AMA01"))
                val userId = UserRepositoryImpl(db.userDao()).insert(User(organizationId = orgId, displayName = "Ama Mensah"))
                owners.insert(DeviceOwner(organizationId = orgId, userId = userId))
            }
            val vm = SettingsViewModel(
                GetCurrentProfileUseCase(owners, UserRepositoryImpl(db.userDao()), StationRepositoryImpl(db.stationDao()), OrganizationRepositoryImpl(db.organizationDao())),
                client, sessionPrefs, owners, onboarding,
            )
            // This variable records navigation. The callbacks below set it in place of a real
            // navigation graph.
            var destination = "settings_account"
            compose.setContent {
                TgaMomoTheme {
                    AccountScreen(
                        onBackClick = {},
                        onRequestAccountWipe = { destination = "device_login" },
                        onSignOut = { vm.onLogoutClicked(); destination = "device_login" },
                    )
                }
            }
            // The hub's header shows the active agent and organization.
            compose.waitFor { vm.uiState.value.agentName == "Ama Mensah" }
            assertEquals(listOf("Agence Ama", "AMA01"), listOf(vm.uiState.value.orgName, vm.uiState.value.orgCode))

            // This first click only opens the dialog. The unchanged destination shows that the
            // button on its own does not sign out.
            compose.onNodeWithText("Se déconnecter").performClick()
            // Only the confirmation dialog signs out.
            assertEquals("settings_account", destination)
            // Two nodes now carry this text. Index 1 takes the second, which the test treats as
            // the dialog's confirm button.
            compose.onAllNodesWithText("Se déconnecter")[1].performClick()
            assertEquals("device_login", destination)

            // Logout runs asynchronously, so the test waits until the device owner row is gone
            // before checking the other cleared state.
            compose.waitFor { runBlocking { owners.getActiveOnce() } == null }
            assertNull(sessionPrefs.getAccessToken())
            assertEquals(DeviceLoginStep.WELCOME, onboarding.getOnboardingStep())
            // The server session is gone as well.
            compose.waitFor { runCatching { client.fetchMe(token) }.isFailure }
        }
    }
}
