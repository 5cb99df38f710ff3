/*
 * Lists the supported mobile-money operators, each with a human-readable display label.
 */
package com.galriren.momoassistant.domain.model

enum class Operator(val label: String) {
    MTN("MTN Mobile Money"),
    MOOV("Moov Money"),
    TELECEL("Telecel Cash"),
    CELTIS("Celtiis Bénin"),
    ORANGE("Orange Money"),
}
