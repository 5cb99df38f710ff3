/*
 * Builds one single-line JSON audit record for each SecurityEvent. It sends the record to the
 * Android log at a level chosen by severity, then appends it to a text file in the app's external
 * files directory. log collects device, user and station context through the repositories, and
 * each lookup falls back to a placeholder string when it returns null or throws, so one failing
 * source does not stop the record. Before each append, rotateAndCompressLogs checks the file size.
 * A full file is renamed, zipped, its plain copy deleted, and purgeOldArchives keeps the five
 * newest archives.
 */
package com.galriren.momoassistant.core.security.audit

import android.content.Context
import android.os.Build
import android.util.Log
import com.galriren.momoassistant.core.security.ClockService
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.RuntimeDeviceRepository
import com.galriren.momoassistant.domain.repository.UserRepository
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class SecurityAuditLogger(
    private val context: Context,
    private val deviceOwnerRepository: DeviceOwnerRepository,
    private val runtimeDeviceRepository: RuntimeDeviceRepository,
    private val userRepository: UserRepository,
    private val clockService: ClockService
) {

    companion object {
        private const val TAG = "SecurityAudit"
    }

    /**
     * Lookup, logcat and file-write errors caught here are reported to logcat, stdout or stderr
     * and not rethrown.
     */
    suspend fun log(event: SecurityEvent) {
        val deviceCode = try {
            runtimeDeviceRepository.getCurrentOnce()?.deviceCode ?: "unknown_device"
        } catch (e: Exception) {
            "unknown_device"
        }

        // Safe query of active user
        val activeUser = try {
            deviceOwnerRepository.getActiveOnce()
        } catch (e: Exception) {
            null
        }
        val userId = activeUser?.userId
        // A null result and a thrown lookup both end as "no_active_user", so the record cannot
        // tell them apart.
        val userIdString = userId?.toString() ?: "no_active_user"

        // Guard station, device and app version lookups with fallbacks
        val stationId = if (userId != null) {
            try {
                userRepository.getById(userId)?.stationId?.toString() ?: "no_station"
            } catch (e: Exception) {
                "error_station"
            }
        } else "no_station"

        // Each Build field gets its own try and placeholder, so one missing value does not affect
        // the others.
        val androidVersion = try { Build.VERSION.RELEASE ?: "unknown_android" } catch (e: Throwable) { "unknown_android" }
        val deviceModel = try { Build.MODEL ?: "unknown_model" } catch (e: Throwable) { "unknown_model" }
        val manufacturer = try { Build.MANUFACTURER ?: "unknown_manufacturer" } catch (e: Throwable) { "unknown_manufacturer" }
        val appVersion: String? = try { "1.0.0-beta.9" } catch (e: Throwable) { null }
        val buildNumber: String? = try { "10009" } catch (e: Throwable) { null }
        val gitCommit = "unknown_commit"

        // Structured JSON audit record
        val requestJson = """
            {"id":"${(event.requestId ?: "none").escape()}","method":"${(event.metadata["http_method"] ?: "none").escape()}","uri":"${(event.metadata["http_uri"] ?: "none").escape()}"}
        """.trimIndent().replace("\n", "").replace("\r", "")

        val deviceJson = """
            {"code":"${deviceCode.escape()}","model":"${"$manufacturer $deviceModel".escape()}","androidVersion":"${androidVersion.escape()}","appVersion":"${appVersion.escape()}","gitCommit":"${gitCommit.escape()}"}
        """.trimIndent().replace("\n", "").replace("\r", "")

        // http_method and http_uri already appear in the request object, so they are dropped here.
        // The remaining entries become quoted pairs: {"a" to "b"} gives "a":"b", and an empty map
        // gives "metadata":{}.
        val securityMetadataStr = event.metadata
            .filterKeys { it != "http_method" && it != "http_uri" }
            .entries.joinToString(",") {
                "\"${it.key.escape()}\":\"${it.value.escape()}\""
            }
        val securityJson = """
            {"severity":"${event.severity.name.escape()}","event":"${event.type.escape()}","metadata":{$securityMetadataStr}}
        """.trimIndent().replace("\n", "").replace("\r", "")

        val businessJson = """
            {"stationId":"${stationId.escape()}","userId":"${userIdString.escape()}"}
        """.trimIndent().replace("\n", "").replace("\r", "")

        val runtimeJson = """
            {"version":"${appVersion.escape()}","protocolVersion":"1","build":"${buildNumber.escape()}"}
        """.trimIndent().replace("\n", "").replace("\r", "")

        val captureTimeIso = clockService.nowIsoString()
        // The timestamp is the only value inserted without escape, so it relies on nowIsoString
        // returning text without quotes or backslashes.
        val logJson = """
            {"timestamp":"$captureTimeIso","request":$requestJson,"device":$deviceJson,"security":$securityJson,"business":$businessJson,"runtime":$runtimeJson}
        """.trimIndent().replace("\n", "").replace("\r", "")

        // Map severity to Android log level
        try {
            // HIGH and CRITICAL share the error level, so logcat alone cannot tell them apart; the
            // severity field in the JSON can.
            when (event.severity) {
                SecuritySeverity.INFO -> Log.i(TAG, logJson)
                SecuritySeverity.WARNING -> Log.w(TAG, logJson)
                SecuritySeverity.HIGH, SecuritySeverity.CRITICAL -> Log.e(TAG, logJson)
            }
        } catch (e: Throwable) {
            // Used when the Log call throws, for example where android.util.Log is not available.
            println("$TAG [${event.severity.name}]: $logJson")
        }

        // Rotate and compress the log file once it grows too large
        rotateAndCompressLogs()

        // Append the record to the plain-text log file
        try {
            // Rotation has just run, so when the limit was reached this append starts a new file;
            // appendText creates the file if it is absent.
            val logFile = File(context.getExternalFilesDir(null), "security_audit_log.txt")
            logFile.appendText(logJson + "\n")
        } catch (e: Exception) {
            try {
                Log.e(TAG, "Failed to write audit log to file: ${e.message}")
            } catch (logErr: Throwable) {
                System.err.println("Failed to write audit log to file: ${e.message}")
            }
        }
    }

    /**
     * Runs once per logged event and rotates only when the file has reached 10 * 1024 * 1024 =
     * 10,485,760 bytes or more.
     */
    private fun rotateAndCompressLogs() {
        try {
            val logFile = File(context.getExternalFilesDir(null), "security_audit_log.txt")
            if (!logFile.exists()) return

            val maxSize = 10 * 1024 * 1024L // 10 MB
            if (logFile.length() >= maxSize) {
                val dir = logFile.parentFile ?: return
                // The same timestamp names both the renamed text file and its zip, which pairs
                // each archive with its source.
                val timestamp = clockService.nowMillis()
                val rotatedFile = File(dir, "security_audit_log_$timestamp.txt")
                
                // If the rename fails, nothing is compressed and the file keeps growing until a
                // later call renames it.
                if (logFile.renameTo(rotatedFile)) {
                    val zipFile = File(dir, "security_audit_log_$timestamp.zip")
                    compressFileToZip(rotatedFile, zipFile)
                    // If compression throws, the catch below skips this delete and the purge,
                    // leaving the renamed .txt in place.
                    rotatedFile.delete() // Remove the uncompressed copy
                    purgeOldArchives(dir)
                }
            }
        } catch (e: Exception) {
            System.err.println("Error rotating security audit logs: ${e.message}")
        }
    }

    /**
     * Writes a zip with a single entry named after the source file; use closes both streams even
     * if copying throws.
     */
    private fun compressFileToZip(sourceFile: File, zipFile: File) {
        ZipOutputStream(FileOutputStream(zipFile)).use { zos ->
            FileInputStream(sourceFile).use { fis ->
                zos.putNextEntry(ZipEntry(sourceFile.name))
                val buffer = ByteArray(1024)
                var len: Int
                // read returns -1 at end of stream, which ends the loop; only len bytes of the
                // last partial chunk are written.
                while (fis.read(buffer).also { len = it } > 0) {
                    zos.write(buffer, 0, len)
                }
                zos.closeEntry()
            }
        }
    }

    private fun purgeOldArchives(dir: File) {
        val archives = dir.listFiles { _, name ->
            name.startsWith("security_audit_log_") && name.endsWith(".zip")
        } ?: return

        val maxArchives = 5
        if (archives.size > maxArchives) {
            // Names differ only in the millisecond timestamp, so name order puts the oldest first
            // as long as the timestamps have the same digit count. For example, with 7 archives
            // the first 2 are deleted.
            val sorted = archives.sortedBy { it.name }
            val countToDelete = sorted.size - maxArchives
            for (i in 0 until countToDelete) {
                sorted[i].delete()
            }
        }
    }

    /**
     * Backslashes are replaced first, so those added for quotes and control characters are not
     * doubled again; a"b becomes a\"b. Null becomes "", so a null value is logged as an empty
     * string.
     */
    private fun String?.escape(): String {
        if (this == null) return ""
        return this
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")
    }
}
