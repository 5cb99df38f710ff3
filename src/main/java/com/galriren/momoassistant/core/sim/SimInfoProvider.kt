/*
 * Declares a single query that returns the available SIMs wrapped in a SimSelectionResult.
 */
package com.galriren.momoassistant.core.sim

import com.galriren.momoassistant.domain.model.sim.SimSelectionResult

interface SimInfoProvider {
    fun getAvailableSims(): SimSelectionResult
}
