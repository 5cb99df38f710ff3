package com.galriren.momoassistant.presentation.station

/**
 * [CreateStationRef] est un **wrapper de fonction** qui permet de
 * **mapper un callback** vers la méthode [StationViewModel.onCreateStation] de [StationViewModel]
 */
class CreateStationRef(
    private val viewModel: StationViewModel
) : () -> Unit {

    /**
     * Délègue l'appel au [viewModel] quand une station
     * est **créée**
     */
    override fun invoke() =
        viewModel.onCreateStation()
}
