/*
 * Runs first-time setup. It cleans and checks the organization code, then finds or creates the
 * organization, its station and the agent user, in that order, inside the block given to
 * transactionProvider.runInTransaction. The order matters because the station lookup needs the
 * organization id, and the user lookup needs the station id. The organization, the station id and
 * the user come back together as an OnboardingResult.
 */
package com.galriren.momoassistant.domain.usecase

import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Organization
import com.galriren.momoassistant.domain.model.Station
import com.galriren.momoassistant.domain.model.User
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.StationRepository
import com.galriren.momoassistant.domain.repository.TransactionProvider
import com.galriren.momoassistant.domain.repository.UserRepository
import java.util.Locale
import kotlinx.coroutines.flow.first

/**
 * Centralizes the "first time setup" of the app.
 */
class CompleteOnboardingUseCase(
    internal val organizationRepository: OrganizationRepository,
    internal val stationRepository: StationRepository,
    internal val userRepository: UserRepository,
    internal val createUserUseCase: CreateUserUseCase,
    private val transactionProvider: TransactionProvider
) {
    suspend operator fun invoke(
        orgName: String,
        orgCode: String,
        stationName: String,
        agentName: String,
        primaryCountry: Country?,
        secondaryCountry: Country?
    ): OnboardingResult {
        // Trims and upper-cases the code with a fixed Locale.US, so " ab12 " becomes "AB12" on any
        // device locale.
        val cleanCode = orgCode.trim().uppercase(Locale.US)
        // Validation runs before the transaction starts. An invalid code throws
        // IllegalArgumentException before any repository is read or written.
        if (!TransactionValidator.isOrganizationCodeValid(cleanCode)) {
            throw IllegalArgumentException("Code d'organisation invalide.")
        }

        return transactionProvider.runInTransaction {
            var organization: Organization
            val name = orgName.trim()
            val st = stationName.trim()
            val agent = agentName.trim()
            
            // 1. Organization
            val existing = organizationRepository.getAll().first().firstOrNull { it.name.equals(name, ignoreCase = true) }
            // The name match ignores case, so "acme" reuses a stored "ACME". The stored name is
            // kept, but the code and both countries are replaced, and a null country overwrites a
            // stored one.
            organization = if (existing != null) {
                val updated = existing.copy(
                    organizationCode = cleanCode,
                    primaryCountry = primaryCountry,
                    secondaryCountry = secondaryCountry
                )
                organizationRepository.update(updated)
                updated
            } else {
                // Insert returns only the new id. The organization is then re-read by that id so
                // the result carries the stored row and its id, and a missing row throws
                // IllegalStateException.
                val newOrgId = organizationRepository.insert(
                    Organization(
                        name = name,
                        organizationCode = cleanCode,
                        primaryCountry = primaryCountry,
                        secondaryCountry = secondaryCountry
                    )
                )
                organizationRepository.getById(newOrgId) ?: throw IllegalStateException("Impossible de récupérer l'organisation après insertion.")
            }

            // 2. Station
            val orgStations = stationRepository.getStationsForOrganization(organization.id)
            // Within this organization, a station with the same name, ignoring case, is reused.
            // Otherwise a new station is inserted, and only its id is kept.
            val stationId = orgStations.find { it.name.equals(st, ignoreCase = true) }?.id
                ?: stationRepository.insert(Station(organizationId = organization.id, name = st))

            // 3. User
            val userList = userRepository.getByOrganization(organization.id).first()
            // A user is reused only when both the display name (ignoring case) and the station
            // match. The same name at another station creates a new user.
            val existingUser = userList.find { it.displayName.equals(agent, ignoreCase = true) && it.stationId == stationId }
            // New users go through createUserUseCase, which also seeds permissions and network
            // profiles. The user is then reloaded by the returned id.
            val user = existingUser ?: userRepository.getById(
                createUserUseCase(
                    User(
                        organizationId = organization.id,
                        stationId = stationId,
                        displayName = agent
                    )
                )
            ) ?: throw IllegalStateException("Impossible de récupérer l'utilisateur après insertion.")

            OnboardingResult(organization, stationId, user)
        }
    }

}
