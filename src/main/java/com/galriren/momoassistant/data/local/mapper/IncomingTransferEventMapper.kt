/*
 * Copies incoming-transfer events between the Room entity and the domain model, field by field,
 * with identical names and no conversion in either direction.
 */
package com.galriren.momoassistant.data.local.mapper

import com.galriren.momoassistant.data.local.entity.IncomingTransferEventEntity
import com.galriren.momoassistant.domain.model.IncomingTransferEvent

/**
 * Every value, including emittedToHustlerPayAt, is taken directly from the row, so the domain
 * object reflects the stored state with no defaults filled in.
 */
fun IncomingTransferEventEntity.toDomain(): IncomingTransferEvent = IncomingTransferEvent(
    id = id,
    amount = amount,
    currencyLabel = currencyLabel,
    senderName = senderName,
    senderPhone = senderPhone,
    balanceAfter = balanceAfter,
    smsReference = smsReference,
    smsTimestampMillis = smsTimestampMillis,
    detectedAt = detectedAt,
    emittedToHustlerPayAt = emittedToHustlerPayAt
)

/**
 * Writes back the same ten fields, id included, so an event that was loaded and then saved keeps
 * its id.
 */
fun IncomingTransferEvent.toEntity(): IncomingTransferEventEntity = IncomingTransferEventEntity(
    id = id,
    amount = amount,
    currencyLabel = currencyLabel,
    senderName = senderName,
    senderPhone = senderPhone,
    balanceAfter = balanceAfter,
    smsReference = smsReference,
    smsTimestampMillis = smsTimestampMillis,
    detectedAt = detectedAt,
    emittedToHustlerPayAt = emittedToHustlerPayAt
)
