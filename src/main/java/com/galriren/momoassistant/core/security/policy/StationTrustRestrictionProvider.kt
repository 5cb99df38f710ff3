/*
 * Turns station trust into a runtime decision on whether to execute and how long to wait. It reads
 * station metadata, asks StationTrustService for a report on that metadata, and maps the report's
 * overall level to a decision.
 */
package com.galriren.momoassistant.core.security.policy

import com.galriren.momoassistant.core.security.station.StationMetadataProvider
import com.galriren.momoassistant.core.security.station.StationTrustLevel
import com.galriren.momoassistant.core.security.station.StationTrustService
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Maps StationTrustService state to runtime execution restrictions.
 */
class StationTrustRestrictionProvider(
    private val stationTrustService: StationTrustService,
    private val metadataProvider: StationMetadataProvider
) : RuntimeRestrictionProvider {
    
    override val name: String = "STATION_TRUST"
    
    override suspend fun getDecision(): RuntimeExecutionDecision {
        // Without metadata no trust report can be built, so execution is refused as not ready
        // rather than treated as low trust.
        val metadata = metadataProvider.getMetadata() ?: return RuntimeExecutionDecision(
            execute = false,
            delay = Duration.ZERO,
            blockReason = RuntimeBlockReason.RUNTIME_NOT_READY
        )

        val report = stationTrustService.getCurrentReport(metadata)
        
        return when (report.overallLevel) {
            StationTrustLevel.HIGH -> RuntimeExecutionDecision(true, Duration.ZERO, null)
            // Medium trust still runs, but only after a five-second delay; high runs at once and
            // low is blocked.
            StationTrustLevel.MEDIUM -> RuntimeExecutionDecision(true, 5.toDuration(DurationUnit.SECONDS), null) // Short delay for medium trust
            StationTrustLevel.LOW -> RuntimeExecutionDecision(
                execute = false,
                delay = Duration.ZERO,
                blockReason = RuntimeBlockReason.LOW_TRUST
            )
        }
    }
}
