/*
 * Reads every contact and network profile from the two DAOs, turns each row into a JSON object,
 * and writes the two arrays as contacts.json and network_profiles.json inside one ZIP file. The
 * archive is built fully in memory and then written to disk in one step, so memory use grows with
 * the number of rows. Any exception, including having neither a target folder nor a Context, is
 * caught and returned as an Error instead of thrown. A Success carries the written file and a
 * short count summary.
 */
package com.galriren.momoassistant.domain.usecase.exportimport

import android.content.Context
import android.os.Environment
import com.galriren.momoassistant.data.local.dao.ContactDao
import com.galriren.momoassistant.data.local.dao.NetworkProfileDao
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * UnifiedExportUseCase — Exporte de façon unifiée les contacts et les profils réseau paramétrés
 * en un unique fichier ZIP contenant du JSON structuré.
 */
class UnifiedExportUseCase(
    private val context: Context?,
    private val contactDao: ContactDao,
    private val networkProfileDao: NetworkProfileDao
) {
    /**
     * Callers branch on these two cases, because invoke turns ordinary exceptions into Error
     * rather than throwing them.
     */
    sealed class ExportResult {
        data class Success(val exportFile: File, val summary: String) : ExportResult()
        data class Error(val message: String, val cause: Throwable? = null) : ExportResult()
    }

    /**
     * Agrège toutes les données exportables, les sérialise en JSON et les insère dans une archive ZIP.
     *
     * @param targetDir Répertoire de destination. Si null, tente d'utiliser
     *                  context?.getExternalFilesDir(DIRECTORY_DOCUMENTS) ?: context?.filesDir.
     *                  Si les deux sont null → ExportResult.Error.
     */
    suspend operator fun invoke(targetDir: File? = null): ExportResult = withContext(Dispatchers.IO) {
        try {
            // Résolution du répertoire cible
            val resolvedTargetDir = targetDir
                ?: context?.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                ?: context?.filesDir
                ?: throw IllegalStateException(
                    "No targetDir provided and no Context available to resolve a default one"
                )

            // S'assurer que le dossier existe
            if (!resolvedTargetDir.exists()) {
                // The result of mkdirs is not checked; if the folder still cannot be created,
                // opening the output stream below throws and the call ends in Error.
                resolvedTargetDir.mkdirs()
            }

            // The name has a precision of one second, so two exports in the same second share a
            // name and the later write replaces the earlier file.
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            val zipFileName = "momo_unified_export_$timestamp.zip"
            val zipFile = File(resolvedTargetDir, zipFileName)

            // 1. Récupération des contacts
            val allContacts = contactDao.getAllSync()
            val contactsJSONArray = JSONArray()
            allContacts.forEach { contact ->
                val obj = JSONObject().apply {
                    put("name", contact.name)
                    put("phone", contact.phone)
                    // Null country or operator becomes an empty string, so every contact object
                    // has the same keys and a reader cannot tell null from empty.
                    put("country", contact.country ?: "")
                    put("operator", contact.operator ?: "")
                    put("type", contact.type)
                    put("favorite", contact.favorite)
                }
                contactsJSONArray.put(obj)
            }

            // 2. Récupération des profils réseau
            val allProfiles = networkProfileDao.getAllSync()
            val profilesJSONArray = JSONArray()
            allProfiles.forEach { profile ->
                val obj = JSONObject().apply {
                    put("name", profile.name)
                    put("country", profile.country)
                    put("operatorLabel", profile.operatorLabel)
                    put("baseCode", profile.baseCode)
                    // A null providerCode becomes an empty string, as with the contact fields
                    // above.
                    put("providerCode", profile.providerCode ?: "")
                    put("isEnabled", profile.isEnabled)
                }
                profilesJSONArray.put(obj)
            }

            // 3. Construction de l'archive ZIP en mémoire
            val zipOutputStream = ByteArrayOutputStream()
            // Leaving this use block closes the ZipOutputStream, which writes the archive's
            // closing records into the buffer; the buffer may only be read after that point, or
            // the ZIP would be incomplete.
            ZipOutputStream(zipOutputStream).use { zos ->
                // Ajout de contacts.json
                zos.putNextEntry(ZipEntry("contacts.json"))
                // toString(2) pretty-prints with a two-space indent, and the bytes are encoded
                // explicitly as UTF-8.
                val contactsStringBytes = contactsJSONArray.toString(2).toByteArray(Charsets.UTF_8)
                zos.write(contactsStringBytes)
                zos.closeEntry()

                // Ajout de network_profiles.json
                zos.putNextEntry(ZipEntry("network_profiles.json"))
                val profilesStringBytes = profilesJSONArray.toString(2).toByteArray(Charsets.UTF_8)
                zos.write(profilesStringBytes)
                zos.closeEntry()
            }

            // Sauvegarder ZIP sur disque
            FileOutputStream(zipFile).use { fos ->
                fos.write(zipOutputStream.toByteArray())
            }

            // With no rows, the ZIP still holds two empty arrays and the summary reports 0
            // contacts and 0 network profiles.
            val summary = "Export réussi : ${allContacts.size} contacts, ${allProfiles.size} profils réseau."
            ExportResult.Success(exportFile = zipFile, summary = summary)
        } catch (e: Exception) {
            // If the exception has no message, the string template inserts the text null.
            ExportResult.Error("Échec de l'exportation unifiée : ${e.localizedMessage}", e)
        }
    }
}
