@file:JvmName("VersionPolicyViewModelKt")

package com.galriren.momoassistant.presentation.navigation

/**
 * Internal, so it is visible across the module, not just this file.
 */
internal const val TAG = "VersionPolicyViewModel"

/** Statuses that block access entirely. */
internal val HARD_BLOCKING_STATUSES = setOf("DISABLED", "BETA_EXPIRED", "SECURITY_UPDATE_REQUIRED", "API_TOO_OLD")

/** Statuses that show a warning but still allow access. */
internal val SOFT_WARNING_STATUSES = setOf("UPDATE_AVAILABLE", "BETA_EXPIRING_SOON")
