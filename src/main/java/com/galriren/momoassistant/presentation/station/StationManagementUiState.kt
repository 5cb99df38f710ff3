/*
 * Bundles the station management screen's data and status flags into one immutable value.
 */
package com.galriren.momoassistant.presentation.station

import com.galriren.momoassistant.domain.model.Organization
import com.galriren.momoassistant.domain.model.Station

/**
 * The defaults describe a fresh screen with no data, an empty draft name and no error, but with
 * isLoading already true.
 */
data class StationManagementUiState(
    val organization: Organization? = null,
    val stations: List<Station> = emptyList(),
    val activeStationId: Long? = null,
    val newStationName: String = "",
    val isCreating: Boolean = false,
    val errorMessage: String? = null,
    val isLoading: Boolean = true,
)
