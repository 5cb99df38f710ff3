/*
 * Clears the stored biometric session by delegating straight to the repository, adding no checks
 * or state.
 */
package com.galriren.momoassistant.domain.usecase.security

import com.galriren.momoassistant.domain.repository.security.BiometricSessionRepository

class ClearBiometricSessionUseCase(
    private val biometricSessionRepository: BiometricSessionRepository
) {
    /**
     * Suspends until clearing finishes; any exception from the repository reaches the caller
     * uncaught.
     */
    suspend operator fun invoke() {
        biometricSessionRepository.clearSession()
    }
}
