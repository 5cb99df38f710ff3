/*
 * Three outcomes of a permission check: granted, still pending, or denied.
 */
package com.galriren.momoassistant.presentation.devicelogin

enum class PermissionState {
    GRANTED,
    PENDING,
    DENIED
}
