package com.galriren.momoassistant.core.crash

import android.os.Build
import com.galriren.momoassistant.core.version.VersionManager
import java.util.UUID

/**
 * Diagnostic snapshot of an app crash, together with the app version and device details.
 */
data class CrashReport(
    val id: String = UUID.randomUUID().toString().take(8),
    val timestampMs: Long = System.currentTimeMillis(),
    val versionName: String = VersionManager.info.versionName,
    val buildChannel: String = VersionManager.info.buildChannel.label,
    val lastScreen: String = "Dashboard",
    val exceptionMessage: String = "",
    val stackTrace: String = "",
    val organizationHash: String = "org_anon_1",
    val stationHash: String = "station_anon_1",
    val detectedSimCount: Int = 1,
    val lastTransactionId: Long? = null,
    val roomSchemaVersion: Int = 42,
    val appliedRfcs: List<String> = VersionManager.info.rfcs,
    val deviceModel: String = "${Build.MANUFACTURER} ${Build.MODEL}",
    val androidVersion: String = "${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})"
)
