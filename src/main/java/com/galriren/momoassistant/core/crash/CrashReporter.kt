package com.galriren.momoassistant.core.crash

object CrashReporter {

    private val reports = mutableListOf<CrashReport>()

    /**
     * Builds a CrashReport from the given throwable and keeps it in memory.
     * The stack trace is cut to its first 2000 characters and the IDs are stored as labels.
     */
    fun recordCrash(
        throwable: Throwable,
        lastScreen: String = "Dashboard",
        organizationId: Long? = null,
        stationId: Long? = null,
        simCount: Int = 1,
        lastTxId: Long? = null
    ): CrashReport {
        // Fall back to the exception class name when there is no message
        val rawMessage = throwable.message ?: throwable.javaClass.simpleName
        
        // Traces shorter than 2000 characters are kept whole.
        val truncatedTrace = throwable.stackTraceToString().take(2000)

        // A null ID becomes "org_none"; otherwise the raw ID is embedded, e.g. 7 gives "org_7".
        val orgHash = organizationId?.let { "org_$it" } ?: "org_none"
        val stationHash = stationId?.let { "station_$it" } ?: "station_none"

        val report = CrashReport(
            lastScreen = lastScreen,
            exceptionMessage = rawMessage,
            stackTrace = truncatedTrace,
            organizationHash = orgHash,
            stationHash = stationHash,
            detectedSimCount = simCount,
            lastTransactionId = lastTxId
        )

        // Every access to reports locks on the list itself.
        synchronized(reports) {
            reports.add(report)
        }
        return report
    }

    fun getAllReports(): List<CrashReport> {
        return synchronized(reports) {
            // Returns a copy, so callers can iterate outside the lock without seeing later adds or
            // clears.
            reports.toList()
        }
    }

    fun clear() {
        synchronized(reports) {
            reports.clear()
        }
    }
}
