package com.galriren.momoassistant.domain.model

/**
 * Classification trésorerie agent.
 * Revenus = [INCOME], Dépenses = [EXPENSE], [NEUTRAL] = sans mouvement de trésorerie.
 */
enum class TreasuryClassification {
    /**
     * NEUTRAL also covers an external transaction with no subtype.
     */
    INCOME,
    EXPENSE,
    NEUTRAL,
}
