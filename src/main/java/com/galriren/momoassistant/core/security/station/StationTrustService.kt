/*
 * Declares the contract for turning station metadata into a trust report, keeping the latest
 * report and letting observers register or unregister. Fixed version strings follow.
 */
package com.galriren.momoassistant.core.security.station

private const val TAG = "StationTrustService"
private const val ENGINE_VERSION = "1.0.0"
private const val REPORT_VERSION = "1.0"
private const val SCHEMA_VERSION = "1"

interface StationTrustService {
    suspend fun evaluate(metadata: StationMetadata): StationTrustReport
    /**
     * The return type is nullable, so callers must handle having no report.
     */
    fun lastReport(): StationTrustReport?
    fun registerObserver(observer: StationTrustObserver)
    fun unregisterObserver(observer: StationTrustObserver)
    suspend fun getCurrentReport(metadata: StationMetadata): StationTrustReport
}
