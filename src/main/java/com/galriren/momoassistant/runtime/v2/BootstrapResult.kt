/*
 * Outcome of a bootstrap attempt; only Failed carries data, a reason string.
 */
package com.galriren.momoassistant.runtime.v2

sealed class BootstrapResult {
    object AlreadyBootstrapped : BootstrapResult()
    object Completed : BootstrapResult()
    data class Failed(val reason: String) : BootstrapResult()
}
