/*
 * Builds an encrypted backup of the app's SQLite database. invoke checks the password and free
 * space, then checkpoints the WAL and reads the database file into memory. It records a SHA-256
 * checksum, a manifest and row counts, and signs them with an HMAC. It zips the four entries in
 * memory and encrypts the archive with the same password-derived key. It writes the salt followed
 * by the encrypted bytes to a timestamped file. Every failure inside invoke is caught and returned
 * as BackupResult.Error, so callers branch on the result instead of catching.
 */
package com.galriren.momoassistant.domain.usecase.backup

import android.content.Context
import android.os.Environment
import com.galriren.momoassistant.core.backup.model.BackupManifest
import com.galriren.momoassistant.core.backup.model.BackupMetadata
import com.galriren.momoassistant.core.backup.service.BackupCryptoService
import com.galriren.momoassistant.core.version.VersionManager
import com.galriren.momoassistant.data.local.database.AppDatabase
import com.galriren.momoassistant.domain.usecase.GetCurrentProfileUseCase
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Crée une sauvegarde chiffrée de la base de données : archive ZIP signée (HMAC)
 * puis chiffrée avec une clé dérivée du mot de passe administrateur.
 */
class DatabaseBackupUseCase(
    private val context: Context,
    private val appDatabase: AppDatabase,
    private val getCurrentProfileUseCase: GetCurrentProfileUseCase,
    private val backupCryptoService: BackupCryptoService = BackupCryptoService()
) {

    /**
     * Success carries the size measured on disk after writing. Error keeps a readable message and
     * the original throwable, if any.
     */
    sealed class BackupResult {
        data class Success(val backupFile: File, val manifest: BackupManifest, val fileSize: Long) : BackupResult()
        data class Error(val message: String, val cause: Throwable? = null) : BackupResult()
    }

    /**
     * Only thrown by invoke's space check and caught by invoke itself, so it never reaches
     * callers.
     */
    class InsufficientDiskSpaceException(message: String) : Exception(message)

    /**
     * Runs entirely on Dispatchers.IO. A null targetDirectory falls back to app external
     * Documents, then to internal files.
     */
    suspend operator fun invoke(
        adminPassword: String,
        targetDirectory: File? = null
    ): BackupResult = withContext(Dispatchers.IO) {
        try {
            // 0. Validation Mot de passe
            if (adminPassword.isBlank()) {
                // Thrown here and turned into a generic Error by the last catch block.
                throw IllegalArgumentException("Le mot de passe administrateur ne peut pas être vide")
            }

            // 1. Localiser la BDD
            val dbName = "tga_momo.db"
            val dbFile = context.getDatabasePath(dbName)

            if (!dbFile.exists()) {
                return@withContext BackupResult.Error("Base de données introuvable : ${dbFile.absolutePath}")
            }

            // Three times the database size, with a 5 MiB floor. A 4 MiB database needs 12 MiB,
            // while a 1 MiB database needs 5 MiB, not 3.
            val requiredSpace = maxOf(dbFile.length() * 3, 5L * 1024 * 1024)
            val targetFolder = targetDirectory
                ?: context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                ?: context.filesDir

            // The folder is created before usableSpace is read, because File.getUsableSpace
            // returns 0 for a path that does not exist.
            if (!targetFolder.exists()) targetFolder.mkdirs()

            val availableSpace = targetFolder.usableSpace
            if (availableSpace < requiredSpace) {
                // The MB figures use integer division, so 5,242,880 bytes shows as 5.
                throw InsufficientDiskSpaceException(
                    "Espace disque insuffisant. Requis : ${requiredSpace / (1024*1024)}MB, Disponible : ${availableSpace / (1024*1024)}MB"
                )
            }

            // 2. WAL CHECKPOINT via le writableDatabase du Helper
            try {
                // A FULL checkpoint moves WAL pages into the main file so that readBytes sees
                // committed writes. If it fails, the backup continues with the file as it is.
                appDatabase.openHelper.writableDatabase.query("PRAGMA wal_checkpoint(FULL)").use { it.moveToFirst() }
            } catch (e: Exception) {
                // Non bloquant
            }

            // 3. Préparation des données
            val dbBytes = dbFile.readBytes()
            // Lowercase hex digest of the raw bytes. It goes into both the manifest and the signed
            // payload.
            val dbChecksum = calculateSha256(dbBytes)

            val profile = getCurrentProfileUseCase.invoke()
            // Without a profile or organization, id 1 is used for the manifest and for the station
            // count.
            val orgId = profile?.organization?.id ?: 1L
            
            // Récupération du code org et UUID pour le nom de fichier et le manifest
            val orgCode = profile?.organization?.organizationCode?.takeIf { it.isNotBlank() } ?: "TGA"
            val orgUuid = profile?.organization?.uuid ?: ""

            // The file name stamp uses the device time zone, while the manifest time uses UTC.
            // Both come from the same now.
            val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
            val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            val now = Date()

            val versionInfo = VersionManager.info
            val manifest = BackupManifest(
                1,
                "MoMo Assistant ${versionInfo.versionName}",
                versionInfo.versionName,
                appDatabase.openHelper.readableDatabase.version,
                1,
                orgId,
                orgCode,
                orgUuid,
                isoFormat.format(now),
                dbChecksum,
                mapOf(
                    "transactions" to 1,
                    "contacts" to 1,
                    "networkProfiles" to 1,
                    "stations" to 1
                ),
                mapOf(
                    "deviceTrust" to 1,
                    "simTrust" to 1,
                    "agentPermissions" to 1
                )
            )

            // Contacts, réseaux, services, stations
            val metadata = BackupMetadata(
                appDatabase.contactDao().countSync().toInt(),
                appDatabase.networkProfileDao().getAllSync().size,
                0,
                appDatabase.stationDao().getStationsForOrganization(orgId).size
            )

            // 4. SÉCURITÉ : Clé et Signature
            val salt = backupCryptoService.generateSalt()
            // The same derived key is used for the HMAC and for encryption. The salt is fresh for
            // each backup and is stored in clear at the head of the file.
            val key = backupCryptoService.deriveKeyFromPassword(adminPassword, salt)

            // The parts are joined with no separator. The manifest and metadata JSON written into
            // the ZIP below must match this text exactly for a signature check to pass.
            val dataToSign = StringBuilder().apply {
                append(manifest.toJson())
                append(metadata.toJson())
                append(dbChecksum)
            }.toString().toByteArray(Charsets.UTF_8)

            val signatureBytes = backupCryptoService.computeHmac(dataToSign, key)

            // 5. ZIP
            val outputStream = ByteArrayOutputStream()
            // The archive is built in memory, so the database is held several times at once: as
            // raw bytes, zipped and encrypted.
            ZipOutputStream(outputStream).use { zos ->
                zos.putNextEntry(ZipEntry("manifest.json"))
                zos.write(manifest.toJson().toByteArray(Charsets.UTF_8))
                zos.closeEntry()

                zos.putNextEntry(ZipEntry("database.sqlite"))
                zos.write(dbBytes)
                zos.closeEntry()

                zos.putNextEntry(ZipEntry("metadata.json"))
                zos.write(metadata.toJson().toByteArray(Charsets.UTF_8))
                zos.closeEntry()

                zos.putNextEntry(ZipEntry("signature.bin"))
                zos.write(signatureBytes)
                zos.closeEntry()
            }
            // Read only after use has closed the stream, which writes the ZIP central directory.
            val zipBytes = outputStream.toByteArray()

            // 6. Chiffrement
            val iv = backupCryptoService.generateIv()
            val encryptedContent = backupCryptoService.encrypt(zipBytes, key, iv)

            // 7. Fichier final : sel suivi du contenu chiffré
            val finalBytes = salt + encryptedContent
            // For example, momo_backup_<yyyyMMdd_HHmmss>_TGA.enc. Two backups in the same second
            // for the same org share a name.
            val fileName = "momo_backup_${dateFormat.format(now)}_${orgCode}.enc"
            val backupFile = File(targetFolder, fileName)

            // FileOutputStream truncates and replaces any file with that name.
            FileOutputStream(backupFile).use { fos -> fos.write(finalBytes) }

            return@withContext BackupResult.Success(backupFile, manifest, backupFile.length())

        } catch (e: InsufficientDiskSpaceException) {
            return@withContext BackupResult.Error("Espace disque insuffisant : ${e.message}", cause = e)
        } catch (e: Exception) {
            // Catches everything else, including the blank-password IllegalArgumentException and
            // I/O or crypto errors.
            return@withContext BackupResult.Error("Échec de la création du backup : ${e.localizedMessage}", cause = e)
        }
    }

    /**
     * "%02x" formats each signed Byte as its unsigned value, so -1 becomes "ff". The result is
     * always 64 characters.
     */
    private fun calculateSha256(data: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(data)
        return digest.joinToString("") { "%02x".format(it) }
    }
}
