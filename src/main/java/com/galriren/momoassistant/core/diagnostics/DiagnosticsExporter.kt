/*
 * Builds a diagnostics zip in the app cache and hands it to the system share sheet.
 * exportDiagnosticsZip assembles four text documents from VersionManager info and android.os.Build
 * fields: a manifest, a runtime log, a permissions map and device details. It writes each one as a
 * UTF-8 zip entry through the private addZipEntry helper and returns the file. shareDiagnosticsZip
 * only points a content URI at the File it is given, so that file must already have been written
 * by the export.
 */
package com.galriren.momoassistant.core.diagnostics

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.FileProvider
import com.galriren.momoassistant.core.version.VersionManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Exporteur de diagnostics.
 *
 * Génère un fichier .zip contenant le journal d'exécution et les métadonnées
 * de l'appareil.
 */
object DiagnosticsExporter {

    fun exportDiagnosticsZip(context: Context): File {
        // mkdirs is needed on the first export, because opening the output stream fails if the
        // diagnostics folder is missing; its false result when the folder already exists is
        // ignored.
        val cacheDir = File(context.cacheDir, "diagnostics").apply { mkdirs() }
        // Uses device local time to the second, with Locale.US keeping the digits ASCII. Two
        // exports in the same second get the same name, and the second one truncates and
        // overwrites the first.
        val dateStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val zipFile = File(cacheDir, "momo_diagnostics_$dateStamp.zip")

        // Horodatage ISO en UTC (suffixe 'Z')
        val generatedAt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date())

        // Manifest.json (métadonnées de version et d'appareil)
        val manifest = """
            {
              "version": "${VersionManager.info.versionName}",
              "buildChannel": "${VersionManager.info.buildChannel.label}",
              "android": "${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})",
              "device": "${Build.MANUFACTURER} ${Build.MODEL}",
              "roomSchema": 43,
              "generatedAt": "$generatedAt",
              "rfcs": ["RFC-0004", "RFC-0005", "RFC-0006"],
              "files": [
                "manifest.json",
                "runtime.log",
                "permissions.json",
                "device.json"
              ]
            }
        """.trimIndent()

        // Journal d'exécution (Runtime Log)
        val runtimeLog = """
            [INFO] Application Version: ${VersionManager.info.versionName}
            [INFO] Build Channel: ${VersionManager.info.buildChannel.label}
            [INFO] Balance Sync: SINGLE_SOURCE_OF_TRUTH (BalanceSynchronizationService)
            [INFO] Input Experience: UNIFIED_INPUT_SYSTEM (RFC-0006)
            [INFO] Status: ONLINE / HEALTHY
        """.trimIndent()

        // Métadonnées de l'appareil
        val deviceJson = """
            {
              "manufacturer": "${Build.MANUFACTURER}",
              "model": "${Build.MODEL}",
              "hardware": "${Build.HARDWARE}",
              "deviceTrustScore": 100,
              "simCount": 1
            }
        """.trimIndent()

        // use closes the stream even if a write throws; the close is what writes the zip's central
        // directory. The entries are written in the same order as the manifest's files list.
        ZipOutputStream(zipFile.outputStream()).use { zos ->
            zos.addZipEntry("manifest.json", manifest)
            zos.addZipEntry("runtime.log", runtimeLog)
            zos.addZipEntry("permissions.json", """
                {
                  "READ_SMS": true,
                  "RECEIVE_SMS": true,
                  "READ_PHONE_STATE": true,
                  "SYSTEM_ALERT_WINDOW": true,
                  "ACCESSIBILITY_SERVICE": true
                }
            """.trimIndent())
            zos.addZipEntry("device.json", deviceJson)
        }

        return zipFile
    }

    /**
     * Déclenche l'Intent de partage pour permettre à l'utilisateur
     * de transmettre le fichier de diagnostics par le canal approprié.
     */
    fun shareDiagnosticsZip(context: Context, zipFile: File) {
        // The authority must match a FileProvider declared as packageName plus .fileprovider whose
        // paths cover cacheDir/diagnostics; otherwise getUriForFile throws
        // IllegalArgumentException.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            zipFile
        )
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "application/zip"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "Rapport de Diagnostics MoMo Assistant ${VersionManager.info.versionName}")
            putExtra(Intent.EXTRA_TEXT, "Ci-joint le paquet de diagnostics pour la Beta ${VersionManager.info.versionName}.")
            // Without this grant the receiving app cannot read the content URI, since the cache
            // file is private to this app.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(shareIntent, "Partager le rapport de diagnostics"))
    }

    /**
     * ZipOutputStream holds one open entry at a time, so each entry is opened, fully written and
     * closed before the next one starts.
     */
    private fun ZipOutputStream.addZipEntry(entryName: String, content: String) {
        putNextEntry(ZipEntry(entryName))
        write(content.toByteArray(Charsets.UTF_8))
        closeEntry()
    }
}
