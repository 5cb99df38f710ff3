package com.galriren.momoassistant.service.accessibility

/**
 * @param revision incrémenté à chaque mutation ; sert de version optimiste pour les mises à jour
 * concurrentes.
 */
data class UssdSessionSnapshot(
    val state: UssdSessionState,
    val revision: Long = 0
)
