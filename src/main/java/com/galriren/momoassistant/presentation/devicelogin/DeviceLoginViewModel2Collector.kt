/*
 * On each emitted signal, logs a warning if the view model's current step is mid-onboarding. It
 * changes no state.
 */
package com.galriren.momoassistant.presentation.devicelogin

import android.util.Log

import kotlinx.coroutines.flow.FlowCollector

class DeviceLoginViewModel2Collector<T>(private val viewModel: DeviceLoginViewModel) : FlowCollector<Unit> {
    override suspend fun emit(unit: Unit) {
        val value = viewModel.step.value
        // Both ends are inclusive, so the check depends on the enum's declaration order: the steps
        // between AUTHENTICATION and READY also count.
        if (DeviceLoginStep.AUTHENTICATION.ordinal <= value.ordinal && value.ordinal <= DeviceLoginStep.READY.ordinal) {
            Log.w("DeviceLoginViewModel", "platformSessionInvalidationSignal received mid-onboarding at step=$value")
        }
    }
}
