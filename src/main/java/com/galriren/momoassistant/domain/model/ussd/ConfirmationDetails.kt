/*
 * Carries recipient name, phone, amount and fee, any of which may be null.
 */
package com.galriren.momoassistant.domain.model.ussd

data class ConfirmationDetails(
    val recipientName: String?,
    val recipientPhone: String?,
    val amount: Double?,
    val fee: Double?,
)
