package com.galriren.momoassistant.core.finance.balance

/**
 * Niveau de confiance de la valeur de solde rapportée aux utilisateurs.
 */
enum class BalanceConfidence {
    /** Solde directement extrait d'une source vérifiable (SMS, USSD). */
    VERIFIED,

    /** Solde calculé à partir d'une estimation locale. */
    ESTIMATED,

    /** Données insuffisantes pour déterminer un solde fiable. */
    UNKNOWN
}
