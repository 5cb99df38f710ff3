/*
 * Decides whether a SIM may be used with an organization by comparing the SIM's country ISO code
 * with the organization's primary and secondary country codes. The checks run in a fixed order:
 * missing organization, no configured countries, unknown SIM country (allowed), then a membership
 * test.
 */
package com.galriren.momoassistant.data.repository

import com.galriren.momoassistant.domain.model.Organization
import com.galriren.momoassistant.domain.model.sim.SimCardInfo
import com.galriren.momoassistant.domain.repository.CompatibilityReason
import com.galriren.momoassistant.domain.repository.CompatibilityResult
import com.galriren.momoassistant.domain.repository.CountryProfileRepository

class CountryProfileRepositoryImpl : CountryProfileRepository {

    override fun resolveCompatibility(sim: SimCardInfo, organization: Organization?): CompatibilityResult {
        if (organization == null) {
            return CompatibilityResult(ready = false, reason = CompatibilityReason.NO_ORGANIZATION)
        }

        // Either country may be null. Only the non-null ones count, so having one country is
        // enough to continue.
        val configuredCountries = listOfNotNull(organization.primaryCountry, organization.secondaryCountry)
        if (configuredCountries.isEmpty()) {
            return CompatibilityResult(ready = false, reason = CompatibilityReason.NO_COUNTRY_CONFIGURED)
        }

        // The SIM code is trimmed and uppercased, so " ke " compares as "KE".
        val simCountryIso = sim.countryIso?.trim()?.uppercase()
        if (simCountryIso.isNullOrEmpty()) {
            // Without a known SIM country ISO, do not hard-block the flow.
            return CompatibilityResult(ready = true, reason = CompatibilityReason.READY)
        }

        // Each organization code is uppercased to match the normalized SIM code. A country whose
        // isoCode is null contributes nothing.
        val countryCodes = listOfNotNull(
            organization.primaryCountry?.isoCode?.uppercase(),
            organization.secondaryCountry?.isoCode?.uppercase()
        )

        // For example, SIM "ke" with primary "KE" gives READY, while SIM "KE" with only "UG"
        // configured gives COUNTRY_NOT_ALLOWED.
        return if (simCountryIso in countryCodes) {
            CompatibilityResult(ready = true, reason = CompatibilityReason.READY)
        } else {
            CompatibilityResult(ready = false, reason = CompatibilityReason.COUNTRY_NOT_ALLOWED)
        }
    }
}
