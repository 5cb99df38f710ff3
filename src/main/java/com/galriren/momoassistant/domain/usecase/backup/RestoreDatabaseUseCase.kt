package com.galriren.momoassistant.domain.usecase.backup

import android.content.Context
import com.galriren.momoassistant.data.local.database.AppDatabase
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * RestoreDatabaseUseCase — Restaure la base de données locale depuis un fichier SQLite binaire,
 * en garantissant la fermeture de la connexion, l'écrasement sécurisé du fichier original,
 * la vérification d'intégrité post-restauration via PRAGMA quick_check,
 * et en proposant une restauration (rollback) automatique de la sauvegarde pre-restore en cas d'échec.
 */
class RestoreDatabaseUseCase(
    private val context: Context,
    private val appDatabase: AppDatabase
) {
    /**
     * Failures come back as Error rather than being thrown. The integrity failure leaves cause
     * null; the exception path fills it in.
     */
    sealed class RestoreResult {
        object Success : RestoreResult()
        data class Error(val message: String, val cause: Throwable? = null) : RestoreResult()
    }

    /**
     * Écrit les octets fournis dans le fichier de base de données local de façon sécurisée,
     * en vérifiant son intégrité par un PRAGMA quick_check avant de valider la fin de restauration.
     */
    suspend operator fun invoke(databaseBytes: ByteArray): RestoreResult = withContext(Dispatchers.IO) {
        val dbFile = context.getDatabasePath("tga_momo.db")
        // Sauvegarde de sécurité dans un dossier accessible en écriture du data dir
        val backupFile = File(dbFile.parentFile, "tga_momo.db.pre_restore_bak")
        
        try {
            // 1. Fermeture de la connexion active Room pour libérer les verrous système SQLite
            if (appDatabase.isOpen) {
                // Room is closed before the file is overwritten, so no open connection is still
                // holding the file.
                appDatabase.close()
            }
            
            // 2. Sauvegarder la base existante au cas où pour pouvoir l'écraser sans crainte
            if (dbFile.exists()) {
                // overwrite = true replaces any .pre_restore_bak left behind by an earlier run.
                dbFile.copyTo(backupFile, overwrite = true)
            }
            
            // 3. Écriture binaire des bloc bytes de la backup sur l'emplacement de la base
            FileOutputStream(dbFile).use { outputStream ->
                outputStream.write(databaseBytes)
            }
            
            // 4. Effacer d'étranges logs WAL ou SHM associés pour ne pas corrompre la nouvelle DB
            File(dbFile.path + "-wal").delete()
            // The -wal and -shm files belong to the old database. If they stay, SQLite may replay
            // the old WAL frames onto the newly written file.
            File(dbFile.path + "-shm").delete()
            
            // 5. Rouvre Room et vérifie l'intégrité via quick_check
            val db = appDatabase.openHelper.writableDatabase
            // writableDatabase reopens the file. quick_check returns a single row "ok" when no
            // problem is found, and otherwise rows describing the problems.
            val cursor = db.query("PRAGMA quick_check")
            
            var isIntact = false
            try {
                // An empty cursor leaves isIntact false, so the file is treated as broken.
                if (cursor.moveToFirst()) {
                    val result = cursor.getString(0)
                    isIntact = result.equals("ok", ignoreCase = true)
                }
            } finally {
                cursor.close()
            }

            if (!isIntact) {
                // Rollback automatique et sécurisé si la DB est 'broken'
                rollBack(dbFile, backupFile)
                return@withContext RestoreResult.Error(
                    message = "Échec de la validation d'intégrité post-restauration. Rollback exécuté."
                )
            }

            // 6. Tout est validé avec succès : Suppression du fichier temporaire de sauvegarde pré-restauration
            if (backupFile.exists()) {
                // The backup is removed only on this success path. Every failure path leaves it on
                // disk.
                backupFile.delete()
            }

            RestoreResult.Success
        } catch (e: Exception) {
            // Restauration automatique "rollback" en cas d'erreur
            try {
                // When no database existed before the restore, there is no backup, and the written
                // bytes stay in place.
                rollBack(dbFile, backupFile)
            } catch (restoreEx: Exception) {
                // Ignorer si erreur de restauration secondaire
            }
            // A null localizedMessage is rendered as the text "null" in the message.
            RestoreResult.Error("Échec de la restauration : ${e.localizedMessage}", e)
        }
    }

    /**
     * Closes Room, then puts the pre-restore copy back, with no -wal or -shm left from the
     * restored bytes. Without a copy nothing is put back.
     */
    private fun rollBack(dbFile: File, backupFile: File) {
        appDatabase.close()
        if (backupFile.exists()) {
            backupFile.copyTo(dbFile, overwrite = true)
            File(dbFile.path + "-wal").delete()
            File(dbFile.path + "-shm").delete()
        }
    }
}
