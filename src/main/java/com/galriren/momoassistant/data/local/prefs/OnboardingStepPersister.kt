package com.galriren.momoassistant.data.local.prefs

import com.galriren.momoassistant.presentation.devicelogin.DeviceLoginStep

/**
 * Port (au sens hexagonal) -- abstraction sur la persistance de la dernière étape
 * d'onboarding atteinte, sans dépendre de `SharedPreferences` directement.
 */
interface OnboardingStepPersister {
    /**
     * Never null. When no step is stored, the implementation returns a default step.
     */
    fun getOnboardingStep(): DeviceLoginStep
    fun saveOnboardingStep(step: DeviceLoginStep)
    fun clear()
}
