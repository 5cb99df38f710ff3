/*
 * Converts organizations between the Room entity and the domain model. Reading is lenient about
 * countries: a stored country that cannot be parsed becomes null and is reported on standard error
 * instead of failing the load. Writing stores the enum name or null.
 */
package com.galriren.momoassistant.data.local.mapper

import com.galriren.momoassistant.data.local.entity.OrganizationEntity
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Organization

fun OrganizationEntity.toDomain(): Organization {
    // Starts as null, so an absent column and a malformed value both end up as no primary country.
    // For example, an unknown string makes Country.valueOf throw, the catch below swallows it, and
    // the value stays null.
    var primaryCountryDecoded: Country? = null
    if (primaryCountry != null) {
        try {
            primaryCountryDecoded = Country.valueOf(primaryCountry)
        } catch (e: Exception) {
            // Ignorer la valeur malformée en base pour éviter un plantage au chargement
            System.err.println("OrganizationMapper: Malformed primary_country in DB: $primaryCountry")
        }
    }

    // Decoded on its own, so one malformed country does not discard the other.
    var secondaryCountryDecoded: Country? = null
    if (secondaryCountry != null) {
        try {
            secondaryCountryDecoded = Country.valueOf(secondaryCountry)
        } catch (e: Exception) {
            // Ignorer la valeur malformée en base pour éviter un plantage au chargement
            System.err.println("OrganizationMapper: Malformed secondary_country in DB: $secondaryCountry")
        }
    }

    return Organization(
        id = id,
        name = name,
        status = status,
        logoUri = logoUri,
        primaryCountry = primaryCountryDecoded,
        secondaryCountry = secondaryCountryDecoded,
        organizationCode = organizationCode,
        uuid = uuid,
        createdAt = createdAt
    )
}

fun Organization.toEntity(): OrganizationEntity = OrganizationEntity(
    id = id,
    name = name,
    status = status,
    logoUri = logoUri,
    primaryCountry = primaryCountry?.name,
    secondaryCountry = secondaryCountry?.name,
    organizationCode = organizationCode,
    uuid = uuid,
    createdAt = createdAt
)
