/*
 * Checks an encrypted backup file before any restore and returns its parsed contents. The file is
 * split into a 16-byte salt and a ciphertext. A key derived from the admin password decrypts the
 * ciphertext into a ZIP, whose named entries are collected. The manifest is then checked for key
 * version, organization and schema version. Finally an HMAC over the manifest text, the metadata
 * text and a database digest is verified with that same key. Every failure, including a thrown
 * exception, becomes an Invalid result with a French message instead of propagating.
 */
package com.galriren.momoassistant.domain.usecase.backup

import com.galriren.momoassistant.core.backup.model.BackupManifest
import com.galriren.momoassistant.core.backup.model.BackupMetadata
import com.galriren.momoassistant.core.backup.service.BackupCryptoService
import com.galriren.momoassistant.domain.usecase.GetCurrentProfileUseCase
import java.io.ByteArrayInputStream
import java.io.File
import java.security.MessageDigest
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Valide le fichier de sauvegarde avant toute restauration.
 * Vérifie le mot de passe, la structure ZIP, le schéma de version, l'organisation et l'intégrité HMAC.
 */
class BackupValidationUseCase(
    private val getCurrentProfileUseCase: GetCurrentProfileUseCase,
    private val backupCryptoService: BackupCryptoService = BackupCryptoService(),
    private val currentRoomSchemaVersion: Int = 43
) {

    /**
     * Outcome of a validation: callers branch on Valid versus Invalid.
     */
    sealed class ValidationResult {
        /**
         * Carries the decrypted database bytes, so the restore step does not need to decrypt the
         * file again.
         */
        data class Valid(
            val manifest: BackupManifest,
            val metadata: BackupMetadata,
            val databaseBytes: ByteArray,
            val backupFile: File
        ) : ValidationResult()

        data class Invalid(val reason: String) : ValidationResult()
    }

    /**
     * Runs on the IO dispatcher because it reads the whole file and decompresses it in memory.
     */
    suspend operator fun invoke(backupFile: File, adminPassword: String): ValidationResult = withContext(Dispatchers.IO) {
        try {
            // Missing files and files shorter than 28 bytes are rejected up front, which also
            // keeps the 16-byte salt slice below in range.
            if (!backupFile.exists() || backupFile.length() < 28) {
                return@withContext ValidationResult.Invalid("Fichier de sauvegarde invalide ou corrompu")
            }

            // Lecture et séparation Salt (16) et ciphertext
            val encryptedBytes = backupFile.inputStream().use { it.readBytes() }
            val salt = encryptedBytes.copyOfRange(0, 16)
            // The ciphertext is everything after the salt: for a 100-byte file, bytes 16 to 99,
            // which is 84 bytes.
            val ciphertext = encryptedBytes.copyOfRange(16, encryptedBytes.size)

            // Étape 1 : Dérivation de la clé + Déchiffrement
            val derivedKey = backupCryptoService.deriveKeyFromPassword(adminPassword, salt)
            val decryptedZipBytes = try {
                // Any exception here is reported as a wrong password or an altered file, since
                // this code cannot tell the two apart.
                backupCryptoService.decrypt(ciphertext, derivedKey)
            } catch (e: Exception) {
                return@withContext ValidationResult.Invalid("Mot de passe incorrect ou fichier altéré")
            }

            // Étape 2 : Décompression et extraction des fichiers du ZIP
            var manifestJsonStr: String? = null
            var metadataJsonStr: String? = null
            var dbBytes: ByteArray? = null
            var signatureBytes: ByteArray? = null

            // Entries are matched by exact name and unknown names are skipped. If a name repeats,
            // the last entry read overwrites the earlier one.
            ZipInputStream(ByteArrayInputStream(decryptedZipBytes)).use { zis ->
                var entry = zis.nextEntry
                while (entry != null) {
                    when (entry.name) {
                        "manifest.json" -> {
                            manifestJsonStr = String(zis.readBytes(), Charsets.UTF_8)
                        }
                        "metadata.json" -> {
                            metadataJsonStr = String(zis.readBytes(), Charsets.UTF_8)
                        }
                        "database.sqlite" -> {
                            dbBytes = zis.readBytes()
                        }
                        "signature.bin" -> {
                            signatureBytes = zis.readBytes()
                        }
                    }
                    entry = zis.nextEntry
                }
            }

            // metadata.json is optional, but the manifest, the signature and the database are
            // required.
            if (manifestJsonStr == null || signatureBytes == null || dbBytes == null) {
                return@withContext ValidationResult.Invalid("Contenu de l'archive incomplet (manifest, signature ou database manquant)")
            }

            val manifest = BackupManifest.fromJson(manifestJsonStr!!)
            // A missing metadata entry falls back to a default BackupMetadata.
            val metadata = metadataJsonStr?.let { BackupMetadata.fromJson(it) }
                ?: BackupMetadata()

            // Étape 3 : Validation des versions et de l'organisation
            if (manifest.keyVersion > 1) {
                // Only key version 1 or lower is accepted.
                return@withContext ValidationResult.Invalid("Version de clé (${manifest.keyVersion}) non supportée par cette version d'app")
            }

            val profile = getCurrentProfileUseCase()
            // Both values become an empty string when there is no profile or no organization.
            val currentOrgCode = profile?.organization?.organizationCode ?: ""
            val currentOrgUuid = profile?.organization?.uuid ?: ""

            // The check is skipped when either UUID is blank, so a device without an organization
            // UUID accepts any backup. The message shows organization codes, not UUIDs.
            if (currentOrgUuid.isNotBlank() && manifest.organizationUuid.isNotBlank() && currentOrgUuid != manifest.organizationUuid) {
                return@withContext ValidationResult.Invalid(
                    "Organisation non correspondante (Backup org: ${manifest.organizationCode}, App org: $currentOrgCode)"
                )
            }

            // Equal or older schema versions pass. With the default of 43, a backup at 44 is
            // rejected.
            if (manifest.roomSchemaVersion > currentRoomSchemaVersion) {
                return@withContext ValidationResult.Invalid("Version de schéma du backup (${manifest.roomSchemaVersion}) plus récente que l'application ($currentRoomSchemaVersion)")
            }

            // Étape 4 : Reconstruction et vérification du HMAC
            val metaJsonBytes = metadataJsonStr ?: ""
            val dbDigest = calculateSha256(dbBytes!!)
            // The signed data is the exact manifest text, then the metadata text or an empty
            // string, then the hex digest, joined without separators and encoded as UTF-8. Any
            // re-serialization of the JSON would break verification.
            val dataToValidate = (manifestJsonStr!! + metaJsonBytes + dbDigest).toByteArray(Charsets.UTF_8)

            // This runs after the version and organization checks, so those errors can be reported
            // even for a backup whose signature would fail.
            if (!backupCryptoService.verifyHmac(dataToValidate, signatureBytes!!, derivedKey)) {
                return@withContext ValidationResult.Invalid("Signature HMAC invalide. Le fichier a été altéré.")
            }

            // Si tout est bon :
            ValidationResult.Valid(
                manifest = manifest,
                metadata = metadata,
                databaseBytes = dbBytes!!,
                backupFile = backupFile
            )

        } catch (e: Exception) {
            // Malformed ZIP or JSON and other failures end up here as Invalid, with the
            // exception's message.
            ValidationResult.Invalid("Erreur de validation : ${e.localizedMessage}")
        }
    }

    private fun calculateSha256(data: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hashBytes = digest.digest(data)
        // Each byte is formatted as two lowercase hex digits, giving 64 characters; a negative
        // byte such as -1 formats as "ff".
        return hashBytes.joinToString("") { "%02x".format(it) }
    }
}
