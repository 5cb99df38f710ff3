/*
 * Inserts a user, seeds default agent permissions for the user's role, then seeds default network
 * profiles for the countries of the user's organization.
 */
package com.galriren.momoassistant.domain.usecase

import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.User
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.UserRepository
import com.galriren.momoassistant.domain.usecase.security.SeedDefaultAgentPermissionsUseCase

class CreateUserUseCase(
    private val userRepository: UserRepository,
    private val seedDefaultAgentPermissionsUseCase: SeedDefaultAgentPermissionsUseCase,
    private val seedDefaultNetworkProfilesUseCase: SeedDefaultNetworkProfilesUseCase,
    private val organizationRepository: OrganizationRepository
) {
    suspend operator fun invoke(user: User): Long {
        val userId = userRepository.insert(user)
        seedDefaultAgentPermissionsUseCase(userId, role = user.role)
        val org = organizationRepository.getById(user.organizationId)
        // listOfNotNull drops missing countries. If the primary is BENIN and the secondary is
        // null, the list is [BENIN]. If the organization is not found, the list is empty.
        val targetCountries = listOfNotNull(org?.primaryCountry, org?.secondaryCountry)
        // An empty list means profiles are seeded for every Country entry instead.
        if (targetCountries.isNotEmpty()) {
            seedDefaultNetworkProfilesUseCase(targetCountries)
        } else {
            // Seed for everything if no org country reference
            seedDefaultNetworkProfilesUseCase(Country.entries)
        }
        // The id from insert is returned. CompleteOnboardingUseCase reloads the user with it.
        return userId
    }
}
