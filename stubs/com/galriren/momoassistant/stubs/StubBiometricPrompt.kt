// Stand-in for the device's biometric hardware and its system prompt
// (android.hardware.biometrics.BiometricPrompt, which androidx.biometric drives). Installed as a
// Robolectric shadow with @Config(shadows = [StubBiometricPrompt::class]). Every prompt is answered
// as the user would, according to [answer]: APPROVE passes it (and tells StubAndroidKeyStore that
// the user authenticated, which unlocks auth-bound keys and the prompt's CryptoObject), CANCEL
// dismisses it. The CryptoObject given to the prompt comes back in the result, as on a device.
// Robolectric does not reset custom shadows: tests call reset() before use.
package com.galriren.momoassistant.stubs

import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.util.concurrent.Executor

@Implements(BiometricPrompt::class)
class StubBiometricPrompt {

    enum class Answer { APPROVE, CANCEL }

    @Implementation
    protected fun authenticate(
        cancel: CancellationSignal,
        executor: Executor,
        callback: BiometricPrompt.AuthenticationCallback,
    ) = respond(null, executor, callback)

    @Implementation
    protected fun authenticate(
        crypto: BiometricPrompt.CryptoObject,
        cancel: CancellationSignal,
        executor: Executor,
        callback: BiometricPrompt.AuthenticationCallback,
    ) = respond(crypto, executor, callback)

    private fun respond(
        crypto: BiometricPrompt.CryptoObject?,
        executor: Executor,
        callback: BiometricPrompt.AuthenticationCallback,
    ) {
        promptsShown++
        when (answer) {
            Answer.APPROVE -> {
                StubAndroidKeyStore.current()?.onUserAuthenticated(boundToCrypto = crypto != null)
                val result = ReflectionHelpers.callConstructor(
                    BiometricPrompt.AuthenticationResult::class.java,
                    ClassParameter.from(BiometricPrompt.CryptoObject::class.java, crypto),
                    ClassParameter.from(Int::class.javaPrimitiveType, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC),
                )
                executor.execute { callback.onAuthenticationSucceeded(result) }
            }
            Answer.CANCEL -> executor.execute {
                callback.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Annulé")
            }
        }
    }

    companion object {
        /** How the user answers the next prompts. */
        @JvmStatic var answer: Answer = Answer.APPROVE

        /** Prompts shown since the last reset. */
        @JvmStatic var promptsShown: Int = 0
            private set

        @Resetter
        @JvmStatic
        fun reset() {
            answer = Answer.APPROVE
            promptsShown = 0
        }
    }
}
