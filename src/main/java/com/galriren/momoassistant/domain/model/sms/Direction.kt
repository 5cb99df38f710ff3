/*
 * Movement direction that deriveDirection assigns to a parsed SMS from its type and subtype.
 */
package com.galriren.momoassistant.domain.model.sms

enum class Direction {
    INCOMING,
    OUTGOING
}
