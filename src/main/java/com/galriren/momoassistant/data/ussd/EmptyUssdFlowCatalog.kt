package com.galriren.momoassistant.data.ussd

import com.galriren.momoassistant.core.ussd.UssdFlowCatalog
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.ussd.UssdFlow
import com.galriren.momoassistant.domain.model.ussd.UssdProvider

/**
 * Catalogue placeholder : déclare le `provider` mais ne mappe aucun flux.
 * Permet d'enregistrer un opérateur dont la logique USSD n'est pas
 * implémentée.
 */
class EmptyUssdFlowCatalog(
    country: Country,
    operatorLabel: String,
    baseCode: String
) : UssdFlowCatalog {

    override val provider = UssdProvider(country, operatorLabel, baseCode)

    /**
     * This always returns null. Every transaction for this provider has no flow, even though the
     * provider and base code are still declared.
     */
    override fun getFlow(transaction: Transaction): UssdFlow? = null
}
