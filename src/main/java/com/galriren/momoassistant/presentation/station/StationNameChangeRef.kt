package com.galriren.momoassistant.presentation.station

/**
 * [StationNameChangeRef] est un **wrapper de fonction** qui permet
 * de **mapper un callback** vers une méthode de [StationViewModel] dédiée à la gestion des **noms de station**
 */
class StationNameChangeRef(
    private val viewModel: StationViewModel
) : (String) -> Unit {

    /**
     * Délègue l'appel au [viewModel] quand une station
     * **change de nom** à travers le [stationName] lié au callback
     * @param stationName le nom de la station
     */
    override fun invoke(stationName: String) {
        // Passes the text exactly as typed, so an empty or blank name still reaches the view model
        // unchanged.
        viewModel.onNewStationNameChange(stationName)
    }
}
