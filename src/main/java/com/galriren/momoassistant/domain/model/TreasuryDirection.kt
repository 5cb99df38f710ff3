package com.galriren.momoassistant.domain.model

/** Sens de la transaction pour la trésorerie de l'agent. */
enum class TreasuryDirection {
    /** Argent entrant chez l'agent (revenus). */
    INCOMING,
    /** Argent sortant chez l'agent (dépenses). */
    OUTGOING,
}
