package com.galriren.momoassistant.domain.model

/**
 * Source de preuve utilisée par la réconciliation.
 */
enum class ReconciliationSource {
    /**
     * Reordering constants changes ordinal() and compareTo results.
     */
    SMS,
    USSD_TEXT,
}
