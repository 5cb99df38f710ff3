package com.galriren.momoassistant.presentation.settings

/**
 * Profil affiché en tête des réglages. Vide tant que le profil actif n'est pas chargé.
 */
data class SettingsUiState(
    val agentName: String = "",
    val orgName: String = "",
    val orgCode: String = "",
    val phoneNumber: String = "",
    val isLoading: Boolean = true,
)
