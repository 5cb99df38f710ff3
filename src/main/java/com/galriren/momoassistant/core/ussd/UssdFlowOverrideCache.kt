package com.galriren.momoassistant.core.ussd

import com.galriren.momoassistant.domain.model.ussd.UssdFlow
import com.galriren.momoassistant.domain.model.ussd.UssdFlowOverrideKey
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.UssdFlowConfigRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * In-memory cache of the currently effective [UssdFlow] overrides, built by joining the
 * network profiles with their flow configs and keyed by [UssdFlowOverrideKey].
 *
 * The collection launched in [scope] keeps the `@Volatile` [snapshot] fresh, so the
 * synchronous [getFlow] answers without suspending. Updates are atomic because the new
 * map is assigned wholesale.
 */
class UssdFlowOverrideCache(
    networkProfileRepository: NetworkProfileRepository,
    ussdFlowConfigRepository: UssdFlowConfigRepository,
    scope: CoroutineScope,
) {
    @Volatile
    private var snapshot: Map<UssdFlowOverrideKey, UssdFlow> = emptyMap()

    init {
        // combine emits only after both repositories have emitted at least once; until then the
        // snapshot stays empty and getFlow returns null.
        combine(
            networkProfileRepository.getAll(),
            ussdFlowConfigRepository.getAll(),
        ) { profiles, configs ->
            val profilesById = profiles.associateBy { it.id }
            // Configs whose network profile is absent are dropped rather than failing the whole
            // map.
            configs.mapNotNull { config ->
                val profile = profilesById[config.networkProfileId] ?: return@mapNotNull null
                val key = UssdFlowOverrideKey(
                    country = profile.country,
                    operatorLabel = profile.operatorLabel,
                    transactionType = config.transactionType,
                )
                val flow = UssdFlow(
                    transactionType = config.transactionType,
                    steps = UssdFlowStepTokenMapper.fromTokens(
                        tokens = config.steps,
                        baseCode = profile.baseCode,
                        carrierKeyword = profile.operatorLabel,
                    ),
                )
                // toMap keeps the last pair per key, so among duplicate configs the later one
                // wins.
                key to flow
            }.toMap()
        }.onEach { snapshot = it }
            .launchIn(scope)
    }

    /**
     * Null means no override for key, including before the first emission.
     */
    fun getFlow(key: UssdFlowOverrideKey): UssdFlow? = snapshot[key]
}
