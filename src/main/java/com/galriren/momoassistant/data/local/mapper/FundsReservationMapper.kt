/*
 * Translates funds reservations between the Room entity and the domain model. The only renaming is
 * the entity's id, which becomes reservationId. The other fields keep their names, and status is
 * converted between enum and string.
 */
package com.galriren.momoassistant.data.local.mapper

import com.galriren.momoassistant.core.finance.reservation.FundsReservation
import com.galriren.momoassistant.core.finance.reservation.FundsReservationStatus
import com.galriren.momoassistant.data.local.entity.FundsReservationEntity

/**
 * Mappers FundsReservation ↔ FundsReservationEntity.
 *
 * Convertit `status` (enum domaine ↔ String Room).
 */
fun FundsReservationEntity.toDomain(): FundsReservation = FundsReservation(
    reservationId = id,
    reference = reference,
    transactionId = transactionId,
    simId = simId,
    amount = amount,
    status = FundsReservationStatus.valueOf(status),
    createdAtMillis = createdAtMillis,
    resolvedAtMillis = resolvedAtMillis
)

/**
 * reservationId goes back into id, so a load and save round trip keeps the same id. status.name is
 * what valueOf reads back, and a stored status matching no constant throws on read.
 */
fun FundsReservation.toEntity(): FundsReservationEntity = FundsReservationEntity(
    id = reservationId,
    reference = reference,
    transactionId = transactionId,
    simId = simId,
    amount = amount,
    status = status.name,
    createdAtMillis = createdAtMillis,
    resolvedAtMillis = resolvedAtMillis
)
