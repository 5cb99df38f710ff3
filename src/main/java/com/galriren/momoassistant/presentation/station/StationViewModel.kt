package com.galriren.momoassistant.presentation.station

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galriren.momoassistant.domain.model.Organization
import com.galriren.momoassistant.domain.model.Station
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.StationRepository
import com.galriren.momoassistant.domain.repository.UserRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

/**
 * Ecran de gestion des stations d'une organisation.
 * Affiche la liste des stations, permet d'en creer une nouvelle et de choisir la station active.
 *
 * La station active est stockee dans User.stationId pour l'utilisateur proprietaire actif.
 */
data class StationManagementUiState(
    /** Organisation active de l'appareil. */
    val organization: Organization? = null,
    /** Stations existantes de cette organisation. */
    val stations: List<Station> = emptyList(),
    /** Id de la station actuellement active pour l'utilisateur proprietaire. */
    val activeStationId: Long? = null,
    /** Champ "nom de la nouvelle station" en cours de saisie. */
    val newStationName: String = "",
    /** Indicateur de chargement pendant la creation. */
    val isLoading: Boolean = false,
    /** Message d'erreur eventuel. */
    val errorMessage: String? = null,
    /** Indicateur global de chargement (initial). */
    val isGlobalLoading: Boolean = true,
)

class StationViewModel(
    private val stationRepository: StationRepository,
    private val organizationRepository: OrganizationRepository,
    private val deviceOwnerRepository: DeviceOwnerRepository,
    private val userRepository: UserRepository,
) : ViewModel() {

    private val _organization = MutableStateFlow<Organization?>(null)
    private val _activeStationId = MutableStateFlow<Long?>(null)
    private val _newStationName = MutableStateFlow("")
    private val _isCreating = MutableStateFlow(false)
    private val _errorMessage = MutableStateFlow<String?>(null)
    /**
     * Read through .value inside combine rather than as a source, so a change alone emits nothing;
     * it shows up on the next emission of another source.
     */
    private val _isLoading = MutableStateFlow(true)

    /** Proprietaire actif de l'appareil. */
    private val _currentOwnerFlow = deviceOwnerRepository.getActive()

    /** Flux reactif des stations de l'organisation active. */
    private val _stationsFlow: Flow<List<Station>> = _currentOwnerFlow.transformLatest { owner ->
        emitAll(
            if (owner == null) flowOf(emptyList())
            else stationRepository.observeStationsForOrganization(owner.organizationId) ?: flowOf(emptyList())
        )
    }

    /** UI state combine (donnees + saisie + chargement). */
    val uiState: StateFlow<StationManagementUiState> = combine(
        _organization,
        _stationsFlow,
        _activeStationId,
        _newStationName,
        _isCreating,
    ) { organization, stations, activeStationId, newStationName, isCreating ->
        StationManagementUiState(
            organization = organization,
            stations = stations,
            activeStationId = activeStationId,
            newStationName = newStationName,
            isLoading = isCreating,
            errorMessage = _errorMessage.value,
            isGlobalLoading = _isLoading.value && organization == null,
        )
    }.combine(_errorMessage) { state, errorMessage ->
        state.copy(errorMessage = errorMessage)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = StationManagementUiState(isGlobalLoading = true),
    )

    init {
        // Runs for every owner emission; a null owner leaves the previous organization and active
        // station in place and only ends the initial loading.
        viewModelScope.launch {
            // Charger l'organisation active et la station active de l'utilisateur
            _currentOwnerFlow.collect { owner ->
                if (owner == null) {
                    _isLoading.value = false
                    return@collect
                }
                val org = organizationRepository.getById(owner.organizationId)
                _organization.value = org

                // Station active = stationId du User proprietaire actif
                val userId = owner.userId
                // Without a userId the active station keeps its previous value.
                if (userId != null) {
                    val user = userRepository.getById(userId)
                    _activeStationId.value = user?.stationId
                }
                _isLoading.value = false
            }
        }
    }

    fun onNewStationNameChange(name: String) {
        _newStationName.value = name
        // Typing clears any previous error.
        _errorMessage.value = null
    }

    fun onCreateStation() {
        // Trimmed first, so "  A " is stored as "A" and a whitespace-only name is rejected.
        val name = _newStationName.value.trim()
        if (name.isBlank()) {
            _errorMessage.value = "Le nom de la station ne peut pas être vide."
            return
        }

        // uiState is only refreshed while collected; with no subscriber for over 5 s it keeps its
        // last value, initially with a null organization, so creation is refused until the
        // organization is observed again.
        val currentState = uiState.value
        val organization = currentState.organization
        if (organization == null) {
            _errorMessage.value = "Aucune organisation active sélectionnée."
            return
        }

        viewModelScope.launch {
            _isCreating.value = true
            try {
                val station = Station(
                    organizationId = organization.id,
                    name = name,
                )
                stationRepository.insert(station)
                // Cleared only after a successful insert, so a failed name stays in the field for
                // a retry.
                _newStationName.value = ""
                _errorMessage.value = null
            } catch (e: Exception) {
                // The exception message is shown as is; the fallback is used only when it is null.
                _errorMessage.value = e.message ?: "Erreur lors de la création de la station."
            } finally {
                _isCreating.value = false
            }
        }
    }

    /** Selectionne une station comme station active pour l'utilisateur proprietaire. */
    fun onSelectActiveStation(stationId: Long) {
        viewModelScope.launch {
            // Any missing owner, userId or user ends the selection silently, with no error shown.
            val owner = deviceOwnerRepository.getActiveOnce() ?: return@launch
            val userId = owner.userId ?: return@launch
            val user = userRepository.getById(userId) ?: return@launch
            userRepository.update(user.copy(stationId = stationId))
            // Set locally because the init collector only reloads the user when the owner flow
            // emits again.
            _activeStationId.value = stationId
        }
    }
}
