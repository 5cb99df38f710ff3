/*
 * Lists the six states a runtime device's status can take.
 */
package com.galriren.momoassistant.domain.model

enum class RuntimeStatus {
    UNREGISTERED,
    PROVISIONING_REQUIRED,
    REGISTERED,
    ONLINE,
    OFFLINE,
    BUSY
}
