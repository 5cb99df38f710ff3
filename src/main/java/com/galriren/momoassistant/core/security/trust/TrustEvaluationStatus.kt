package com.galriren.momoassistant.core.security.trust

/** Résultat d'évaluation de confiance. */
enum class TrustEvaluationStatus {
    SUCCESS,
    PARTIAL,
    FAILED
}
