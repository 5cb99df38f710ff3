/*
 * The four values a FundsReservation's status can take.
 */
package com.galriren.momoassistant.core.finance.reservation

enum class FundsReservationStatus {
    ACTIVE,
    EXECUTED,
    RELEASED,
    EXPIRED
}
