package com.galriren.momoassistant.data.local.mapper.security

import com.galriren.momoassistant.data.local.entity.security.PinVaultEntity
import com.galriren.momoassistant.domain.model.security.EncryptedPin

/**
 * Mappers between the Room [PinVaultEntity] and the domain [EncryptedPin].
 *
 * [profileId] and [updatedAt] are provided by the caller.
 */

fun PinVaultEntity.toDomain(): EncryptedPin = EncryptedPin(
    ciphertext = ciphertext,
    iv = iv,
)

fun EncryptedPin.toEntity(profileId: Long, updatedAt: Long): PinVaultEntity = PinVaultEntity(
    networkProfileId = profileId,
    ciphertext = ciphertext,
    iv = iv,
    updatedAt = updatedAt,
)
