package com.galriren.momoassistant.runtime.platform

import org.json.JSONException

/**
 * Contract for the Momo Assistant backend platform API.
 */
interface PlatformApiClient {

    /**
     * Registers a new email/password account for the given device code.
     */
    fun register(email: String, password: CharArray, deviceCode: String): String?

    /**
     * Resends the signup verification email.
     */
    fun resendVerificationCode(email: String)

    /**
     * Verifies the email-verification code and returns the resulting session.
     */
    fun verifyEmail(email: String, code: String, deviceCode: String): LoginResult

    /**
     * Performs a login for the provided credentials and returns the session
     * tokens on success.
     */
    fun login(email: String, password: CharArray, deviceCode: String): LoginResult

    /** Checks that the backend is reachable and ready to serve requests. */
    fun checkReady(): Boolean

    /** Checks whether this installed app version may continue. */
    fun checkVersionPolicy(versionCode: Int, channel: String = "BETA"): VersionPolicyResult

    /** Fetches the authenticated user's identity and organization context. */
    fun fetchMe(accessToken: String): UserMeResult

    /**
     * Completes organization + station onboarding for a user who just verified
     * their email. Returns the created organization and station ids.
     */
    fun completeOnboarding(
        accessToken: String,
        tenantName: String,
        organizationName: String,
        agentName: String?,
    ): OnboardingResult

    /**
     * Both ids are non-null once completeOnboarding returns.
     */
    data class OnboardingResult(
        val organizationId: String,
        val stationId: String,
    )

    /**
     * Returned by both login and verifyEmail; deviceId defaults to null, so callers must handle a
     * session that carries no device id.
     */
    data class LoginResult(
        val accessToken: String,
        val refreshToken: String,
        val securityLockEnabled: Boolean,
        val deviceId: String? = null,
    )

    /**
     * Returned by refresh and carried in LinkDeviceSessionResult; both tokens are non-null when
     * present.
     */
    data class TokenPair(
        val accessToken: String,
        val refreshToken: String,
    )

    /**
     * registerDevice may return null instead of this result, so a failed registration yields no
     * pair at all.
     */
    data class DeviceRegistrationResult(
        val deviceId: String,
        val deviceToken: String,
    )

    data class StationSummary(
        val id: String,
        val name: String,
    )

    data class OrganizationSummary(
        val id: String,
        val name: String,
        val status: String,
        val organizationCode: String,
    )

    /**
     * organization may be null and stations may be empty. The last three fields have defaults, so
     * a result built from the first six fields alone reads securityLockEnabled as false.
     */
    data class UserMeResult(
        val userId: String,
        val displayName: String,
        val organization: OrganizationSummary?,
        val stations: List<StationSummary>,
        val role: String,
        val permissions: List<String>,
        val email: String? = null,
        val pendingReplacementRequest: PendingReplacementRequestSummary? = null,
        val securityLockEnabled: Boolean = false,
    )

    /**
     * A narrower view of a replacement request attached to UserMeResult; newDeviceId and
     * approvedAt may be null, and timestamps stay as strings.
     */
    data class PendingReplacementRequestSummary(
        val requestId: String,
        val status: String,
        val oldDeviceId: String,
        val newDeviceId: String?,
        val expiresAt: String,
        val createdAt: String,
        val approvedAt: String?,
    )

    /**
     * Returned by the replacement-request calls, whose default bodies throw
     * UnsupportedOperationException. The nullable fields are optional here, so a request may carry
     * none of them.
     */
    data class ReplacementRequestSummary(
        val requestId: String,
        val requesterId: String,
        val oldDeviceId: String,
        val newDeviceId: String?,
        val status: String,
        val createdAt: String,
        val expiresAt: String,
        val otpVerifiedAt: String?,
        val approvedBy: String?,
        val approvedAt: String?,
        val rejectedBy: String?,
        val rejectedAt: String?,
        val rejectionReason: String?,
    )

    /**
     * newDeviceId is non-null here while request.newDeviceId is nullable, so read the linked
     * device from this field rather than from the nested request.
     */
    data class CompleteEnrollmentResult(
        val request: ReplacementRequestSummary,
        val newDeviceId: String,
        val deviceCode: String,
        val deviceToken: String,
    )

    /**
     * minimumSupportedVersionCode may be null, so a missing minimum must not be read as zero.
     * latestVersion is text while latestVersionCode is the number to compare.
     */
    data class VersionPolicyResult(
        val status: String,
        val latestVersion: String,
        val latestVersionCode: Int,
        val minimumSupportedVersionCode: Int?,
        val downloadEnabled: Boolean,
        val mandatoryUpdate: Boolean,
        val expiresAt: String?,
        val title: String,
        val message: String,
        val buttonText: String,
    )

    /**
     * Registers a hardware identity for a station.
     */
    fun registerDevice(
        accessToken: String,
        stationId: String,
        deviceCode: String,
        deviceName: String,
    ): DeviceRegistrationResult?

    /**
     * Creates a replacement request for the registered device [oldDeviceId].
     * Unsupported unless the implementation overrides it.
     */
    @Throws(JSONException::class)
    fun createReplacementRequest(
        accessToken: String,
        oldDeviceId: String,
    ): ReplacementRequestSummary =
        throw UnsupportedOperationException("createReplacementRequest not supported by this PlatformApiClient")

    /**
     * Gets a replacement request by id for the authenticated requester.
     */
    @Throws(JSONException::class)
    fun getReplacementRequest(
        accessToken: String,
        requestId: String,
    ): ReplacementRequestSummary =
        throw UnsupportedOperationException("getReplacementRequest not supported by this PlatformApiClient")

    /**
     * Verifies the OTP code sent for a replacement request.
     */
    @Throws(JSONException::class)
    fun verifyReplacementOtp(
        accessToken: String,
        requestId: String,
        code: String,
    ): ReplacementRequestSummary =
        throw UnsupportedOperationException("verifyReplacementOtp not supported by this PlatformApiClient")

    /**
     * Resends the replacement-request OTP and returns the updated request summary.
     */
    @Throws(JSONException::class)
    fun resendReplacementOtp(
        accessToken: String,
        requestId: String,
    ): ReplacementRequestSummary =
        throw UnsupportedOperationException("resendReplacementOtp not supported by this PlatformApiClient")

    /**
     * Completes a replacement request and links the new physical device.
     */
    @Throws(JSONException::class)
    fun completeReplacementEnrollment(
        accessToken: String,
        requestId: String,
        deviceCode: String,
        deviceName: String,
        osVersion: String?,
        appVersion: String?,
        imei: String?,
        androidId: String?,
        model: String?,
        manufacturer: String?,
        androidLegacyId: String?,
    ): CompleteEnrollmentResult =
        throw UnsupportedOperationException("completeReplacementEnrollment not supported by this PlatformApiClient")

    /** Reports the verified balance for a logical SIM slot. */
    @Throws(JSONException::class)
    fun syncBalance(deviceToken: String, logicalSlot: Int, verifiedBalance: String, confidence: String, verifiedAt: String): Boolean

    /** Reports the verified commission for a logical SIM slot. */
    @Throws(JSONException::class)
    fun syncCommission(deviceToken: String, logicalSlot: Int, verifiedCommission: String, confidence: String, verifiedAt: String): Boolean = false

    /** Uploads the device's communication profiles. */
    fun syncCommunicationProfiles(deviceToken: String, profiles: List<CommunicationProfileReport>)

    /**
     * definitionJson is kept as a raw JSON string, not parsed, and version and checksum travel
     * alongside it unchanged.
     */
    data class UssdCatalogFlow(
        val operation: String,
        val flowId: String,
        val version: Int,
        val checksum: String,
        val definitionJson: String,
    )

    /**
     * getUssdCatalog returns an empty list by default, so an empty result can mean the client does
     * not implement the call, not only that no pairs matched.
     */
    data class UssdCatalogPair(
        val country: String,
        val operator: String,
        val status: String,
        val flows: List<UssdCatalogFlow>,
    )

    /** Fetches the USSD catalog for the requested country/operator pairs. */
    @Throws(JSONException::class)
    fun getUssdCatalog(deviceToken: String, pairs: String): List<UssdCatalogPair> = emptyList()

    /** Uploads transactions and returns the outcome for each one. */
    @Throws(JSONException::class)
    fun syncTransactions(deviceToken: String, transactions: List<TransactionSyncItem>): List<TransactionSyncResult>

    /** Must use the device token, not the operator token. */
    fun heartbeat(deviceToken: String)

    /** Server-side session revocation. */
    fun logout(accessToken: String)

    /** Rotates an expiring access token. Returns the new token pair. */
    @Throws(JSONException::class)
    fun refresh(refreshToken: String): TokenPair

    /**
     * Notifies the backend of a device security event. Does nothing unless the
     * implementation overrides it.
     */
    fun reportSecurityEvent(accessToken: String, eventType: String, attemptsAtLockout: Int? = null) {}

    /**
     * Starts the forgot-password flow for the given email address.
     */
    fun forgotPassword(email: String) {}

    /**
     * Relinks the device session. By default nothing is relinked and no
     * tokens are returned.
     */
    fun linkDeviceSession(accessToken: String, deviceId: String, deviceToken: String): LinkDeviceSessionResult =
        LinkDeviceSessionResult(relinked = false, tokens = null)

    /**
     * The default linkDeviceSession returns relinked = false with null tokens; tokens stays
     * nullable even when relinked is true, since the type does not tie the two fields together.
     */
    data class LinkDeviceSessionResult(
        val relinked: Boolean,
        val tokens: TokenPair?,
    )

    /**
     * Completes the password-reset flow with the received code and new password.
     */
    fun resetPassword(email: String, code: String, newPassword: CharArray) {}

    /**
     * Asks the backend to email a recovery code to the account already
     * signed in to [accessToken].
     */
    fun requestRecoveryCode(accessToken: String)

    /**
     * Verifies a recovery code for the account signed in to [accessToken].
     */
    fun verifyRecoveryCode(accessToken: String, code: String)

    /** Lists all members of [organizationId]. */
    fun listMembers(accessToken: String, organizationId: String): List<MemberSummary>

    /** Removes the member identified by [memberId] from [organizationId]. */
    fun removeMember(accessToken: String, organizationId: String, memberId: String)

    /** Lists invitations for [organizationId]. */
    fun listInvitations(accessToken: String, organizationId: String): List<InvitationSummary>

    /** Sends a new invitation to [email] with [roleCode] in [organizationId]. */
    fun inviteMember(
        accessToken: String,
        organizationId: String,
        email: String,
        roleCode: String,
    ): InvitationSummary

    /** Revokes the pending invitation [invitationId] in [organizationId]. */
    fun revokeInvitation(accessToken: String, organizationId: String, invitationId: String)

    /**
     * Resends the email for a pending invitation and returns the updated summary
     * and a [ResendInvitationResult.emailDelivered] flag indicating whether the
     * backend successfully delivered the email.
     */
    fun resendInvitation(accessToken: String, organizationId: String, invitationId: String): ResendInvitationResult

    /**
     * Communication profile (SIM) of the device with its operator, country and
     * logical/physical slot mapping.
     */
    data class CommunicationProfileReport(
        val type: String,
        val iccid: String?,
        val eid: String?,
        val operatorId: String,
        val countryId: String,
        val logicalSlot: Int?,
        val physicalSlot: Int?,
    )

    /**
     * amount, fee and commission are strings, and this type enforces no numeric range or format on
     * them. Only fee and commission may be null.
     */
    data class TransactionSyncItem(
        val transactionUid: String,
        val organizationId: String,
        val userId: String?,
        val stationId: String?,
        val nodeId: String?,
        val status: String,
        val transactionType: String,
        val amount: String,
        val fee: String?,
        val commission: String?,
        val reference: String,
        val country: String,
        val currency: String,
        val operator: String,
        val sourceSimSlot: Int?,
        val createdAt: String,
        val counterpartyName: String?,
        val counterpartyPhone: String?,
        val externalSubtype: String?,
        val checkResult: String?,
    )

    /**
     * Each result names its item by transactionUid; the contract fixes no order, so match on that
     * field rather than on list position.
     */
    data class TransactionSyncResult(
        val transactionUid: String,
        val outcome: String,
        val reason: String?,
    )

    /**
     * Carries both id and userId as separate fields; they need not be equal.
     */
    data class MemberSummary(
        val id: String,
        val userId: String,
        val displayName: String,
        val email: String?,
        val roleCode: String,
        val roleName: String,
        val status: String,
    )

    /**
     * Unlike MemberSummary, email is always present here.
     */
    data class InvitationSummary(
        val id: String,
        val email: String,
        val roleCode: String,
        val roleName: String,
        val status: String,
        val expiresAt: String,
    )

    /**
     * The updated invitation is returned even when emailDelivered is false.
     */
    data class ResendInvitationResult(
        val invitation: InvitationSummary,
        val emailDelivered: Boolean,
    )

    /**
     * A const val is inlined where it is used, so changing this tag takes effect only in code that
     * is recompiled against it.
     */
    companion object {
        /** Request tag for device-credential link-session calls. */
        const val LINK_SESSION_REQUEST_TAG: String = "device-credential-link-session"
    }
}
