package com.galriren.momoassistant.domain.model

/**
 * Policy de longueur du PIN d'un opérateur.
 *
 * Valeur simple, immutable.
 *
 * Invariants :
 *  - [minLength] dans 1..8
 *  - [maxLength] dans [minLength]..8
 *
 * @property minLength longueur minimale acceptée (inclus).
 * @property maxLength longueur maximale acceptée (inclus).
 */
data class PinLengthPolicy(
    val minLength: Int,
    val maxLength: Int
) {
    /**
     * Invalid bounds make construction throw IllegalArgumentException, so no instance ever breaks
     * the invariants.
     */
    init {
        require(minLength in 1..8) { "minLength hors plage raisonnable : $minLength" }
        // Equal bounds are allowed: PinLengthPolicy(4, 4) accepts only length 4.
        require(maxLength in minLength..8) {
            "maxLength ($maxLength) doit être >= minLength ($minLength)"
        }
    }

    /** true si [length] respecte la policy. */
    fun contains(length: Int): Boolean = length in minLength..maxLength
}
