/*
 * Builds DeviceLoginViewModel instances for the lifecycle ViewModelProvider, which calls create
 * with the requested class and its creation extras. The constructor captures every repository, use
 * case, store, client, device code and signal the view model needs. create passes each one through
 * by name and adds only a SavedStateHandle built from the extras. Any other requested class ends
 * in an IllegalArgumentException, so the factory serves this one view model type. Because
 * dependencies are captured once, every view model this factory creates receives the same
 * instances.
 */
package com.galriren.momoassistant.presentation.devicelogin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.data.local.prefs.OnboardingStepPersister
import com.galriren.momoassistant.data.local.prefs.PlatformSessionStore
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
import com.galriren.momoassistant.runtime.platform.PlatformApiClient
import kotlinx.coroutines.flow.SharedFlow

/**
 * isForceShow is forwarded under the name forceShow. The invalidation signal is exposed only as a
 * read-only SharedFlow, and the factory never emits into it or collects it.
 */
internal class DeviceLoginViewModelFactory(
    private val isForceShow: Boolean,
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
    private val platformSessionPrefs: PlatformSessionStore,
    private val sessionRehydrationService: SessionRehydrationService,
    private val heartbeatTrigger: HeartbeatTrigger,
    private val platformDeviceCode: String,
    private val platformSessionInvalidationSignal: SharedFlow<Unit>,
) : ViewModelProvider.Factory {
    /**
     * The compiler cannot prove that DeviceLoginViewModel is T, so the cast is unchecked; the
     * isAssignableFrom test below makes it hold at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // This passes when modelClass is DeviceLoginViewModel or one of its supertypes, so asking
        // for ViewModel::class.java also yields a DeviceLoginViewModel.
        if (modelClass.isAssignableFrom(DeviceLoginViewModel::class.java)) {
            // createSavedStateHandle throws if the extras lack the saved-state registry owner or
            // view model store owner entries, so callers must obtain this view model through a
            // standard owner such as an activity, fragment or navigation entry.
            return DeviceLoginViewModel(
                forceShow = isForceShow,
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
                savedStateHandle = extras.createSavedStateHandle(),
                platformSessionInvalidationSignal = platformSessionInvalidationSignal
            ) as T
        }
        // Any unrelated view model class or a subclass of DeviceLoginViewModel reaches this line,
        // and the message names that class.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
