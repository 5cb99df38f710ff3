package com.galriren.momoassistant.core.finance.balance

/**
 * Niveau de certitude sur l'appartenance SIM du solde suivi.
 */
enum class SimAttributionConfidence { VERIFIED, INFERRED, UNKNOWN }
