/*
 * Holds one fixed CountryCapability per Country and indexes them in a private map that get and
 * getAll read. Ghana and Benin enable agent payment, cash-out, airtime, cash-in and commission
 * checks but not money transfer. Togo, Côte d'Ivoire and Burkina Faso enable only money transfer
 * and balance. No entry sets amount limits or requiresMerchantPin, so those keep their defaults.
 */
package com.galriren.momoassistant.domain.model

/**
 * Registre centralisé des capacités par pays
 */
object CountryCapabilityRegistry {

    /**
     * These public vals must stay declared above capabilitiesByCountry, because object properties
     * initialize in source order and a map built earlier would capture null entries. Only Ghana
     * sets supportsReference to true. maxPhoneLength is 10 for Ghana, Benin and Côte d'Ivoire, and
     * 8 for Togo and Burkina Faso.
     */
    val GHANA = CountryCapability(
        country = Country.GHANA,
        supportsMoneyTransfer = false,
        supportsAgentPayment = true,
        supportsMerchantPayment = false,
        supportsCashOut = true,
        supportsBalance = true,
        supportsAirtime = true,
        supportsCashIn = true,
        supportsCommissionCheck = true,
        supportsReference = true,
        maxPhoneLength = 10,
        supportedCurrencies = setOf("GHS")
    )

    // Zones francophones : devise commune XOF (Franc CFA BCEAO).
    val BENIN = CountryCapability(
        country = Country.BENIN,
        supportsMoneyTransfer = false,
        supportsAgentPayment = true,
        supportsMerchantPayment = false,
        supportsCashOut = true,
        supportsBalance = true,
        supportsAirtime = true,
        supportsCashIn = true,
        supportsCommissionCheck = true,
        supportsReference = false,
        maxPhoneLength = 10,
        supportedCurrencies = setOf("XOF")
    )

    // Togo : Transfer et solde uniquement.
    val TOGO = CountryCapability(
        country = Country.TOGO,
        supportsMoneyTransfer = true,
        supportsAgentPayment = false,
        supportsMerchantPayment = false,
        supportsCashOut = false,
        supportsBalance = true,
        supportsAirtime = false,
        supportsCashIn = false,
        supportsCommissionCheck = false,
        supportsReference = false,
        maxPhoneLength = 8,
        supportedCurrencies = setOf("XOF")
    )

    // Côte d'Ivoire : Transfer et solde uniquement.
    val COTE_DIVOIRE = CountryCapability(
        country = Country.COTE_DIVOIRE,
        supportsMoneyTransfer = true,
        supportsAgentPayment = false,
        supportsMerchantPayment = false,
        supportsCashOut = false,
        supportsBalance = true,
        supportsAirtime = false,
        supportsCashIn = false,
        supportsCommissionCheck = false,
        supportsReference = false,
        maxPhoneLength = 10,
        supportedCurrencies = setOf("XOF")
    )

    // Burkina Faso : Transfer et solde uniquement.
    val BURKINA_FASO = CountryCapability(
        country = Country.BURKINA_FASO,
        supportsMoneyTransfer = true,
        supportsAgentPayment = false,
        supportsMerchantPayment = false,
        supportsCashOut = false,
        supportsBalance = true,
        supportsAirtime = false,
        supportsCashIn = false,
        supportsCommissionCheck = false,
        supportsReference = false,
        maxPhoneLength = 8,
        supportedCurrencies = setOf("XOF")
    )

    /**
     * Map centralisée Country → CountryCapability. Utilisée par [get] et
     * [getAll].
     */
    private val capabilitiesByCountry: Map<Country, CountryCapability> = mapOf(
        Country.GHANA to GHANA,
        Country.BENIN to BENIN,
        Country.TOGO to TOGO,
        Country.COTE_DIVOIRE to COTE_DIVOIRE,
        Country.BURKINA_FASO to BURKINA_FASO
    )

    /**
     * Reads the private map, where every current Country constant has an entry; for example,
     * get(Country.TOGO) returns TOGO. The exception can only fire if a constant is added to
     * Country without being registered in the map. Its message uses the enum name rather than the
     * label.
     */
    fun get(country: Country): CountryCapability =
        capabilitiesByCountry[country]
            ?: throw IllegalArgumentException("Capacité non enregistrée pour le pays : ${country.name}")

    /**
     * Vue publique en lecture seule de toutes les [CountryCapability]
     * enregistrées.
     */
    fun getAll(): Collection<CountryCapability> = capabilitiesByCountry.values
}
