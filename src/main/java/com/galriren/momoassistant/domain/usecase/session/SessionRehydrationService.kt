package com.galriren.momoassistant.domain.usecase.session

import com.galriren.momoassistant.domain.model.Organization
import com.galriren.momoassistant.domain.model.Station
import com.galriren.momoassistant.domain.model.User
import com.galriren.momoassistant.domain.model.UserRole
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.StationRepository
import com.galriren.momoassistant.domain.repository.TransactionProvider
import com.galriren.momoassistant.domain.repository.UserRepository
import com.galriren.momoassistant.domain.usecase.CreateUserUseCase
import com.galriren.momoassistant.runtime.platform.PlatformApiClient
import kotlin.coroutines.cancellation.CancellationException

/**
 * Moment de réhydratation applicative.
 *
 * Responsabilité :
 * - convertir le résultat backend "user me" en contexte local persistant
 * - résoudre les entités locales depuis les identifiants UUID backend
 *
 * Ce service ne connaît pas :
 * - le stockage des tokens
 * - l'état UI
 * - la navigation
 *
 * Il construit uniquement :
 * Organization + User + Stations en base locale.
 */
class SessionRehydrationService(
    private val organizationRepository: OrganizationRepository,
    private val stationRepository: StationRepository,
    private val userRepository: UserRepository,
    private val createUserUseCase: CreateUserUseCase,
    private val transactionProvider: TransactionProvider
) {

    sealed interface Result {

        data class Resolved(
            val context: SessionContext
        ) : Result

        sealed interface Failure : Result {
            data object NoOrganization : Failure
            data object InvalidBackendResponse : Failure
            data class PersistenceFailure(val cause: Throwable) : Failure
            data class Unexpected(val cause: Throwable) : Failure
        }
    }

    /**
     * activeStation is null when there are zero or several stations. availableStations follows the
     * backend order and may be empty.
     */
    data class SessionContext(
        val organization: Organization,
        val user: User,
        val activeStation: Station?,
        val availableStations: List<Station>
    )

    /**
     * Reconstruit le contexte local depuis la réponse backend.
     *
     * Règles :
     * - organisation obligatoire
     * - stations optionnelles
     * - user toujours résolu (créé si absent)
     *
     * Les entités déjà présentes localement sont réutilisées telles quelles,
     * les absentes sont créées, le tout dans une transaction.
     */
    suspend fun rehydrate(
        me: PlatformApiClient.UserMeResult
    ): Result {
        /**
         * A missing organization returns before the transaction starts, so nothing is written.
         */
        val organizationSummary = me.organization
            ?: return Result.Failure.NoOrganization

        /**
         * The backend user UUID is the lookup key for the local user. A blank value is rejected up
         * front.
         */
        if (me.userId.isBlank()) {
            return Result.Failure.InvalidBackendResponse
        }

        return try {
            // Lookups and inserts for the organization, user and stations all run in one
            // runInTransaction block, so they succeed or fail together.
            transactionProvider.runInTransaction {

                // 1. Résolution organisation (idempotente)
                val organization = resolveOrganization(organizationSummary)

                // 2. Résolution user (idempotente + création si nécessaire)
                val user = resolveUser(
                    me = me,
                    organizationId = organization.id
                )

                // 3. Résolution stations (idempotente)
                val stations = me.stations.map { stationSummary ->
                    resolveStation(
                        stationSummary = stationSummary,
                        organizationId = organization.id
                    )
                }

                // 4. Station active : uniquement s'il n'y en a qu'une
                val activeStation = stations.singleOrNull()

                Result.Resolved(
                    SessionContext(
                        organization = organization,
                        user = user,
                        activeStation = activeStation,
                        availableStations = stations
                    )
                )
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: IllegalStateException) {
            // error() throws IllegalStateException, so a row that cannot be read back after insert
            // is reported here as PersistenceFailure. This catch must stay above the general
            // Exception catch.
            Result.Failure.PersistenceFailure(exception)
        } catch (exception: Exception) {
            Result.Failure.Unexpected(exception)
        }
    }

    /**
     * Résolution organisation idempotente.
     *
     * Stratégie :
     * - lookup via UUID backend
     * - création si absent
     */
    private suspend fun resolveOrganization(summary: PlatformApiClient.OrganizationSummary): Organization {
        // An existing organization is returned as stored. Its name and code are not refreshed from
        // the summary.
        val existing = organizationRepository.getByUuid(summary.id)
        if (existing != null) return existing

        val organizationId = organizationRepository.insert(
            Organization(
                name = summary.name,
                organizationCode = summary.organizationCode,
                uuid = summary.id
            )
        )

        // Reloading gives the caller the entity with its database-assigned id.
        return organizationRepository.getById(organizationId)
            ?: error("Impossible de récupérer l'organisation après insertion.")
    }

    /**
     * Résolution station idempotente.
     */
    private suspend fun resolveStation(
        stationSummary: PlatformApiClient.StationSummary,
        organizationId: Long
    ): Station {
        // An existing station is returned as stored, even if its organizationId differs from the
        // one passed in.
        val existing = stationRepository.getByUuid(stationSummary.id)
        if (existing != null) return existing

        val stationId = stationRepository.insert(
            Station(
                organizationId = organizationId,
                name = stationSummary.name,
                uuid = stationSummary.id
            )
        )

        return stationRepository.getById(stationId)
            ?: error("Impossible de récupérer la station après insertion.")
    }

    /**
     * Résolution utilisateur idempotente.
     *
     * Règles :
     * - lookup via UUID backend
     * - création si absent
     */
    private suspend fun resolveUser(
        me: PlatformApiClient.UserMeResult,
        organizationId: Long
    ): User {
        val existing = userRepository.getByUuid(me.userId)
        if (existing != null) return existing

        // Any role string containing "ADMIN" as a substring maps to ADMIN. Every other value,
        // including an empty one, maps to AGENT. The role is only decided here, so an existing
        // user keeps whatever role was stored first.
        val role = if (me.role.contains("ADMIN")) UserRole.ADMIN else UserRole.AGENT

        val user = User(
            organizationId = organizationId,
            displayName = me.displayName,
            role = role,
            email = me.email,
            uuid = me.userId
        )

        val userId = createUserUseCase(user)

        return userRepository.getById(userId)
            ?: error("Impossible de récupérer l'utilisateur après insertion.")
    }
}
