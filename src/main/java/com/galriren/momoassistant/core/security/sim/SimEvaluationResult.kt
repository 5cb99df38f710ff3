package com.galriren.momoassistant.core.security.sim

/**
 * Master evaluation output for the pipeline.
 */
data class SimEvaluationResult(
    val simId: String,
    val score: Int,
    val threats: List<SimThreatSignal>,
    val certificationStatus: SimCertificationStatus
)
