package com.galriren.momoassistant.domain.model.security

/**
 * Result of attempting to perform the secret migration.
 */
sealed interface MigrationResult {
    /** Migration completed successfully. */
    data object Success : MigrationResult
    /** Vault is already populated; migration was not necessary. */
    data object AlreadyMigrated : MigrationResult
    /** Migration failed for the given reason. */
    data class Failed(val reason: String) : MigrationResult
    /** Migration is currently running. */
    data object AlreadyInProgress : MigrationResult
}
