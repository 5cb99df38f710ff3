package com.galriren.momoassistant.domain.usecase

/**
 * Sync-time trigger for incoming-transfer detection.
 */
interface IncomingTransferDetectionTrigger {
    /**
     * Runs one detection pass during sync and returns its summary.
     */
    suspend fun detectForSync(): DetectIncomingTransfersUseCase.DetectionSummary
}
