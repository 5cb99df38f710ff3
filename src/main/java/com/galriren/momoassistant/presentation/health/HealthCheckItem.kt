/*
 * Holds one health check result with its status and reason, plus an optional action label and
 * callback that both default to null.
 */
package com.galriren.momoassistant.presentation.health

data class HealthCheckItem(
    val id: String,
    val title: String,
    val description: String,
    val status: HealthStatus,
    val reason: String,
    val actionText: String? = null,
    val onAction: (() -> Unit)? = null
)
