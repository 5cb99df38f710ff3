/*
 * Maps network profiles between the Room entity and the domain model, storing country and
 * walletCategory as enum constant names and copying the remaining fields unchanged.
 */
package com.galriren.momoassistant.data.local.mapper

import com.galriren.momoassistant.data.local.entity.NetworkProfileEntity
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.WalletCategory

/**
 * Neither enum is optional here. Any stored string that is not an exact constant name makes
 * valueOf throw IllegalArgumentException and stops the profile from loading.
 */
fun NetworkProfileEntity.toDomain(): NetworkProfile = NetworkProfile(
    id = id,
    name = name,
    country = Country.valueOf(country),
    operatorLabel = operatorLabel,
    baseCode = baseCode,
    isDefault = isDefault,
    isEnabled = isEnabled,
    createdAt = createdAt,
    providerCode = providerCode,
    walletCategory = WalletCategory.valueOf(walletCategory)
)

fun NetworkProfile.toEntity(): NetworkProfileEntity = NetworkProfileEntity(
    id = id,
    name = name,
    country = country.name,
    operatorLabel = operatorLabel,
    baseCode = baseCode,
    isDefault = isDefault,
    isEnabled = isEnabled,
    createdAt = createdAt,
    providerCode = providerCode,
    walletCategory = walletCategory.name
)
