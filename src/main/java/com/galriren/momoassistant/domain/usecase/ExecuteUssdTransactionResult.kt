package com.galriren.momoassistant.domain.usecase

import com.galriren.momoassistant.domain.model.Transaction

/** Résultat global d'une exécution USSD. */
sealed interface ExecuteUssdTransactionResult {
    /**
     * Early outcomes carry no transaction; only Completed holds one.
     */
    data object AccessibilityServiceNotActive : ExecuteUssdTransactionResult
    data object AnotherTransactionInProgress : ExecuteUssdTransactionResult
    data object KeyInvalidated : ExecuteUssdTransactionResult

    /** Le code PIN n'est pas disponible. [reason] = message d'erreur éventuel. */
    data class PinUnavailable(val reason: String?) : ExecuteUssdTransactionResult

    /** Le PIN mémorisé ne respecte pas la longueur attendue. */
    data class WrongPinLength(val storedLength: Int, val expectedLength: Int) : ExecuteUssdTransactionResult

    /**
     * Its transaction's status may still be PENDING, FAILED or CANCELLED.
     */
    data class Completed(val transaction: Transaction) : ExecuteUssdTransactionResult
}
