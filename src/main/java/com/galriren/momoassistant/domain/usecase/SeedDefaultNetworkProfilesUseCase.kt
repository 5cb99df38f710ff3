/*
 * Inserts built-in operator profiles for the given countries, skipping any operator whose provider
 * code is already stored. It reads one repository snapshot up front, then walks a fixed
 * per-country table and inserts each missing operator as an enabled default profile.
 */
package com.galriren.momoassistant.domain.usecase

import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import kotlinx.coroutines.flow.first

class SeedDefaultNetworkProfilesUseCase(
    private val networkProfileRepository: NetworkProfileRepository
) {
    suspend operator fun invoke(countries: List<Country>) {
        // The snapshot is taken once, and codes inserted during this call are not added to it. A
        // country listed twice therefore gets insert called twice for each of its operators.
        val existingProviderCodes = networkProfileRepository.getAll().first().mapNotNull { it.providerCode }.toSet()

        countries.forEach { country ->
            val profiles = countryToOperatorProfiles[country] ?: return@forEach
            profiles.forEach { operator ->
                if (operator.providerCode !in existingProviderCodes) {
                    networkProfileRepository.insert(
                        NetworkProfile(
                            name = operator.name,
                            country = country,
                            operatorLabel = operator.operatorLabel,
                            baseCode = operator.baseCode,
                            isEnabled = true,
                            isDefault = true,
                            createdAt = System.currentTimeMillis(),
                            providerCode = operator.providerCode
                        )
                    )
                }
            }
        }
    }

    /**
     * Benin yields three profiles and Ghana one, and providerCode is the key checked against
     * existing profiles.
     */
    private val countryToOperatorProfiles = mapOf(
        Country.BENIN to listOf(
            OperatorProfileInfo("MTN Bénin (MoMo)", "MTN", "*400#", "MTNBENIN_BJ"),
            OperatorProfileInfo("Celtis Bénin", "CELTIS", "*888#", "CELTIS_BJ"),
            OperatorProfileInfo("Moov Bénin", "MOOV", "*155#", "MOOV_BJ")
        ),
        Country.GHANA to listOf(
            OperatorProfileInfo("MTN Ghana (MoMo)", "MTN", "*170#", "MTN_GH")
        )
    )

    private data class OperatorProfileInfo(
        val name: String,
        val operatorLabel: String,
        val baseCode: String,
        val providerCode: String
    )
}
