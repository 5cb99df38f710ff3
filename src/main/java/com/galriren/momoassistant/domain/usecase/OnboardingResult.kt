/*
 * Groups the three results of onboarding: the organization, its station id and the user.
 */
package com.galriren.momoassistant.domain.usecase

import com.galriren.momoassistant.domain.model.Organization
import com.galriren.momoassistant.domain.model.User

data class OnboardingResult(
    val organization: Organization,
    val stationId: Long,
    val user: User
)
