package com.galriren.momoassistant.presentation.transaction

import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galriren.momoassistant.core.contact.NetworkDetector
import com.galriren.momoassistant.core.finance.SimIdentity
import com.galriren.momoassistant.core.finance.balance.BalanceEngine
import com.galriren.momoassistant.core.finance.balance.BalanceSynchronizationService
import com.galriren.momoassistant.core.finance.commission.CommissionEngine
import com.galriren.momoassistant.core.finance.reservation.FundsReservation
import com.galriren.momoassistant.core.finance.reservation.FundsReservationResult
import com.galriren.momoassistant.core.finance.reservation.FundsReservationService
import com.galriren.momoassistant.core.network.NetworkServiceState
import com.galriren.momoassistant.core.network.NetworkServiceStateProvider
import com.galriren.momoassistant.core.security.TransactionUidGenerator
import com.galriren.momoassistant.core.ussd.ReferenceGenerator
import com.galriren.momoassistant.core.ussd.UssdDebugTrace
import com.galriren.momoassistant.core.ussd.UssdProviderRegistry
import com.galriren.momoassistant.core.utils.extractMtnAvailableAmountRaw
import com.galriren.momoassistant.core.wallet.ActiveWalletContext
import com.galriren.momoassistant.data.local.dao.RecipientSuggestion
import com.galriren.momoassistant.data.local.prefs.NetworkProfilePrefs
import com.galriren.momoassistant.data.local.prefs.SilentModePrefs
import com.galriren.momoassistant.data.local.prefs.TransactionSafetyPrefs
import com.galriren.momoassistant.data.ussd.ConfirmationParserRegistry
import com.galriren.momoassistant.data.ussd.UssdResponseParserRegistry
import com.galriren.momoassistant.domain.model.AirtimePackageType
import com.galriren.momoassistant.domain.model.Contact
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.Operator
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionOrigin
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.matchedOperator
import com.galriren.momoassistant.domain.model.ussd.UssdFlow
import com.galriren.momoassistant.domain.model.ussd.UssdFlowStep
import com.galriren.momoassistant.domain.repository.ContactRepository
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.domain.usecase.ExecuteUssdTransactionResult
import com.galriren.momoassistant.domain.usecase.ExecuteUssdTransactionUseCase
import com.galriren.momoassistant.domain.usecase.GetEligibleNetworkProfilesUseCase
import com.galriren.momoassistant.domain.usecase.LearnContactFromTransactionUseCase
import com.galriren.momoassistant.domain.usecase.PlatformCommissionSyncUseCase
import com.galriren.momoassistant.domain.usecase.ReconcilePendingTransactionsUseCase
import com.galriren.momoassistant.domain.usecase.ResolveSimCarrierKeywordUseCase
import com.galriren.momoassistant.domain.usecase.TransactionValidator
import com.galriren.momoassistant.domain.usecase.sourceSimSlotFromOrdinal
import com.galriren.momoassistant.service.accessibility.UssdSessionManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TransactionFormViewModel(
    transactionType: TransactionType,
    private val ussdProviderRegistry: UssdProviderRegistry,
    private val executeUssdTransactionUseCase: ExecuteUssdTransactionUseCase,
    private val transactionRepository: TransactionRepository,
    private val contactRepository: ContactRepository,
    private val getEligibleNetworkProfilesUseCase: GetEligibleNetworkProfilesUseCase,
    private val activeWalletContext: ActiveWalletContext,
    private val networkProfilePrefs: NetworkProfilePrefs,
    private val transactionSafetyPrefs: TransactionSafetyPrefs,
    private val silentModePrefs: SilentModePrefs,
    private val ussdSessionManager: UssdSessionManager,
    private val ussdDebugTrace: UssdDebugTrace,
    private val resolveSimCarrierKeywordUseCase: ResolveSimCarrierKeywordUseCase,
    private val fundsReservationService: FundsReservationService,
    private val balanceEngine: BalanceEngine,
    internal val balanceSynchronizationService: BalanceSynchronizationService,
    private val commissionEngine: CommissionEngine,
    internal val platformCommissionSyncUseCase: PlatformCommissionSyncUseCase,
    internal val reconcilePendingTransactionsUseCase: ReconcilePendingTransactionsUseCase,
    internal val learnContactFromTransactionUseCase: LearnContactFromTransactionUseCase,
    private val ussdResponseParserRegistry: UssdResponseParserRegistry,
    private val confirmationParserRegistry: ConfirmationParserRegistry,
    private val deviceOwnerRepository: DeviceOwnerRepository,
    private val organizationRepository: OrganizationRepository,
    private val referenceGenerator: ReferenceGenerator,
    private val networkServiceStateProvider: NetworkServiceStateProvider,
    private val repeatFromTransactionId: Long? = null,
    /**
     * Montant d'amorçage optionnel : pré-remplit directement
     * [TransactionFormUiState.amount]. La saisie reste libre :
     * l'utilisatrice peut éditer le champ avant la confirmation.
     */
    private val seedAmount: Double? = null,
) : ViewModel() {

    private companion object {
        const val TAG = "TgaTransactionForm"
        /**
         * Typing pauses shorter than 250 ms restart the lookup before the history query runs.
         */
        const val SUGGESTION_DEBOUNCE_MS = 250L
        const val SUGGESTION_LIMIT = 5
        const val MIN_SUGGESTION_PREFIX_LENGTH = 2
        /**
         * Temps pendant lequel l'écran de résultat reste visible avant le
         * retour au formulaire.
         */
        const val RESULT_DISPLAY_DURATION_MS = 2_200L
        /**
         * Types transactionnels mutuellement basculables (Dépôt ↔ Retrait).
         */
        val CASH_TYPES = setOf(TransactionType.CASH_IN, TransactionType.CASH_OUT)
    }

    // At most one submission is held behind a dialog. A later hold replaces the earlier one.
    private data class PendingSubmission(
        val flow: UssdFlow,
        val transaction: Transaction,
        val profile: NetworkProfile,
    )

    private var pendingSubmission: PendingSubmission? = null
    private var suggestionsJob: Job? = null

    // The silent and debug flags are read once, when the ViewModel is created.
    private val _uiState = MutableStateFlow(
        TransactionFormUiState(
            transactionType = transactionType,
            isSilentModeEnabled = silentModePrefs.isSilentModeEnabled,
            isDebugModeEnabled = silentModePrefs.isDebugDetailsEnabled,
        ),
    )
    val uiState: StateFlow<TransactionFormUiState> = _uiState.asStateFlow()

    /** One-shot: emitted when the key is invalidated and re-enrolment is required. */
    val redirectToOnboarding = MutableStateFlow(false)

    /**
     * Étape USSD courante de l'exécution pour le bandeau de progression,
     * dérivée de l'état de la session USSD et des étapes tracées.
     * Partagée tant qu'un observateur est présent (délai d'arrêt de 5 s).
     */
    val currentProcessingStep: StateFlow<UssdProcessingStep> = combine(
        ussdSessionManager.state,
        ussdDebugTrace.steps,
    ) { sessionState, steps ->
        currentProcessingStep(sessionState, steps)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000L), initialValue = UssdProcessingStep.PREPARING)

    /**
     * Références déjà consommées par une réservation de fonds : une
     * soumission qui réutilise l'une d'elles reçoit une référence neuve.
     */
    private val consumedReservationReferences: MutableSet<String> = mutableSetOf()

    /**
     * Code organisation transmis au générateur de référence ; "TGA" par
     * défaut tant que l'organisation propriétaire n'est pas résolue.
     */
    private var activeOrgCode: String = "TGA"

    init {
        // Récupère l'organisation propriétaire pour peupler activeOrgCode,
        // puis regénère la référence avec ce code.
        viewModelScope.launch {
            // With no active owner, no organisation, or a blank code, "TGA" stays in place and no
            // second regeneration is done.
            val owner = deviceOwnerRepository.getActiveOnce()
            val code = owner?.let { organizationRepository.getById(it.organizationId)?.organizationCode }
            if (!code.isNullOrBlank()) {
                activeOrgCode = code
                regenerateReferenceIfNeeded()
            }
        }
        // Génère une référence initiale ; elle sera regénérée à chaque
        // changement de profil.
        regenerateReferenceIfNeeded()
        observeAvailableProfiles()
        if (repeatFromTransactionId != null) {
            applyRepeatSeed(repeatFromTransactionId)
        }
        // Pré-remplissage du montant : l'utilisatrice peut l'éditer avant confirmation.
        if (seedAmount != null && seedAmount > 0) {
            _uiState.update {
                it.copy(
                    amount = if (seedAmount == seedAmount.toLong().toDouble()) {
                        seedAmount.toLong().toString()
                    } else {
                        seedAmount.toString()
                    },
                )
            }
        }
    }

    // This only requests cancellation. The running submission reports its own outcome through
    // executeTransaction.
    fun cancelTransaction() {
        ussdSessionManager.requestCancellation()
    }

    /**
     * Pré-remplit l'état à partir d'une transaction passée : numéro de
     * destination, nom du contact et, si un unique profil réseau éligible
     * correspond au couple (pays, opérateur) de la source, ce profil et
     * son pays. Le montant est laissé vide — on veut un nouvel envoi, pas
     * un rejeu automatique. Si l'identifiant ne correspond à aucune
     * transaction, l'état reste inchangé.
     */
    private fun applyRepeatSeed(transactionId: Long) {
        viewModelScope.launch {
            // An unknown id leaves the state untouched.
            val source = transactionRepository.getById(transactionId) ?: return@launch
            // Only the first emission of eligible profiles is used.
            val profiles = getEligibleNetworkProfilesUseCase().first()
            // With zero or several matching profiles, the current profile and country are kept,
            // but the number and name are still copied.
            val matchedProfile = profiles.singleOrNull { profile ->
                profile.country == source.country &&
                    profile.matchedOperator() == source.operator
            }
            _uiState.update {
                it.copy(
                    country = matchedProfile?.country ?: it.country,
                    selectedProfile = matchedProfile ?: it.selectedProfile,
                    phoneNumber = source.phoneNumber,
                    contactName = source.contactName,
                    amount = "",
                )
            }
        }
    }

    private fun observeAvailableProfiles() {
        // Every emission of eligible profiles re-applies the selection. The chosen profile is kept
        // by id while it stays eligible.
        getEligibleNetworkProfilesUseCase()
            .onEach { profiles ->
                _uiState.update { state ->
                    // Conserve le profil sélectionné s'il est toujours éligible,
                    // sinon bascule sur le profil par défaut.
                    val selected = profiles.firstOrNull { it.id == state.selectedProfile?.id }
                        ?: pickDefaultProfile(profiles)
                    state.copy(
                        country = selected?.country ?: state.country,
                        selectedProfile = selected,
                        availableProfiles = profiles,
                    )
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Priorité : profil du wallet focalisé si présent dans le pool éligible,
     * sinon dernier profil réseau utilisé, sinon premier éligible.
     */
    private fun pickDefaultProfile(enabled: List<NetworkProfile>): NetworkProfile? {
        // Example: if the focused wallet's profile is not eligible but the last-used one is, the
        // last-used profile is picked.
        val focusedId = activeWalletContext.current.value?.id
        val lastUsedId = networkProfilePrefs.getLastUsedProfileId()
        return enabled.firstOrNull { it.id == focusedId }
            ?: enabled.firstOrNull { it.id == lastUsedId }
            ?: enabled.firstOrNull()
    }

    fun onEvent(event: TransactionFormUiEvent) {
        when (event) {
            is TransactionFormUiEvent.ProfileSelected -> {
                // A manual choice clears the auto-selected flag, then the reference is regenerated
                // for the new country.
                _uiState.update {
                    it.copy(
                        country = event.profile.country,
                        selectedProfile = event.profile,
                        isProfileAutoSelected = false,
                    )
                }
                regenerateReferenceIfNeeded()
            }
            is TransactionFormUiEvent.PackageTypeSelected ->
                _uiState.update { it.copy(selectedPackageType = event.packageType) }
            is TransactionFormUiEvent.PhoneNumberChanged ->
                onPhoneNumberChanged(event.value)
            is TransactionFormUiEvent.SuggestionSelected -> {
                // Cancel any lookup still running, so late suggestions cannot overwrite the chosen
                // number.
                suggestionsJob?.cancel()
                _uiState.update {
                    it.copy(
                        phoneNumber = event.suggestion.phoneNumber,
                        contactName = event.suggestion.contactName,
                        suggestions = emptyList(),
                    )
                }
            }
            is TransactionFormUiEvent.ContactSelected -> {
                // Cancel any lookup still running, so late suggestions cannot overwrite the
                // contact's number.
                suggestionsJob?.cancel()
                // Paiement marchand : le numéro du contact alimente
                // l'identifiant marchand plutôt que le champ téléphone.
                val isMerchant = TransactionFormField.MERCHANT_ID in
                    requiredFormFields(_uiState.value.transactionType)
                // For merchant payment, the contact's phone fills merchantId. The phone number,
                // contact name and transaction type are left untouched.
                if (isMerchant) {
                    _uiState.update {
                        it.copy(merchantId = event.contact.phone, suggestions = emptyList())
                    }
                } else {
                    _uiState.update {
                        it.copy(
                            phoneNumber = event.contact.phone,
                            contactName = event.contact.name,
                            suggestions = emptyList(),
                        )
                    }
                    applyPreferredTransactionType(event.contact)
                }
                // The network profile follows the contact in both branches.
                applyContactNetworkProfile(event.contact)
            }
            is TransactionFormUiEvent.AmountChanged ->
                _uiState.update { it.copy(amount = event.value) }
            is TransactionFormUiEvent.MerchantIdChanged ->
                _uiState.update { it.copy(merchantId = event.value) }
            is TransactionFormUiEvent.SwitchType -> onSwitchType(event.transactionType)
            is TransactionFormUiEvent.Submit -> submit(event.host)
            TransactionFormUiEvent.DismissError ->
                _uiState.update { it.copy(error = null) }
            is TransactionFormUiEvent.ConfirmUnusualAmount -> {
                // Clear the held submission before executing it, so a repeated confirm event finds
                // null and cannot run the same draft twice. The draft is the one built at submit
                // time, so edits made while the dialog was open are not used.
                val pending = pendingSubmission
                pendingSubmission = null
                _uiState.update { it.copy(unusualAmount = null) }
                if (pending != null) {
                    executeTransaction(event.host, pending.flow, pending.transaction, pending.profile)
                }
            }
            TransactionFormUiEvent.CancelUnusualAmount -> {
                pendingSubmission = null
                _uiState.update { it.copy(unusualAmount = null) }
            }
            is TransactionFormUiEvent.ConfirmCashOutPreAuthorized -> {
                // Same hand-off as for the unusual amount: take the held draft, clear it, then
                // execute it unchanged.
                val pending = pendingSubmission
                pendingSubmission = null
                _uiState.update { it.copy(showCashOutPreAuthDialog = false) }
                if (pending != null) {
                    executeTransaction(event.host, pending.flow, pending.transaction, pending.profile)
                }
            }
            TransactionFormUiEvent.CancelCashOutPreAuthorization -> {
                pendingSubmission = null
                _uiState.update {
                    it.copy(
                        showCashOutPreAuthDialog = false,
                        error = TransactionFormError.CashOutPreAuthorizationRequired,
                    )
                }
            }
            is TransactionFormUiEvent.CorrectNetworkAndSubmit -> {
                // Read the proposed profile before clearing the prompt, because clearing it drops
                // the only copy.
                val corrected = _uiState.value.pendingNetworkMismatch?.correctionProfile
                _uiState.update { it.copy(pendingNetworkMismatch = null) }
                if (corrected != null) {
                    _uiState.update { it.copy(country = corrected.country, selectedProfile = corrected) }
                    regenerateReferenceIfNeeded()
                }
                // skipNetworkCheck is set only from the mismatch dialog's events, so resubmitting
                // cannot raise the same prompt again.
                submit(event.host, skipNetworkCheck = true)
            }
            is TransactionFormUiEvent.ContinueWithMismatchedNetwork -> {
                _uiState.update { it.copy(pendingNetworkMismatch = null) }
                submit(event.host, skipNetworkCheck = true)
            }
            TransactionFormUiEvent.CancelNetworkMismatch ->
                _uiState.update { it.copy(pendingNetworkMismatch = null) }
        }
    }

    private fun onPhoneNumberChanged(value: String) {
        // Any edit clears the contact name. It comes back only through an exact match below.
        _uiState.update { it.copy(phoneNumber = value, contactName = "") }
        // Live detection runs on every edit, even below the suggestion prefix length.
        applyLiveNetworkDetection(value)
        // Cancelling the previous lookup also interrupts its debounce delay, so only the latest
        // text produces suggestions.
        suggestionsJob?.cancel()
        // Fewer than 2 characters clears the suggestions without querying anything.
        if (value.length < MIN_SUGGESTION_PREFIX_LENGTH) {
            _uiState.update { it.copy(suggestions = emptyList()) }
            return
        }
        suggestionsJob = viewModelScope.launch {
            // Remplit le nom d'affichage si ce numéro correspond à un
            // contact enregistré.
            val contacts = contactRepository.getAll().first()
            // An exact match skips both the debounce and the history query, and empties the list.
            contacts.firstOrNull { it.phone == value }?.let { known ->
                _uiState.update { it.copy(contactName = known.name, suggestions = emptyList()) }
                return@launch
            }
            // Anti-flicker : laisse l'utilisatrice terminer de taper avant
            // d'interroger la base de transactions.
            delay(SUGGESTION_DEBOUNCE_MS)
            val suggestions = buildRankedSuggestions(value, contacts)
            _uiState.update { it.copy(suggestions = suggestions) }
        }
    }

    /**
     * Construit les suggestions d'autocomplétion : contacts locaux (filtrés
     * par pays et opérateur lorsqu'un profil est sélectionné) fusionnés avec
     * les destinataires inférés depuis les transactions passées, sans
     * doublon de numéro.
     */
    private suspend fun buildRankedSuggestions(
        prefix: String,
        allContacts: List<Contact>,
    ): List<RecipientSuggestion> {
        // The profile is read after the debounce, so a profile change made while typing affects
        // the result.
        val profile = _uiState.value.selectedProfile
        // The label is matched to an Operator by enum name, ignoring case. An unmatched label
        // drops the operator filter and keeps the country filter.
        val profileOperator: Operator? = profile?.operatorLabel
            ?.let { label -> Operator.entries.firstOrNull { it.name.equals(label, ignoreCase = true) } }
        val contactSuggestions = allContacts
            .asSequence()
            .filter { it.phone.startsWith(prefix) }
            .filter {
                // With no selected profile, every contact matching the prefix is kept.
                profile == null ||
                    (it.country == profile.country &&
                        (profileOperator == null || it.operator == profileOperator))
            }
            .sortedWith(
                compareByDescending<Contact> { contact -> contact.transactionCount }
                    .thenByDescending { contact -> contact.lastTransactionAt ?: 0L },
            )
            .map { contact ->
                RecipientSuggestion(
                    phoneNumber = contact.phone,
                    contactName = contact.name,
                    useCount = contact.transactionCount,
                    lastUsedAt = contact.lastTransactionAt ?: 0L,
                )
            }
            .toList()
        // Contacts come first and distinctBy keeps the first entry for each number, so a contact's
        // name wins over a historical entry. For example, 4 contacts and 3 history rows sharing
        // one number give 6 distinct entries, cut to 5: the 4 contacts and 1 history row.
        val historicalSuggestions = transactionRepository.suggestRecipients(
            prefix = prefix,
            limit = SUGGESTION_LIMIT,
        )
        return (contactSuggestions + historicalSuggestions)
            .distinctBy { it.phoneNumber }
            .take(SUGGESTION_LIMIT)
    }

    private fun onSwitchType(newType: TransactionType) {
        val current = _uiState.value.transactionType
        // Type switching is refused while a submission runs. This also guards the asynchronous
        // call from applyPreferredTransactionType.
        if (_uiState.value.isSubmitting) return
        // Seuls les types Dépôt/Retrait se basculent mutuellement ;
        // les autres types ne basculent sur aucun de ces types.
        if (newType !in CASH_TYPES || current !in CASH_TYPES || newType == current) return
        // Clearing the error avoids showing a message that belonged to the previous type.
        _uiState.update { it.copy(transactionType = newType, error = null) }
        regenerateReferenceIfNeeded()
    }

    /**
     * Régénère la référence d'audit à partir du pays courant et du code
     * organisation actif. Ne fait rien si le type de transaction n'utilise
     * pas de référence.
     *
     * La génération est asynchrone — le résultat est écrit dans `_uiState`.
     */
    private fun regenerateReferenceIfNeeded() {
        // The type and country are taken before launching. activeOrgCode is read inside the
        // coroutine, when the generation actually runs.
        val snapshot = _uiState.value
        // Types without a reference field keep whatever reference the state already holds.
        if (TransactionFormField.REFERENCE !in requiredFormFields(snapshot.transactionType)) return
        val country = snapshot.country
        viewModelScope.launch {
            val ref = referenceGenerator.generate(
                origin = TransactionOrigin.MANUAL,
                organizationCode = activeOrgCode,
                country = country,
            )
            _uiState.update { it.copy(reference = ref) }
        }
    }

    /**
     * Auto-corrige le pays + profil sélectionnés à partir du numéro
     * saisi, pour les types Dépôt/Retrait.
     *
     * No-op quand :
     * - le numéro n'a pas 10 chiffres ;
     * - aucun ou plusieurs profils existent pour le pays détecté ;
     * - le pays détecté = pays du profil déjà sélectionné.
     */
    private fun autoCorrectCountryFromPhoneNumber() {
        val snapshot = _uiState.value
        if (snapshot.transactionType !in CASH_TYPES) return
        // Only a 10-digit number is considered, counting digits only: "01 23 45 67 89" maps to
        // BENIN, and any other 10-digit number maps to GHANA.
        val detectedCountry = detectCountryFromPhoneNumber(snapshot.phoneNumber) ?: return
        if (detectedCountry == snapshot.selectedProfile?.country) return
        // Zero or several eligible profiles for that country leave the selection unchanged.
        val matchingProfile = snapshot.availableProfiles
            .filter { it.country == detectedCountry }
            .singleOrNull() ?: return
        _uiState.update {
            it.copy(
                country = matchingProfile.country,
                selectedProfile = matchingProfile,
                isProfileAutoSelected = true,
            )
        }
        regenerateReferenceIfNeeded()
    }

    private fun detectCountryFromPhoneNumber(phoneNumber: String): Country? {
        val digits = phoneNumber.filter(Char::isDigit)
        if (digits.length != 10) return null
        return when {
            digits.startsWith("01") -> Country.BENIN
            else -> Country.GHANA
        }
    }

    /**
     * Sélectionne automatiquement le profil éligible qui correspond au pays
     * et à l'opérateur détectés sur [contact], lorsqu'un profil unique correspond.
     * Aucun effet si aucune correspondance non ambiguë n'existe.
     */
    private fun applyContactNetworkProfile(contact: Contact) {
        // A contact lacking either a country or an operator changes nothing.
        val country = contact.country ?: return
        val operator = contact.operator ?: return
        val matching = _uiState.value.availableProfiles
            .filter { it.country == country && it.matchedOperator() == operator }
            .singleOrNull() ?: return
        _uiState.update {
            it.copy(
                country = matching.country,
                selectedProfile = matching,
                isProfileAutoSelected = true,
            )
        }
        regenerateReferenceIfNeeded()
    }

    /**
     * Détection de l'opérateur en temps réel à la saisie du numéro.
     * Met automatiquement à jour le pays et le profil sélectionnés lorsque
     * le préfixe identifie un seul profil non ambigu parmi les
     * [TransactionFormUiState.availableProfiles] éligibles.
     */
    private fun applyLiveNetworkDetection(phoneNumber: String) {
        val snapshot = _uiState.value
        // This runs only for types that collect a phone number, and needs both a detected country
        // and a detected operator.
        if (TransactionFormField.PHONE_NUMBER !in requiredFormFields(snapshot.transactionType)) return
        val result = NetworkDetector.detect(phoneNumber)
        val detectedCountry = result.country ?: return
        val detectedOperator = result.operator ?: return
        // Profil déjà correct : éviter la régénération inutile.
        if (snapshot.selectedProfile?.country == detectedCountry &&
            snapshot.selectedProfile?.matchedOperator() == detectedOperator
        ) return
        // Auto-selection happens only when exactly one eligible profile matches. Ambiguity leaves
        // the user's choice alone.
        val targetProfile = snapshot.availableProfiles
            .filter { it.country == detectedCountry && it.matchedOperator() == detectedOperator }
            .singleOrNull() ?: return
        _uiState.update {
            it.copy(
                country = targetProfile.country,
                selectedProfile = targetProfile,
                isProfileAutoSelected = true,
            )
        }
        regenerateReferenceIfNeeded()
    }

    /**
     * Bascule Dépôt ↔ Retrait vers le type le plus fréquent pour [contact],
     * si ce type est lui-même Dépôt ou Retrait.
     */
    private fun applyPreferredTransactionType(contact: Contact) {
        // The current type is checked before the lookup. onSwitchType checks the state again when
        // the result arrives.
        val current = _uiState.value.transactionType
        if (current !in CASH_TYPES) return
        viewModelScope.launch {
            val preferred = transactionRepository.getMostFrequentTypeForPhone(contact.phone) ?: return@launch
            if (preferred in CASH_TYPES) onSwitchType(preferred)
        }
    }

    /**
     * Vérifie si l'opérateur détecté pour le numéro diffère de l'opérateur du
     * profil réseau sélectionné, pour les types de transaction basés sur
     * le numéro de téléphone.
     *
     * Retourne un [NetworkMismatchPrompt] (avec le profil de remplacement
     * unique, s'il existe) lorsque le décalage est avéré ; `null` dans tous
     * les autres cas.
     */
    private fun checkNetworkMismatch(
        profile: NetworkProfile,
        snapshot: TransactionFormUiState,
    ): NetworkMismatchPrompt? {
        // A prompt needs an operator both detected from the number and derived from the profile.
        // If either is missing, there is no mismatch.
        if (TransactionFormField.PHONE_NUMBER !in requiredFormFields(snapshot.transactionType)) return null
        val detectedOperator = NetworkDetector.detect(snapshot.phoneNumber).operator ?: return null
        val profileOperator = profile.matchedOperator() ?: return null
        if (detectedOperator == profileOperator) return null
        // A replacement is proposed only within the current profile's country and only when it is
        // unique. Otherwise the prompt still shows, with a null correction.
        val correctionProfile = snapshot.availableProfiles
            .filter { it.country == profile.country && it.matchedOperator() == detectedOperator }
            .singleOrNull()
        return NetworkMismatchPrompt(
            detectedOperator = detectedOperator,
            currentProfile = profile,
            correctionProfile = correctionProfile,
        )
    }

    private fun submit(host: FragmentActivity, skipNetworkCheck: Boolean = false) {
        // La correction de pays doit s'exécuter avant la lecture du
        // snapshot — sinon il rate la sélection automatique du bon profil.
        autoCorrectCountryFromPhoneNumber()
        val snapshot = _uiState.value
        // Without a selected profile the submission stops silently, with no error set.
        val profile = snapshot.selectedProfile ?: return

        val fields = requiredFormFields(snapshot.transactionType)

        if (!skipNetworkCheck) {
            val mismatch = checkNetworkMismatch(profile, snapshot)
            if (mismatch != null) {
                _uiState.update { it.copy(pendingNetworkMismatch = mismatch) }
                return
            }
        }

        // Validation amount (skip si le type ne collecte pas de montant).
        val parsedAmount: Double = if (TransactionFormField.AMOUNT in fields) {
            val amount = snapshot.amount.toDoubleOrNull()
            if (amount == null) {
                _uiState.update { it.copy(error = TransactionFormError.InvalidAmount) }
                return
            }
            amount
        } else {
            0.0
        }

        // Forfaits Celtis : seuls certains montants sont acceptés selon le
        // type de forfait choisi.
        if (snapshot.transactionType == TransactionType.AIRTIME_TRANSFER && profile.matchedOperator() == Operator.CELTIS) {
            val packageType = snapshot.selectedPackageType
            if (packageType == null) return
            val allowedAmounts = when (packageType) {
                AirtimePackageType.VOICE_ONLY -> setOf(100.0, 150.0, 200.0, 500.0, 1000.0, 1500.0, 2000.0, 2500.0, 5000.0, 10000.0)
                AirtimePackageType.VOICE_AND_DATA -> setOf(150.0, 300.0, 500.0, 900.0, 1300.0, 2500.0, 5000.0)
                AirtimePackageType.CREDIT_ONLY, AirtimePackageType.DATA_ONLY -> null
            }
            if (allowedAmounts != null && parsedAmount !in allowedAmounts) {
                _uiState.update { it.copy(error = TransactionFormError.InvalidAmountForPackageType(packageType)) }
                return
            }
        }

        // The phone number is validated against the selected profile's country, not the country
        // detected from the number.
        if (TransactionFormField.PHONE_NUMBER in fields &&
            !TransactionValidator.isPhoneNumberValid(snapshot.phoneNumber, profile.country)
        ) {
            _uiState.update { it.copy(error = TransactionFormError.InvalidPhoneNumber(snapshot.phoneNumber)) }
            return
        }

        // A new uid is generated on every submit, including one that ends up held behind a dialog.
        val transactionUid = TransactionUidGenerator.generate()

        // Le pays enregistré est celui du profil sélectionné.
        val draftTransaction = Transaction(
            phoneNumber = snapshot.phoneNumber,
            contactName = snapshot.contactName,
            country = profile.country,
            operator = Operator.MTN,
            transactionType = snapshot.transactionType,
            airtimePackageType = snapshot.selectedPackageType,
            amount = parsedAmount,
            reference = snapshot.reference,
            ussdCode = ussdProviderRegistry.getCatalog(profile).provider.baseCode,
            origin = TransactionOrigin.USSD_ENGINE,
            networkProfileId = profile.id,
            transactionUid = transactionUid,
        )

        val flow = ussdProviderRegistry.getCatalog(profile).getFlow(draftTransaction)
        if (flow == null) {
            _uiState.update {
                it.copy(
                    error = TransactionFormError.NoFlowAvailable(
                        snapshot.transactionType,
                        profile.country,
                    ),
                )
            }
            return
        }

        // Retrait Ghana : demande d'abord à l'utilisatrice de confirmer la
        // pré-autorisation avant d'exécuter la transaction.
        if (requiresGhanaCashOutPreAuthorization(snapshot.transactionType, profile.country)) {
            pendingSubmission = PendingSubmission(flow, draftTransaction, profile)
            _uiState.update { it.copy(showCashOutPreAuthDialog = true) }
            return
        }

        val threshold = transactionSafetyPrefs.getThreshold(profile, snapshot.transactionType)
        // A null threshold disables the prompt. The comparison is strict: with a threshold of
        // 1000, an amount of 1000 runs at once and 1000.01 asks for confirmation.
        if (threshold != null && parsedAmount > threshold) {
            pendingSubmission = PendingSubmission(flow, draftTransaction, profile)
            _uiState.update { it.copy(unusualAmount = parsedAmount) }
            return
        }

        executeTransaction(host, flow, draftTransaction, profile)
    }

    private fun executeTransaction(
        host: FragmentActivity,
        flow: UssdFlow,
        transactionTemplate: Transaction,
        profile: NetworkProfile,
    ) {
        viewModelScope.launch {
            // isSubmitting is raised inside the coroutine. Every early return below must lower it
            // again, or the form stays locked.
            _uiState.update { it.copy(isSubmitting = true, error = null) }

            // Résout le carrierKeyword + slot SIM du téléphone et construit une
            // variante du flow portant le slot résolu.
            val (resolvedFlow, simResolution) = resolveSimCarrierKeyword(flow, profile)

            // Préflight état réseau sur la SIM résolue, avant toute réservation
            // de fonds ou canal USSD. Fail-open : l'état UNKNOWN laisse passer
            // la transaction.
            val simIdentity = SimIdentity.of(simResolution.slotIndex, simResolution.subscriptionId)
            // A null subscriptionId, as when the flow has no SelectSim step, is treated as
            // UNKNOWN.
            val networkState = simResolution.subscriptionId
                ?.let { subId -> networkServiceStateProvider.getServiceState(subId) }
                ?: NetworkServiceState.UNKNOWN
            if (networkState == NetworkServiceState.UNKNOWN) {
                Log.w(TAG, "Network preflight : état UNKNOWN pour subscriptionId=${simResolution.subscriptionId} — fail-open, transaction poursuivie")
            }
            val preflightError = networkPreflightError(networkState)
            if (preflightError != null) {
                Log.w(TAG, "Network preflight : transaction bloquée, état=$networkState subscriptionId=${simResolution.subscriptionId}")
                _uiState.update { it.copy(isSubmitting = false, error = preflightError) }
                return@launch
            }

            // Régénère la référence si elle a déjà été consommée par une
            // réservation précédente.
            if (shouldRegenerateReference(
                    transactionTemplate.reference,
                    consumedReservationReferences,
                )
            ) {
                val fresh = referenceGenerator.generate(
                    origin = transactionTemplate.origin,
                    organizationCode = activeOrgCode,
                    country = transactionTemplate.country,
                )
                transactionTemplate.copy(reference = fresh)
            } else {
                transactionTemplate
            }.let { refreshedTemplate ->
                // Réserve les fonds pour les types qui l'exigent ; la référence
                // sert de transactionRef de la réservation.
                val reservation: FundsReservation? = if (requiresFundsReservation(refreshedTemplate.transactionType)) {
                    // The reference doubles as the reservation's transactionRef, so it must
                    // already be final, including any regeneration above.
                    val result = fundsReservationService.canReserve(
                        simId = simIdentity,
                        amount = refreshedTemplate.amount,
                        reference = refreshedTemplate.reference,
                    )
                    // Marque la référence comme consommée selon l'issue de la
                    // réservation, pour qu'un nouvel envoi reçoive une référence neuve.
                    val consumedRef = referenceToMarkConsumed(refreshedTemplate.reference, result)
                    // Only the reference returned by referenceToMarkConsumed enters the set. A
                    // null return leaves the reference usable for the next attempt.
                    if (consumedRef != null) consumedReservationReferences.add(consumedRef)
                    when (result) {
                        is FundsReservationResult.Reserved -> result.reservation
                        is FundsReservationResult.InsufficientFunds -> {
                            _uiState.update {
                                it.copy(
                                    isSubmitting = false,
                                    error = TransactionFormError.InsufficientFunds(result.available, result.requested),
                                )
                            }
                            return@launch
                        }
                        FundsReservationResult.BalanceUnknown -> {
                            _uiState.update {
                                it.copy(
                                    isSubmitting = false,
                                    error = TransactionFormError.BalanceUnknown,
                                )
                            }
                            return@launch
                        }
                        FundsReservationResult.ReservationConflict -> {
                            _uiState.update {
                                it.copy(
                                    isSubmitting = false,
                                    error = TransactionFormError.ReservationConflict,
                                )
                            }
                            return@launch
                        }
                    }
                } else {
                    null
                }

                // Les parseurs de réponse et de confirmation sont résolus par profil.
                val responseParser = ussdResponseParserRegistry.resolve(profile)
                val confirmationParser = confirmationParserRegistry.resolve(profile)
                // The source slot comes from the resolved SIM, not from the flow built at submit
                // time.
                val refreshedDraft = refreshedTemplate.copy(
                    sourceSimSlot = sourceSimSlotFromOrdinal(simResolution.slotIndex),
                )
                val result = executeUssdTransactionUseCase(
                    host = host,
                    flow = resolvedFlow,
                    draftTransaction = refreshedDraft,
                    responseParser = responseParser,
                    confirmationParser = confirmationParser,
                )

                // Dénoue la réservation selon l'issue ; attache l'ID de
                // transaction quand l'exécution s'est terminée.
                reservation?.let { res ->
                    when (result) {
                        is ExecuteUssdTransactionResult.Completed -> {
                            fundsReservationService.attachTransaction(
                                reference = res.reference,
                                transactionId = result.transaction.id,
                            )
                            when (result.transaction.status) {
                                TransactionStatus.SUCCESS -> fundsReservationService.commit(res.reference)
                                TransactionStatus.FAILED,
                                TransactionStatus.CANCELLED -> fundsReservationService.release(res.reference)
                                // La réservation reste en place tant que la transaction est en attente.
                                TransactionStatus.PENDING -> Unit
                            }
                        }
                        else -> fundsReservationService.release(res.reference)
                    }
                }

                val transactionCompleted = result is ExecuteUssdTransactionResult.Completed
                if (transactionCompleted) {
                    // Balance synchronisation runs in its own coroutine so it does not delay the
                    // result display.
                    viewModelScope.launch { triggerTransactionCompletedBalanceSync() }
                }

                // Enregistre une observation de solde manuelle pour les résultats non-vérification.
                // COMMISSION_CHECK est géré ci-dessous via CommissionEngine.recordManualCheck.
                if (transactionCompleted) {
                    // The cast cannot fail because transactionCompleted was checked first.
                    val completed = result as ExecuteUssdTransactionResult.Completed
                    if (completed.transaction.transactionType != TransactionType.COMMISSION_CHECK &&
                        (completed.transaction.status == TransactionStatus.SUCCESS ||
                            completed.transaction.status == TransactionStatus.FAILED)
                    ) {
                        // The balance is parsed from SUCCESS and FAILED messages alike. A missing
                        // message or a null parseBalance result records nothing.
                        completed.transaction.resultMessage?.let { msg ->
                            responseParser.parseBalance(msg)?.let { parsed ->
                                balanceEngine.recordManualCheck(
                                    balance = parsed.balance,
                                    simId = simIdentity,
                                    subscriptionId = simResolution.subscriptionId,
                                    atMillis = completed.transaction.createdAt,
                                )
                            }
                        }
                    }
                }

                // Enregistre le montant de commission disponible lu dans la
                // réponse d'une vérification de commission réussie.
                if (transactionCompleted) {
                    val completed = result as ExecuteUssdTransactionResult.Completed
                    if (completed.transaction.transactionType == TransactionType.COMMISSION_CHECK &&
                        completed.transaction.status == TransactionStatus.SUCCESS
                    ) {
                        // The amount is extracted using the profile country's currency code. A
                        // null result records nothing and starts no platform sync.
                        completed.transaction.resultMessage?.let { msg ->
                            val commissionAmount = msg.extractMtnAvailableAmountRaw(
                                currencyCode = profile.country.currencyCode,
                                keyword = "available commission balance",
                            )
                            if (commissionAmount != null) {
                                val snapshot = commissionEngine.recordManualCheck(
                                    commission = commissionAmount,
                                    simId = simIdentity,
                                    subscriptionId = simResolution.subscriptionId,
                                    atMillis = completed.transaction.createdAt,
                                )
                                // The platform sync is launched separately, so its duration does
                                // not hold the form in the submitting state.
                                viewModelScope.launch { syncPlatformCommission(snapshot) }
                            }
                        }
                    }
                }

                when (result) {
                    is ExecuteUssdTransactionResult.Completed -> {
                        // Mémorise le dernier profil utilisé et focalise le wallet
                        // correspondant.
                        networkProfilePrefs.setLastUsedProfileId(profile.id)
                        // Only Completed results update the last-used profile and the focused
                        // wallet.
                        activeWalletContext.setFocused(profile.id)
                        if (result.transaction.status == TransactionStatus.SUCCESS) {
                            // Contacts are learned only from successful transactions.
                            viewModelScope.launch { learnContactFromCompletedTransaction(result) }
                        }
                        // L'issue SUCCESS/FAILURE reste affichée pendant
                        // RESULT_DISPLAY_DURATION_MS avant de marquer le résultat prêt.
                        when (result.transaction.status) {
                            TransactionStatus.SUCCESS ->
                                _uiState.update { it.copy(resultOutcome = TransactionResultOutcome.SUCCESS) }
                            TransactionStatus.FAILED ->
                                _uiState.update { it.copy(resultOutcome = TransactionResultOutcome.FAILURE) }
                            TransactionStatus.CANCELLED,
                            TransactionStatus.PENDING -> Unit
                        }
                        if (result.transaction.status == TransactionStatus.SUCCESS ||
                            result.transaction.status == TransactionStatus.FAILED
                        ) {
                            // The delay runs while isSubmitting is still true, so the outcome
                            // screen stays up for 2.2 s before the form returns.
                            delay(RESULT_DISPLAY_DURATION_MS)
                        }
                        // Every Completed result ends here, and CANCELLED and PENDING arrive
                        // without any delay. resultOutcome is cleared in the same update that sets
                        // isResultReady.
                        _uiState.update {
                            it.copy(
                                isSubmitting = false,
                                isResultReady = true,
                                resultOutcome = null,
                            )
                        }
                        if (result.transaction.status == TransactionStatus.PENDING) {
                            // Reconciliation of a pending transaction starts only after the form
                            // has been released.
                            viewModelScope.launch { reconcileCompletedTransaction(result) }
                        }
                    }
                    is ExecuteUssdTransactionResult.PinUnavailable ->
                        _uiState.update {
                            it.copy(
                                isSubmitting = false,
                                error = TransactionFormError.PinUnavailable(result.reason),
                            )
                        }
                    ExecuteUssdTransactionResult.AccessibilityServiceNotActive ->
                        _uiState.update {
                            it.copy(
                                isSubmitting = false,
                                error = TransactionFormError.AccessibilityInactive,
                            )
                        }
                    is ExecuteUssdTransactionResult.WrongPinLength ->
                        _uiState.update {
                            it.copy(
                                isSubmitting = false,
                                error = TransactionFormError.WrongPinLength(it.country, result.storedLength, result.expectedLength),
                            )
                        }
                    ExecuteUssdTransactionResult.AnotherTransactionInProgress ->
                        _uiState.update {
                            it.copy(
                                isSubmitting = false,
                                error = TransactionFormError.AnotherTransactionInProgress,
                            )
                        }
                    // Clé invalidée : pas d'erreur affichée, seulement la
                    // redirection vers l'onboarding pour un nouvel enrôlement.
                    ExecuteUssdTransactionResult.KeyInvalidated -> {
                        // Only the submitting flag is lowered here. No error is set, so the
                        // redirect flag is the sole signal.
                        _uiState.update { it.copy(isSubmitting = false) }
                        redirectToOnboarding.value = true
                    }
                }
            }
        }
    }

    /**
     * Résout le mot-clé opérateur et le slot SIM à partir du profil, puis
     * réécrit toute étape SelectSim du flow avec le résultat résolu.
     * Renvoie le [ResolveSimCarrierKeywordUseCase.Result] résolu pour que le
     * slot SIM et l'identité SIM transitent jusqu'au moteur d'exécution et
     * à la réservation de fonds.
     */
    private suspend fun resolveSimCarrierKeyword(
        flow: UssdFlow,
        profile: NetworkProfile,
    ): Pair<UssdFlow, ResolveSimCarrierKeywordUseCase.Result> {
        // A flow without a SelectSim step runs unchanged. Its resolution has an empty keyword and
        // null slot and subscription, so the SIM identity and the source slot are built from
        // nulls.
        val simStep = flow.steps.filterIsInstance<UssdFlowStep.SelectSim>().firstOrNull()
            ?: return flow to ResolveSimCarrierKeywordUseCase.Result("", null, null)
        val resolution = resolveSimCarrierKeywordUseCase(profile, simStep.carrierKeyword)
        // When the resolution matches the step already in the flow, the original flow object is
        // returned as is.
        if (resolution.carrierKeyword == simStep.carrierKeyword &&
            resolution.slotIndex == simStep.simSlotIndex
        ) return flow to resolution
        // Every SelectSim step is rewritten with the same resolution, not only the first one
        // found.
        val rebuilt = flow.steps.map { step ->
            if (step is UssdFlowStep.SelectSim) {
                step.copy(
                    carrierKeyword = resolution.carrierKeyword,
                    simSlotIndex = resolution.slotIndex,
                )
            } else {
                step
            }
        }
        return flow.copy(steps = rebuilt) to resolution
    }
}

/**
 * States from which dialing is very likely to fail.
 */
private val NETWORK_PREFLIGHT_BLOCKING_STATES = setOf(
    NetworkServiceState.OUT_OF_SERVICE,
    NetworkServiceState.EMERGENCY_ONLY,
    NetworkServiceState.POWER_OFF
)

/**
 * Transaction types that do not need to hold a spending reservation before dialing.
 * Balance and commission checks are read-only.
 */
private val RESERVATION_EXEMPT_TYPES = setOf(
    TransactionType.BALANCE_CHECK,
    TransactionType.COMMISSION_CHECK,
    TransactionType.CASH_OUT
)

/**
 * Whether a fresh reference must be generated instead of reusing [templateReference]:
 * the template is blank or already reserved.
 */
internal fun shouldRegenerateReference(
    templateReference: String,
    alreadyReservedReferences: Set<String>
): Boolean =
    templateReference.isBlank() || templateReference in alreadyReservedReferences

/**
 * Maps a reservation attempt's outcome to the reference that earns a slot in the
 * already-reserved set, or null when the claim should be discarded.
 *
 * [FundsReservationResult.Reserved] and [FundsReservationResult.ReservationConflict]
 * consume the reference; [FundsReservationResult.InsufficientFunds] and
 * [FundsReservationResult.BalanceUnknown] do not.
 */
internal fun referenceToMarkConsumed(
    reference: String,
    reservationResult: FundsReservationResult
): String? = when (reservationResult) {
    is FundsReservationResult.Reserved,
    FundsReservationResult.ReservationConflict -> reference
    is FundsReservationResult.InsufficientFunds,
    FundsReservationResult.BalanceUnknown -> null
}

/**
 * Returns a network-unavailable error when [state] blocks dialing, or null otherwise.
 */
internal fun networkPreflightError(state: NetworkServiceState): TransactionFormError.NetworkUnavailable? =
    if (state in NETWORK_PREFLIGHT_BLOCKING_STATES) TransactionFormError.NetworkUnavailable(state) else null

/**
 * Reservation is the default. Every TransactionType outside RESERVATION_EXEMPT_TYPES needs it,
 * including types added to the enum later, unless they are also added to that set. This check is
 * the only place that consults the set, so editing the set changes which types hold funds before
 * dialing.
 */
internal fun requiresFundsReservation(transactionType: TransactionType): Boolean =
    transactionType !in RESERVATION_EXEMPT_TYPES

/**
 * Only cash-outs in Ghana need pre-authorization.
 */
internal fun requiresGhanaCashOutPreAuthorization(
    transactionType: TransactionType,
    country: Country
): Boolean =
    transactionType == TransactionType.CASH_OUT && country == Country.GHANA
