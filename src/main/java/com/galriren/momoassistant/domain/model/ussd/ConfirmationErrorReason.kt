/*
 * Lists four reasons a confirmation can fail, from balance to recipient lookup.
 */
package com.galriren.momoassistant.domain.model.ussd

enum class ConfirmationErrorReason {
    INSUFFICIENT_BALANCE,
    INVALID_PIN,
    INVALID_NUMBER,
    RECIPIENT_NOT_FOUND,
}
