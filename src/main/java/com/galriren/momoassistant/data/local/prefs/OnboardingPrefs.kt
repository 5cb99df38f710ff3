package com.galriren.momoassistant.data.local.prefs

import android.content.Context
import android.content.SharedPreferences

import com.galriren.momoassistant.presentation.devicelogin.DeviceLoginStep

/**
 * Implémentation de `OnboardingStepPersister` -- persiste la dernière étape
 * d'onboarding atteinte.
 */
class OnboardingPrefs(context: Context) : OnboardingStepPersister {

    private val prefs: SharedPreferences = context.getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE)

    override fun getOnboardingStep(): DeviceLoginStep {
        // A missing key means onboarding has not started, so it begins at WELCOME.
        val stored = prefs.getString("current_step", null) ?: return DeviceLoginStep.WELCOME
        return try {
            // valueOf needs the exact constant name. Renaming or removing a step sends users who
            // stored it back to WELCOME.
            DeviceLoginStep.valueOf(stored)
        } catch (e: Exception) {
            // Ne pas crasher si une valeur persistée ne correspond plus
            // à aucune étape de l'enum.
            DeviceLoginStep.WELCOME
        }
    }

    override fun saveOnboardingStep(step: DeviceLoginStep) {
        // commit() writes synchronously, so the step is on disk before this returns. clear() uses
        // apply() and does not guarantee that.
        prefs.edit().putString("current_step", step.name).commit()
    }

    override fun clear() {
        prefs.edit().remove("current_step").apply()
    }
}
