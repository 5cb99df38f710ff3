/*
 * Renders the device login destination. It reads the optional forceShow flag from the back stack
 * entry and gets a DeviceLoginViewModel from a factory that is given the injected repositories,
 * use cases, platform client, session prefs and invalidation flow. That ViewModel is then handed
 * to DeviceLoginScreen. Each of the screen's three exits, to Dashboard, Settings and
 * DeviceReplacement, removes DeviceLogin from the back stack, so Back from those screens never
 * returns to login. CountryProfileRepository goes straight to the screen instead of into the
 * ViewModel.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.data.local.prefs.OnboardingStepPersister
import com.galriren.momoassistant.data.local.prefs.PlatformSessionPrefs
import com.galriren.momoassistant.domain.repository.CountryProfileRepository
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.HeartbeatTrigger
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.StationRepository
import com.galriren.momoassistant.domain.repository.UserRepository
import com.galriren.momoassistant.domain.repository.security.AccessPinSessionRepository
import com.galriren.momoassistant.domain.repository.security.AgentAccessPinRepository
import com.galriren.momoassistant.domain.repository.security.BiometricSessionRepository
import com.galriren.momoassistant.domain.usecase.AssignDeviceOwnerUseCase
import com.galriren.momoassistant.domain.usecase.CompleteOnboardingUseCase
import com.galriren.momoassistant.domain.usecase.CreateUserUseCase
import com.galriren.momoassistant.domain.usecase.security.ConfigureAgentAccessPinUseCase
import com.galriren.momoassistant.domain.usecase.security.VerifyAgentAccessPinUseCase
import com.galriren.momoassistant.domain.usecase.session.SessionRehydrationService
import com.galriren.momoassistant.presentation.devicelogin.DeviceLoginScreen
import com.galriren.momoassistant.presentation.devicelogin.DeviceLoginViewModel
import com.galriren.momoassistant.presentation.devicelogin.DeviceLoginViewModelFactory
import com.galriren.momoassistant.runtime.platform.PlatformApiClient

import kotlinx.coroutines.flow.MutableSharedFlow

// Not behind RequireActiveSession, so no session check here.
internal class DeviceLoginDestination(
    private val organizationRepository: OrganizationRepository,
    private val userRepository: UserRepository,
    private val deviceOwnerRepository: DeviceOwnerRepository,
    private val assignDeviceOwnerUseCase: AssignDeviceOwnerUseCase,
    private val createUserUseCase: CreateUserUseCase,
    private val completeOnboardingUseCase: CompleteOnboardingUseCase,
    private val agentAccessPinRepository: AgentAccessPinRepository,
    private val configureAgentAccessPinUseCase: ConfigureAgentAccessPinUseCase,
    private val verifyAgentAccessPinUseCase: VerifyAgentAccessPinUseCase,
    private val biometricSessionRepository: BiometricSessionRepository,
    private val accessPinSessionRepository: AccessPinSessionRepository,
    private val onboardingPrefs: OnboardingStepPersister,
    private val stationRepository: StationRepository,
    private val simInfoProvider: SimInfoProvider,
    private val platformApiClient: PlatformApiClient,
    private val platformSessionPrefs: PlatformSessionPrefs,
    private val sessionRehydrationService: SessionRehydrationService,
    private val heartbeatTrigger: HeartbeatTrigger,
    private val platformDeviceCode: String,
    private val platformSessionInvalidationSignal: MutableSharedFlow<Unit>,
    private val countryProfileRepository: CountryProfileRepository,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        // arguments is null when the route was opened without a bundle, and Bundle.getBoolean
        // returns false for a missing key. So a plain navigate to the login route gives forceShow
        // = false, and only an explicit forceShow=true argument sets it.
        val forceShow = backStackEntry.arguments?.getBoolean("forceShow") ?: false
        // viewModel() looks up the ViewModel in the current ViewModelStoreOwner, which under
        // NavHost is this back stack entry. The factory is only used when no instance exists yet,
        // so isForceShow and the dependencies are captured once. Later recompositions get the same
        // ViewModel even though a new factory object is built each time.
        val viewModel: DeviceLoginViewModel = viewModel(
            factory = DeviceLoginViewModelFactory(
                isForceShow = forceShow,
                organizationRepository = organizationRepository,
                userRepository = userRepository,
                deviceOwnerRepository = deviceOwnerRepository,
                assignDeviceOwnerUseCase = assignDeviceOwnerUseCase,
                createUserUseCase = createUserUseCase,
                completeOnboardingUseCase = completeOnboardingUseCase,
                agentAccessPinRepository = agentAccessPinRepository,
                configureAgentAccessPinUseCase = configureAgentAccessPinUseCase,
                verifyAgentAccessPinUseCase = verifyAgentAccessPinUseCase,
                biometricSessionRepository = biometricSessionRepository,
                accessPinSessionRepository = accessPinSessionRepository,
                onboardingPrefs = onboardingPrefs,
                stationRepository = stationRepository,
                simInfoProvider = simInfoProvider,
                platformApiClient = platformApiClient,
                platformSessionPrefs = platformSessionPrefs,
                sessionRehydrationService = sessionRehydrationService,
                heartbeatTrigger = heartbeatTrigger,
                platformDeviceCode = platformDeviceCode,
                platformSessionInvalidationSignal = platformSessionInvalidationSignal,
            ),
        )
        // Each callback is wrapped in remember keyed on navController, so the lambdas stay the
        // same objects across recompositions and only change if a different controller is passed
        // in.
        DeviceLoginScreen(
            viewModel = viewModel,
            countryProfileRepository = countryProfileRepository,
            onNavigateToDashboard = remember(navController) {
                {
                    navController.navigate(Screen.Dashboard.route) {
                        // inclusive = true pops DeviceLogin itself along with any entries above
                        // it. For example, a stack [X, DeviceLogin] becomes [X, Dashboard], so
                        // Back from Dashboard skips the login screen.
                        popUpTo(Screen.DeviceLogin.route) { inclusive = true }
                    }
                }
            },
            onNavigateToSettings = remember(navController) {
                {
                    // Same back stack rule as the dashboard exit, so Settings replaces DeviceLogin
                    // rather than sitting on top of it.
                    navController.navigate(Screen.Settings.route) {
                        popUpTo(Screen.DeviceLogin.route) { inclusive = true }
                    }
                }
            },
            onNavigateToDeviceReplacement = remember(navController) {
                {
                    // DeviceLogin is removed here too, so leaving device replacement with Back
                    // does not land on the login screen.
                    navController.navigate(Screen.DeviceReplacement.route) {
                        popUpTo(Screen.DeviceLogin.route) { inclusive = true }
                    }
                }
            },
        )
    }
}
