package com.galriren.momoassistant.core.sms

/**
 * Mémorise le point de repère temporel du balayage SMS.
 */
interface SmsScanWatermarkStore {
    /** Point de repère mémorisé, ou null s'il n'y en a aucun. */
    fun get(): Long?

    /** Mémorise le point de repère donné. */
    fun save(watermarkMillis: Long)
}
