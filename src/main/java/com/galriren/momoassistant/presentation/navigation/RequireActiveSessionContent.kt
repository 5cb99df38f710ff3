/*
 * Wraps the change-access-PIN screen in the RequireActiveSession gate. The session flag and
 * authentication callback go to the gate, and the PIN use cases, device owner repository and nav
 * controller go to the screen.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.usecase.security.ConfigureAgentAccessPinUseCase
import com.galriren.momoassistant.domain.usecase.security.VerifyAgentAccessPinUseCase

@Composable
internal fun RequireActiveSessionContent(
    sessionValid: Boolean?,
    onAuthenticationRequired: () -> Unit,
    verifyAgentAccessPinUseCase: VerifyAgentAccessPinUseCase,
    configureAgentAccessPinUseCase: ConfigureAgentAccessPinUseCase,
    deviceOwnerRepository: DeviceOwnerRepository,
    navController: NavHostController
) {
    // sessionValid is passed on unchanged, null included, so the gate alone decides how an unknown
    // session is handled.
    RequireActiveSession(
        sessionValid = sessionValid,
        onAuthenticationRequired = onAuthenticationRequired
    ) {
            // ChangeAccessPinContent returns a function that the trailing () calls at once,
            // composing the screen inside the gate's content.
            ChangeAccessPinContent(
                verifyAgentAccessPinUseCase = verifyAgentAccessPinUseCase,
                configureAgentAccessPinUseCase = configureAgentAccessPinUseCase,
                deviceOwnerRepository = deviceOwnerRepository,
                navController = navController
            )()
        }
}
