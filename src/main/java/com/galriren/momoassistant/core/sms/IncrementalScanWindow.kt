package com.galriren.momoassistant.core.sms

import kotlin.math.max

internal const val DAY_MS = 24 * 60 * 60 * 1000L

/**
 * Début de la fenêtre de scan : sans watermark, plancher d'historique
 * now − lookbackDays ; sinon max(watermark − overlap, plancher) — garantit que le
 * chevauchement ne peut jamais étendre la requête au-delà de l'historique borné.
 */
internal fun computeIncrementalWindowStart(
    now: Long,
    watermarkMillis: Long?,
    lookbackDays: Long,
    overlapMillis: Long
): Long {
    val historyFloor = now - lookbackDays * DAY_MS
    if (watermarkMillis == null) return historyFloor
    // With now at day 10 and a 7-day lookback, the floor is day 3. A watermark at day 5 with a
    // 1-day overlap gives day 4; a watermark at day 3 gives day 2, which is raised to day 3.
    return max(watermarkMillis - overlapMillis, historyFloor)
}
