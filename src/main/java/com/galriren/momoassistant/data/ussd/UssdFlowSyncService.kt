package com.galriren.momoassistant.data.ussd

import android.util.Log
import com.galriren.momoassistant.data.local.dao.UssdFlowCacheDao
import com.galriren.momoassistant.data.local.dao.UssdPairSyncStateDao
import com.galriren.momoassistant.data.local.entity.UssdFlowCacheEntity
import com.galriren.momoassistant.data.local.entity.UssdPairSyncStateEntity
import com.galriren.momoassistant.data.local.prefs.PlatformSessionStore
import com.galriren.momoassistant.domain.usecase.GetActiveNetworkProfilesUseCase
import com.galriren.momoassistant.runtime.platform.PlatformApiClient
import kotlinx.coroutines.flow.first

/**
 * Pulls the remote USSD catalog for the active network profiles and
 * persists it into the local USSD flow cache.
 */
class UssdFlowSyncService(
    private val platformApiClient: PlatformApiClient,
    private val platformSessionStore: PlatformSessionStore,
    private val getActiveNetworkProfilesUseCase: GetActiveNetworkProfilesUseCase,
    private val ussdFlowCacheDao: UssdFlowCacheDao,
    private val ussdPairSyncStateDao: UssdPairSyncStateDao,
    private val serverBackedUssdProviderRegistry: ServerBackedUssdProviderRegistry,
) {
    private companion object {
        const val TAG = "TgaUssdFlowSync"
    }

    /**
     * A failed catalog fetch is logged and leaves the cache in its current
     * state; the caller never sees that failure.
     */
    suspend fun sync() {
        // The onboarding check comes first, so a device that has not finished onboarding is never
        // asked for its token.
        if (!platformSessionStore.isPlatformOnboardingComplete()) {
            Log.d(TAG, "sync() skipped -- onboarding not complete yet")
            return
        }
        val deviceToken = platformSessionStore.getDeviceToken()
        if (deviceToken.isNullOrBlank()) {
            Log.d(TAG, "sync() skipped -- no device token yet")
            return
        }
        // Scope is derived from the locally recorded network profiles; an empty
        // scope is a no-op rather than a request with an empty network list.
        val scope = getActiveNetworkProfilesUseCase().first()
            .map { it.country.isoCode to it.operatorLabel }
            .distinct()
        if (scope.isEmpty()) {
            Log.d(TAG, "sync() skipped -- no SIM-associated network profile to sync")
            return
        }
        val response = try {
            // Pairs are sent as "iso:operator" joined by commas, e.g. [("GH","A"), ("GH","B")]
            // becomes "GH:A,GH:B".
            platformApiClient.getUssdCatalog(deviceToken, scope.joinToString(",") { "${it.first}:${it.second}" })
        } catch (e: Exception) {
            // Any fetch exception returns before a single row is written, and the registry refresh
            // below is skipped too.
            Log.w(TAG, "sync() failed, preserving current cache state: ${e.message}")
            return
        }
        // Pairs are written one by one in response order. An exception from a DAO call is not
        // caught here, so it ends sync() before the registry refresh.
        for (pair in response) {
            processPair(pair)
        }
        // Only reached after a successful fetch; failed fetches keep the prior availability.
        serverBackedUssdProviderRegistry.refresh()
    }

    private suspend fun processPair(pair: PlatformApiClient.UssdCatalogPair) {
        // Sync state is recorded with a fresh timestamp for every pair, including those whose
        // status is not KNOWN.
        ussdPairSyncStateDao.upsert(
            UssdPairSyncStateEntity(
                pair.country,
                pair.operator,
                pair.status,
                System.currentTimeMillis(),
            )
        )
        // Only KNOWN pairs touch the flow cache; any other status leaves existing flows for that
        // pair as they are.
        if (pair.status != "KNOWN") return
        for (flow in pair.flows) {
            processFlow(pair.country, pair.operator, flow)
        }
    }

    private suspend fun processFlow(countryIso: String, operatorLabel: String, flow: PlatformApiClient.UssdCatalogFlow) {
        // If several ACTIVE rows share an operation, only the first returned is compared.
        val activeFlow = ussdFlowCacheDao.getActiveFlows(countryIso, operatorLabel)
            .firstOrNull { it.operation == flow.operation }
        if (activeFlow != null && flow.version == activeFlow.version) {
            return // unchanged -- nothing to do
        }
        // A new version is activated only when nothing is ACTIVE for this operation or the remote
        // version is strictly higher.
        if (activeFlow != null && flow.version < activeFlow.version) {
            // A lower remote version is logged and ignored; the cache is never downgraded.
            Log.w(
                TAG,
                "sync() anomaly: remote version ${flow.version} < local ${activeFlow.version} for " +
                    "$countryIso:$operatorLabel:${flow.operation} -- ignored, never downgraded",
            )
            return
        }
        activateNewVersion(countryIso, operatorLabel, flow, activeFlow)
    }

    /**
     * Validate, write the new definition as DEPRECATED, activate it, then re-read
     * to verify it is ACTIVE. If verification fails, the previously ACTIVE version
     * (if any) is activated again.
     */
    private suspend fun activateNewVersion(
        countryIso: String,
        operatorLabel: String,
        flow: PlatformApiClient.UssdCatalogFlow,
        previousActiveFlow: UssdFlowCacheEntity?,
    ) {
        // VALIDATE -- decode the definition and check it against the checksum.
        val decodeResult = UssdFlowStepJsonCodec.decodeAndVerify(flow.definitionJson, flow.checksum)
        if (decodeResult !is UssdFlowStepJsonCodec.DecodeResult.Success) {
            Log.w(
                TAG,
                "sync() rejected $countryIso:$operatorLabel:${flow.operation} v${flow.version}: " +
                    decodeResult.toString() + " -- current ACTIVE preserved",
            )
            return // rejected; nothing is written
        }
        // The row id is the server's flowId, so re-sending the same flow overwrites that row
        // rather than adding one.
        val newFlowId = flow.flowId
        ussdFlowCacheDao.evictDeprecated(countryIso, operatorLabel, flow.operation) // replace-on-update
        ussdFlowCacheDao.upsert(
            UssdFlowCacheEntity(
                id = newFlowId,
                country = countryIso,
                operatorLabel = operatorLabel,
                operation = flow.operation,
                version = flow.version,
                status = "DEPRECATED", // written non-ACTIVE first, so VERIFY has something real to check
                definitionJson = flow.definitionJson,
                checksum = flow.checksum,
                lastSyncedAt = System.currentTimeMillis(),
            )
        )
        ussdFlowCacheDao.activateVersion(countryIso, operatorLabel, flow.operation, newFlowId) // demote old + promote new
        // VERIFY -- re-read and confirm exactly this version is ACTIVE now.
        val verifyActive = ussdFlowCacheDao.getActiveFlows(countryIso, operatorLabel)
            .firstOrNull { it.operation == flow.operation }
        // A missing ACTIVE row counts as a failure just like a different id. With no previous
        // version, nothing is re-activated.
        if (verifyActive?.id != newFlowId) {
            Log.e(TAG, "sync() VERIFY failed for $countryIso:$operatorLabel:${flow.operation} -- rolling back")
            if (previousActiveFlow != null) {
                // Restore the previously ACTIVE version.
                ussdFlowCacheDao.activateVersion(
                    countryIso, operatorLabel, flow.operation, previousActiveFlow.id,
                )
            }
        }
    }
}
