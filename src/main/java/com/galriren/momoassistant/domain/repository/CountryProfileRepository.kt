/*
 * Declares one synchronous, non-suspending check that judges a SIM against an optional
 * organization.
 */
package com.galriren.momoassistant.domain.repository

import com.galriren.momoassistant.domain.model.Organization
import com.galriren.momoassistant.domain.model.sim.SimCardInfo

interface CountryProfileRepository {
    fun resolveCompatibility(sim: SimCardInfo, organization: Organization?): CompatibilityResult
}
