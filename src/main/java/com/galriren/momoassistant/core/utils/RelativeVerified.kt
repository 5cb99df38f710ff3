/*
 * Holds the result of toRelativeVerified: elapsed seconds, elapsed minutes, or a formatted date.
 */
package com.galriren.momoassistant.core.utils

sealed class RelativeVerified {
    data class SecondsAgo(val seconds: Int) : RelativeVerified()
    data class MinutesAgo(val minutes: Int) : RelativeVerified()
    data class Absolute(val formatted: String) : RelativeVerified()
}
