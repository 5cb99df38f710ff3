/*
 * Backs a screen for an organization's members and pending invitations. It keeps one immutable
 * state snapshot in a StateFlow that the UI event handlers update. Every network action reads the
 * access token and organization id from the session store, runs the API call on the IO dispatcher,
 * and after success reloads everything through refreshSuspend. A PlatformApiException is turned
 * into a French message, with code 409 handled apart from all other codes. Removal and revocation
 * take two steps: a request handler stores a pending id, and the confirm handler consumes it
 * before calling the API.
 */
package com.galriren.momoassistant.presentation.members

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galriren.momoassistant.data.local.prefs.PlatformSessionStore
import com.galriren.momoassistant.runtime.platform.PlatformApiClient
import com.galriren.momoassistant.runtime.platform.PlatformApiException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Blocking API calls run on ioDispatcher, which defaults to Dispatchers.IO but can be replaced
 * through the constructor.
 */
class MemberManagementViewModel(
    private val platformApiClient: PlatformApiClient,
    private val platformSessionPrefs: PlatformSessionStore,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {

    /**
     * All writes go through update, so coroutines finishing in any order each apply their copy to
     * the latest state rather than to a stale snapshot.
     */
    private val _uiState = MutableStateFlow(MemberManagementUiState())
    val uiState: StateFlow<MemberManagementUiState> = _uiState.asStateFlow()

    init {
        // Loading starts as soon as the view model is created, so the screen does not have to
        // request the first load.
        refresh()
    }

    fun refresh() {
        viewModelScope.launch { refreshSuspend() }
    }

    fun onShowInviteDialog() {
        // Reopening the dialog resets the email to empty, the role to "AGENT" and clears any
        // earlier error, so stale input from a previous attempt never shows.
        _uiState.update { it.copy(showInviteDialog = true, inviteEmail = "", inviteRole = "AGENT", errorMessage = null) }
    }

    fun onDismissInviteDialog() {
        _uiState.update { it.copy(showInviteDialog = false) }
    }

    fun onInviteEmailChanged(value: String) {
        _uiState.update { it.copy(inviteEmail = value) }
    }

    fun onInviteRoleChanged(value: String) {
        _uiState.update { it.copy(inviteRole = value) }
    }

    fun onSubmitInvite() {
        val email = _uiState.value.inviteEmail.trim()
        if (!EMAIL_PATTERN.matches(email)) {
            _uiState.update { it.copy(errorMessage = "Adresse email invalide.") }
            return
        }
        viewModelScope.launch {
            // Without a stored session the coroutine returns silently, leaving isSubmitting and
            // the dialog unchanged.
            val (accessToken, organizationId) = sessionOrNull() ?: return@launch
            _uiState.update { it.copy(isSubmitting = true, errorMessage = null) }
            try {
                withContext(ioDispatcher) {
                    // The email was captured before launch, but the role is read from the state at
                    // call time.
                    platformApiClient.inviteMember(accessToken, organizationId, email, _uiState.value.inviteRole)
                }
                // The dialog closes only after a successful invite; on failure it stays open with
                // the message shown in it.
                _uiState.update { it.copy(isSubmitting = false, showInviteDialog = false) }
                refreshSuspend()
            } catch (e: PlatformApiException) {
                val message = when (e.code) {
                    409 -> "Une invitation active existe déjà pour cet email."
                    else -> "Impossible d'envoyer l'invitation."
                }
                _uiState.update { it.copy(isSubmitting = false, errorMessage = message) }
            }
        }
    }

    fun onRequestRemoveMember(memberId: String) {
        _uiState.update { it.copy(pendingRemoveMemberId = memberId) }
    }

    fun onDismissRemoveConfirmation() {
        _uiState.update { it.copy(pendingRemoveMemberId = null) }
    }

    fun onConfirmRemoveMember() {
        // Without a pending id no confirmation was requested, so nothing is removed.
        val memberId = _uiState.value.pendingRemoveMemberId ?: return
        viewModelScope.launch {
            val (accessToken, organizationId) = sessionOrNull() ?: return@launch
            // The pending id is cleared before the call, so the confirmation closes at once
            // whether or not the removal then succeeds.
            _uiState.update { it.copy(pendingRemoveMemberId = null, errorMessage = null) }
            try {
                withContext(ioDispatcher) {
                    platformApiClient.removeMember(accessToken, organizationId, memberId)
                }
                refreshSuspend()
            } catch (e: PlatformApiException) {
                val message = when (e.code) {
                    // Here a 409 code is read as an attempt to remove the organization's last
                    // administrator.
                    409 -> "Impossible de retirer le dernier administrateur de l'organisation."
                    else -> "Impossible de retirer ce membre."
                }
                _uiState.update { it.copy(errorMessage = message) }
            }
        }
    }

    fun onRequestRevokeInvitation(invitationId: String) {
        _uiState.update { it.copy(pendingRevokeInvitationId = invitationId) }
    }

    fun onDismissRevokeConfirmation() {
        _uiState.update { it.copy(pendingRevokeInvitationId = null) }
    }

    fun onConfirmRevokeInvitation() {
        val invitationId = _uiState.value.pendingRevokeInvitationId ?: return
        viewModelScope.launch {
            val (accessToken, organizationId) = sessionOrNull() ?: return@launch
            _uiState.update { it.copy(pendingRevokeInvitationId = null, errorMessage = null) }
            try {
                withContext(ioDispatcher) {
                    platformApiClient.revokeInvitation(accessToken, organizationId, invitationId)
                }
                refreshSuspend()
            } catch (e: PlatformApiException) {
                val message = when (e.code) {
                    409 -> "Cette invitation n'est plus en attente."
                    else -> "Impossible de révoquer cette invitation."
                }
                _uiState.update { it.copy(errorMessage = message) }
            }
        }
    }

    fun onSelectTab(tab: MemberTab) {
        _uiState.update { it.copy(selectedTab = tab) }
    }

    /**
     * Resending has no confirmation step. resendingInvitationId marks which invitation is busy,
     * and resendMessage is used instead of errorMessage.
     */
    fun onResendInvitation(invitationId: String) {
        viewModelScope.launch {
            val (accessToken, organizationId) = sessionOrNull() ?: return@launch
            _uiState.update { it.copy(resendingInvitationId = invitationId, resendMessage = null) }
            try {
                val updated = withContext(ioDispatcher) {
                    platformApiClient.resendInvitation(accessToken, organizationId, invitationId)
                }
                // The call can succeed while email delivery fails, so emailDelivered chooses
                // between a plain success message and a retry hint.
                val message = if (updated.emailDelivered) {
                    "Invitation renvoyée."
                } else {
                    "Invitation mise à jour, mais l'email n'a pas pu être envoyé. Réessayez."
                }
                _uiState.update { it.copy(resendingInvitationId = null, resendMessage = message) }
                refreshSuspend()
            } catch (e: PlatformApiException) {
                val message = if (e.code == 409) {
                    "Cette invitation n'est plus en attente."
                } else {
                    "Impossible de renvoyer cette invitation."
                }
                _uiState.update { it.copy(resendingInvitationId = null, resendMessage = message) }
            }
        }
    }

    private suspend fun refreshSuspend() {
        // A missing token or organization id ends loading with a reconnect message and skips all
        // three API calls.
        val (accessToken, organizationId) = sessionOrNull() ?: run {
            _uiState.update { it.copy(isLoading = false, errorMessage = "Session invalide, reconnectez-vous.") }
            return
        }
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        try {
            // The three calls run one after another, and state is written only after all of them
            // succeed. If any of them throws, the previous members and invitations are kept.
            val userMe = withContext(ioDispatcher) { platformApiClient.fetchMe(accessToken) }
            val members = withContext(ioDispatcher) { platformApiClient.listMembers(accessToken, organizationId) }
            val invitations = withContext(ioDispatcher) { platformApiClient.listInvitations(accessToken, organizationId) }
            _uiState.update {
                it.copy(
                    isLoading = false,
                    members = members,
                    invitations = invitations,
                    canInvite = userMe.permissions.contains("invitations:write"),
                    canRemoveMember = userMe.permissions.contains("members:delete"),
                    canRevokeInvitation = userMe.permissions.contains("invitations:delete"),
                )
            }
        } catch (e: PlatformApiException) {
            // Only PlatformApiException is caught here; the loading flag is cleared and the old
            // lists stay visible.
            _uiState.update { it.copy(isLoading = false, errorMessage = "Impossible de charger les membres.") }
        }
    }

    /**
     * Returns null when either value is missing. Callers destructure the pair as token first,
     * organization id second.
     */
    private fun sessionOrNull(): Pair<String, String>? {
        val accessToken = platformSessionPrefs.getAccessToken() ?: return null
        val organizationId = platformSessionPrefs.getOrganizationId() ?: return null
        return accessToken to organizationId
    }

    companion object {
        /**
         * Requires exactly one @, no whitespace, and at least one dot with non-empty text on both
         * sides in the part after @.
         */
        private val EMAIL_PATTERN = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
    }
}
