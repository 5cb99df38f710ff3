/*
 * Builds the settings screen behind the session gate, so its view model and navigation callbacks
 * are created only after RequireActiveSession sees a true flag. Repositories, preferences and
 * clients come in as parameters and go straight to the view model factory or to SettingsScreen;
 * nothing here holds them. Each settings entry maps to one navigate call on the shared
 * NavHostController, which pushes the matching Screen route.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import com.galriren.momoassistant.core.contact.ContactProfileHelper
import com.galriren.momoassistant.core.security.BiometricAuthenticator
import com.galriren.momoassistant.data.local.prefs.OnboardingStepPersister
import com.galriren.momoassistant.data.local.prefs.PlatformSessionPrefs
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.domain.usecase.GetCurrentProfileUseCase
import com.galriren.momoassistant.presentation.settings.SettingsScreen
import com.galriren.momoassistant.presentation.settings.SettingsViewModel
import com.galriren.momoassistant.presentation.settings.SettingsViewModelFactory
import com.galriren.momoassistant.runtime.platform.PlatformApiClient

/**
 * Callers supply the session flag and the redirect callback; the remaining parameters are used
 * only once the session is valid.
 */
@Composable
internal fun SessionGatedSettingsContent(
    sessionValid: Boolean?,
    onAuthenticationRequired: () -> Unit,
    getCurrentProfileUseCase: GetCurrentProfileUseCase,
    platformApiClient: PlatformApiClient,
    platformSessionPrefs: PlatformSessionPrefs,
    deviceOwnerRepository: DeviceOwnerRepository,
    onboardingPrefs: OnboardingStepPersister,
    navController: NavHostController,
    contactProfileHelper: ContactProfileHelper,
    transactionRepository: TransactionRepository,
    biometricAuthenticator: BiometricAuthenticator,
) {
    // Everything in the trailing lambda is composed only in the true branch, so a null or false
    // flag builds no view model.
    RequireActiveSession(
        sessionValid = sessionValid,
        onAuthenticationRequired = onAuthenticationRequired,
    ) {
        // The factory is built on each composition but is used only when the current
        // ViewModelStoreOwner holds no SettingsViewModel yet; after that the stored instance is
        // returned, so new dependency arguments do not reach it.
        val settingsViewModel: SettingsViewModel = viewModel(
            factory = SettingsViewModelFactory(
                getCurrentProfileUseCase = getCurrentProfileUseCase,
                platformApiClient = platformApiClient,
                platformSessionPrefs = platformSessionPrefs,
                deviceOwnerRepository = deviceOwnerRepository,
                onboardingPrefs = onboardingPrefs,
            ),
        )
        // Remembered per navController, so the same lambda instances reach SettingsScreen across
        // recompositions; a new controller yields new lambdas. Each call pushes a route onto the
        // back stack.
        val navigateToAccount = remember(navController) {
            { navController.navigate(Screen.SettingsAccount.route) }
        }
        val navigateToSecurity = remember(navController) {
            { navController.navigate(Screen.SettingsSecurity.route) }
        }
        val navigateToPreferences = remember(navController) {
            { navController.navigate(Screen.SettingsPreferences.route) }
        }
        val navigateToNetworksSim = remember(navController) {
            { navController.navigate(Screen.SettingsNetworksSim.route) }
        }
        // The reports entry opens the agent audit screen.
        val navigateToAgentAudit = remember(navController) {
            { navController.navigate(Screen.AgentAudit.route) }
        }
        val navigateToSupport = remember(navController) {
            { navController.navigate(Screen.SettingsSupport.route) }
        }
        val navigateToAbout = remember(navController) {
            { navController.navigate(Screen.About.route) }
        }
        val navigateToUssdDebug = remember(navController) {
            { navController.navigate(Screen.UssdDebug.route) }
        }
        val navigateToDiagnosticTraces = remember(navController) {
            { navController.navigate(Screen.DiagnosticTraces.route) }
        }
        val navigateToOrganizations = remember(navController) {
            { navController.navigate(Screen.Organizations.route) }
        }
        // The organization, user, station and member entries are wired the same way, each as a
        // separate remembered lambda.
        val navigateToUsers = remember(navController) {
            { navController.navigate(Screen.Users.route) }
        }
        val navigateToStationManagement = remember(navController) {
            { navController.navigate(Screen.StationManagement.route) }
        }
        val navigateToMemberManagement = remember(navController) {
            { navController.navigate(Screen.MemberManagement.route) }
        }
        // The runtime entry receives an inline lambda that is recreated on every recomposition,
        // unlike the remembered callbacks above; the transaction repository is passed under the
        // parameter name repository.
        SettingsScreen(
            onNavigateToAccount = navigateToAccount,
            onNavigateToSecurity = navigateToSecurity,
            onNavigateToPreferences = navigateToPreferences,
            onNavigateToNetworksAndSim = navigateToNetworksSim,
            onNavigateToReports = navigateToAgentAudit,
            onNavigateToSupport = navigateToSupport,
            onNavigateToAbout = navigateToAbout,
            onNavigateToUssdDebug = navigateToUssdDebug,
            onNavigateToDiagnosticTraces = navigateToDiagnosticTraces,
            onNavigateToOrganizations = navigateToOrganizations,
            onNavigateToUsers = navigateToUsers,
            onNavigateToStationManagement = navigateToStationManagement,
            onNavigateToMemberManagement = navigateToMemberManagement,
            onNavigateToParametresServerPclus = { navController.navigate(Screen.Runtime.route) },
            viewModel = settingsViewModel,
            contactProfileHelper = contactProfileHelper,
            repository = transactionRepository,
            biometricAuthenticator = biometricAuthenticator,
        )
    }
}
