/*
 * Converts balance snapshots between the domain model and the Room entity in both directions,
 * storing the three enum fields as their constant names and reading them back with valueOf.
 * Reading a row throws IllegalArgumentException if a stored string no longer matches a constant,
 * so renaming an enum constant makes existing rows unreadable.
 */
package com.galriren.momoassistant.data.local.mapper

import com.galriren.momoassistant.core.finance.balance.BalanceConfidence
import com.galriren.momoassistant.core.finance.balance.BalanceSnapshot
import com.galriren.momoassistant.core.finance.balance.BalanceSource
import com.galriren.momoassistant.core.finance.balance.SimAttributionConfidence
import com.galriren.momoassistant.data.local.entity.BalanceSnapshotEntity

/**
 * Mappers BalanceSnapshot ↔ BalanceSnapshotEntity.
 *
 * Convertit les enums typés domaine ↔ String Room via `valueOf` / `name`.
 */
fun BalanceSnapshotEntity.toDomain(): BalanceSnapshot = BalanceSnapshot(
    simId = simId,
    subscriptionId = subscriptionId,
    iccid = iccid,
    verifiedBalance = verifiedBalance,
    confidence = BalanceConfidence.valueOf(confidence),
    simAttributionConfidence = SimAttributionConfidence.valueOf(simAttributionConfidence),
    source = BalanceSource.valueOf(source),
    verifiedAtMillis = verifiedAtMillis,
    version = version
)

fun BalanceSnapshot.toEntity(): BalanceSnapshotEntity {
    val simIdNotNull = requireNotNull(simId) {
        "BalanceSnapshot.toEntity() requiert simId non-null"
    }
    // The checked simIdNotNull goes into the entity, so only snapshots attributed to a SIM reach
    // the database.
    return BalanceSnapshotEntity(
        simId = simIdNotNull,
        subscriptionId = subscriptionId,
        iccid = iccid,
        verifiedBalance = verifiedBalance,
        confidence = confidence.name,
        simAttributionConfidence = simAttributionConfidence.name,
        source = source.name,
        verifiedAtMillis = verifiedAtMillis,
        version = version
    )
}
