package com.galriren.momoassistant.domain.usecase.security

import com.galriren.momoassistant.core.security.KeystoreKeyProvider
import com.galriren.momoassistant.domain.model.security.MigrationResult
import com.galriren.momoassistant.domain.repository.security.GatewayMigrationStore
import com.galriren.momoassistant.domain.repository.security.PinVaultRepository

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Migration Keystore standard → Gateway Keystore.
 *
 * Flux:
 * 1. Vérifie si la migration a déjà été effectuée (idempotente).
 * 1b. Pose un verrou atomique pour éviter la migration concurrente.
 * 2. Crée la clé Gateway Keystore.
 * 3. Efface tous les PINs chiffrés avec l'ancien Keystore.
 * 4. Marque la migration comme effectuée pour éviter les exécutions répétées.
 */
class MigrateToGatewayKeystoreUseCase(
    private val keystoreKeyProvider: KeystoreKeyProvider,
    private val pinVaultRepository: PinVaultRepository,
    private val gatewayMigrationPrefs: GatewayMigrationStore,
) {
    // Lock atomique pour éviter deux migrations de pins concurrentes
    private val inProgress = AtomicBoolean(false)

    /**
     * The migrated flag is written only after the key is created and the old PINs are cleared, so
     * a failure leaves it unset and the next call runs again.
     */
    suspend operator fun invoke(): MigrationResult {
        if (gatewayMigrationPrefs.isMigrated()) return MigrationResult.AlreadyMigrated
        // compareAndSet lets only one concurrent caller proceed. The others return
        // AlreadyInProgress at once instead of waiting.
        if (!inProgress.compareAndSet(false, true)) return MigrationResult.AlreadyInProgress
        return try {
            // Create the gateway keystore key
            keystoreKeyProvider.createGatewayKey()
            // Clear all legacy PINs encrypted with the old standard Keystore.
            pinVaultRepository.clearAll()
            // Mark migration as complete so this runs only once.
            gatewayMigrationPrefs.setMigrated(true)
            MigrationResult.Success
        } catch (e: Exception) {
            MigrationResult.Failed(e.message ?: "Erreur inconnue")
        } finally {
            // The lock is released in finally, so a failed run does not block later attempts.
            inProgress.set(false)
        }
    }
}
