/*
 * Lists the six origins a transaction can have, each with a French display label.
 */
package com.galriren.momoassistant.domain.model

enum class TransactionOrigin(val label: String) {
    MANUAL("Saisie manuelle"),
    USSD_ENGINE("Moteur USSD"),
    IMPORTED("Importé"),
    HUSTLERPAY("Job HustlerPay"),
    SMS_DETECTED("Détecté par SMS"),
    RUNTIME_AUTO("Job Runtime automatique")
}
