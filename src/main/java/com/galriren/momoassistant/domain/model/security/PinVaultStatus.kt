package com.galriren.momoassistant.domain.model.security

/**
 * Whether the vault has a PIN configured for agent access.
 */
enum class PinVaultStatus {
    /**
     * No PIN is stored yet, so there is nothing to verify against.
     */
    NOT_CONFIGURED,
    CONFIGURED
}
