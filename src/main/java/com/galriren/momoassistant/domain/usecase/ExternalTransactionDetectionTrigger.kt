package com.galriren.momoassistant.domain.usecase

/**
 * Point d'entrée pour déclencher la détection de transactions réalisées hors de l'application,
 * renvoyant un [DetectExternalTransactionsUseCase.DetectionSummary].
 */
interface ExternalTransactionDetectionTrigger {
    /**
     * Suspends until detection finishes, then returns the summary.
     */
    suspend fun detectForSync(): DetectExternalTransactionsUseCase.DetectionSummary
}
