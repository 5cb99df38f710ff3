/*
 * Restores contacts and network profiles from a ZIP archive. It first reads the contacts.json and
 * network_profiles.json entries into memory, then parses each as a JSON array and inserts one
 * entity per element through the matching DAO. Contacts are processed before profiles. All work
 * runs on the IO dispatcher, and any exception becomes an ImportResult.Error instead of
 * propagating.
 */
package com.galriren.momoassistant.domain.usecase.exportimport

import com.galriren.momoassistant.data.local.dao.ContactDao
import com.galriren.momoassistant.data.local.dao.NetworkProfileDao
import com.galriren.momoassistant.data.local.entity.ContactEntity
import com.galriren.momoassistant.data.local.entity.NetworkProfileEntity
import java.io.File
import java.io.FileInputStream
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

class UnifiedImportUseCase(
    private val contactDao: ContactDao,
    private val networkProfileDao: NetworkProfileDao
) {

    /**
     * Outcome of an import: either counts of inserted rows, or a message with the exception that
     * stopped the import.
     */
    sealed class ImportResult {
        data class Success(
            val contactsImported: Int,
            val profilesImported: Int
        ) : ImportResult()

        data class Error(
            val message: String,
            val cause: Throwable? = null
        ) : ImportResult()
    }

    /**
     * Importe une archive ZIP contenant contacts.json et/ou network_profiles.json.
     */
    suspend operator fun invoke(zipFile: File): ImportResult = withContext(Dispatchers.IO) {
        try {
            // A missing file returns an Error directly, without going through the catch block.
            if (!zipFile.exists()) {
                return@withContext ImportResult.Error("Fichier d'import introuvable : ${zipFile.absolutePath}")
            }

            // Each stays null when its entry is absent, so a ZIP holding neither entry yields
            // Success(0, 0).
            var contactsJson: String? = null
            var profilesJson: String? = null

            // Lecture du fichier ZIP
            ZipInputStream(FileInputStream(zipFile)).use { zis ->
                var entry = zis.nextEntry
                while (entry != null) {
                    // Other entry names are skipped. If a name appears twice, the later entry's
                    // content replaces the earlier one. The bytes are decoded with the platform
                    // default charset.
                    when (entry.name) {
                        "contacts.json" -> contactsJson = String(zis.readBytes())
                        "network_profiles.json" -> profilesJson = String(zis.readBytes())
                    }
                    entry = zis.nextEntry
                }
            }

            var contactsImported = 0
            var profilesImported = 0

            // Restauration des contacts
            contactsJson?.let { json ->
                val array = JSONArray(json)
                // A missing name or phone makes getString throw, which ends in Error. Contacts
                // inserted before that element stay in place, because this loop does not remove
                // them.
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    val entity = ContactEntity(
                        name = obj.getString("name"),
                        phone = obj.getString("phone"),
                        country = if (obj.has("country") && !obj.isNull("country")) obj.getString("country") else null,
                        operator = if (obj.has("operator") && !obj.isNull("operator")) obj.getString("operator") else null,
                        type = obj.optString("type", "PERSONAL"),
                        favorite = obj.optBoolean("favorite", false),
                        createdAt = System.currentTimeMillis()
                    )
                    val id = contactDao.insert(entity)
                    // Only a positive returned id counts, so an insert returning 0 or less is not
                    // reported as imported.
                    if (id > 0) contactsImported++
                }
            }

            // Restauration des profils réseau
            profilesJson?.let { json ->
                val array = JSONArray(json)
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    // Every imported profile gets isDefault false, and createdAt is set to the
                    // import time rather than read from the JSON.
                    val entity = NetworkProfileEntity(
                        name = obj.getString("name"),
                        country = obj.getString("country"),
                        operatorLabel = obj.getString("operatorLabel"),
                        baseCode = obj.getString("baseCode"),
                        isDefault = false,
                        providerCode = if (obj.has("providerCode") && !obj.isNull("providerCode")) obj.getString("providerCode") else null,
                        isEnabled = obj.optBoolean("isEnabled", true),
                        createdAt = System.currentTimeMillis()
                    )
                    val id = networkProfileDao.insert(entity)
                    if (id > 0) profilesImported++
                }
            }

            ImportResult.Success(contactsImported, profilesImported)

        } catch (e: Exception) {
            // The message embeds the exception's localized text, which may read "null" when the
            // exception has no message.
            ImportResult.Error("Échec de l'importation unifiée : ${e.localizedMessage}", e)
        }
    }
}
