/*
 * Holds the full state of a multi-step device sign-in screen as one immutable value: the current
 * step, organization and user choices, access PIN, SIM result, account creation, email
 * verification, login, stations, account recovery and password reset. Each field has a default, so
 * a new instance starts at the WELCOME step with loading on and no errors, and changes are made by
 * copying with new values.
 */
package com.galriren.momoassistant.presentation.devicelogin

import com.galriren.momoassistant.domain.model.Organization
import com.galriren.momoassistant.domain.model.User
import com.galriren.momoassistant.domain.model.sim.SimSelectionResult
import com.galriren.momoassistant.runtime.platform.PlatformApiClient

/**
 * Each nullable error or message field holds text only while there is something to show. The
 * nullable timestamps mark when a code was sent or until when the PIN is locked.
 * isBackendReachable has three states, with null distinct from true and false.
 */
data class DeviceLoginUiState(
    val step: DeviceLoginStep = DeviceLoginStep.WELCOME,
    val organizations: List<Organization> = emptyList(),
    val selectedOrganization: Organization? = null,
    val users: List<User> = emptyList(),
    val isLoading: Boolean = true,
    val pendingUserName: String = "",
    val accessPinError: String? = null,
    val isSubmittingAccessPin: Boolean = false,
    val accessPinLockedUntilMillis: Long? = null,
    val accessPinSecurityLocked: Boolean = false,
    val simResult: SimSelectionResult? = null,
    val accountError: String? = null,
    val isSubmittingAccount: Boolean = false,
    val pendingAccountEmail: String = "",
    val verifyEmailError: String? = null,
    val isVerifyingEmail: Boolean = false,
    val verificationCodeSentAt: Long? = null,
    val isResendingCode: Boolean = false,
    val resendError: String? = null,
    val resendSuccessMessage: String? = null,
    val isLoginMode: Boolean = false,
    val loginError: String? = null,
    val isSubmittingLogin: Boolean = false,
    val availableStations: List<PlatformApiClient.StationSummary> = emptyList(),
    val isBackendReachable: Boolean? = null,
    val resumableStep: DeviceLoginStep? = null,
    val deviceIdentityError: String? = null,
    val recoveryEmail: String = "",
    val recoveryError: String? = null,
    val isSubmittingRecovery: Boolean = false,
    val recoveryCodeSentAt: Long? = null,
    val isResendingRecoveryCode: Boolean = false,
    val passwordResetEmail: String = "",
    val passwordResetRequestError: String? = null,
    val isSubmittingPasswordResetRequest: Boolean = false,
    val passwordResetConfirmError: String? = null,
    val isSubmittingPasswordResetConfirm: Boolean = false,
    val passwordResetSuccessMessage: String? = null,
    val pendingCode: String = "",
    val stationId: String = "",
)
