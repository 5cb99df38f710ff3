/*
 * Selection callback that, when invoked, asks the view model to make this station active by its
 * id.
 */
package com.galriren.momoassistant.presentation.station

import com.galriren.momoassistant.domain.model.Station

internal class StationSelectAction(
    private val viewModel: StationViewModel,
    private val station: Station,
) : () -> Unit {
    override fun invoke() = viewModel.onSelectActiveStation(station.id)
}
