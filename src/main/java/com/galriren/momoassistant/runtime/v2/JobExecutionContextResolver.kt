/*
 * Turns an execution job's JSON payload into a ready Transaction plus the USSD flow to run it, or
 * into a coded failure. resolve copies the payload fields into a RawJobPayload and times
 * resolveFromPayload. It then logs the outcome and records it in the diagnostic trace store, and a
 * failure while doing so never changes the returned result. resolveFromPayload checks type,
 * provider code and network profile in that order, builds the transaction with a generated
 * reference and uid, and fetches the provider's flow. resolveSimCarrierKeyword then rewrites the
 * flow's SelectSim steps, and its slot index also sets the transaction's source SIM slot.
 */
package com.galriren.momoassistant.runtime.v2

import com.galriren.momoassistant.core.diagnostics.DiagnosticSource
import com.galriren.momoassistant.core.diagnostics.DiagnosticTraceStore
import com.galriren.momoassistant.core.security.TransactionUidGenerator
import com.galriren.momoassistant.core.ussd.ReferenceGenerator
import com.galriren.momoassistant.core.ussd.UssdProviderRegistry
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.Operator
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionOrigin
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.matchedOperator
import com.galriren.momoassistant.domain.model.ussd.UssdFlow
import com.galriren.momoassistant.domain.model.ussd.UssdFlowStep
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.usecase.ResolveSimCarrierKeywordUseCase
import com.galriren.momoassistant.domain.usecase.sourceSimSlotFromOrdinal

class JobExecutionContextResolver(
    private val networkProfileRepository: NetworkProfileRepository,
    private val ussdProviderRegistry: UssdProviderRegistry,
    private val resolveSimCarrierKeywordUseCase: ResolveSimCarrierKeywordUseCase,
    private val diagnosticTraceStore: DiagnosticTraceStore,
    private val deviceOwnerRepository: DeviceOwnerRepository,
    private val organizationRepository: OrganizationRepository,
    private val referenceGenerator: ReferenceGenerator,
) {

    /**
     * Resolved carries everything needed to run the job, while Unresolvable pairs a fixed
     * machine-readable code with free-text detail for logs.
     */
    sealed interface Result {
        data class Resolved(
            val transaction: Transaction,
            val flow: UssdFlow,
            val traceId: String? = null,
        ) : Result

        data class Unresolvable(
            val code: String,
            val detail: String,
        ) : Result
    }

    suspend fun resolve(job: ExecutionJob): Result {
        // A missing amount becomes 0.0, and blank ids or display names become null so later code
        // sees absence rather than empty text.
        val payload = RawJobPayload(
            type = job.payload.optString("type"),
            providerCode = job.payload.optString("providerCode"),
            phoneNumber = job.payload.optString("phoneNumber"),
            amount = job.payload.optDouble("amount", 0.0),
            transactionId = job.payload.optString("transactionId").takeIf { it.isNotBlank() },
            beneficiaryId = job.payload.optString("beneficiaryId").takeIf { it.isNotBlank() },
            beneficiaryDisplayName = job.payload.optString("beneficiaryDisplayName").takeIf { it.isNotBlank() },
        )
        // The timing covers only resolveFromPayload, not the payload parsing above.
        val start = System.currentTimeMillis()
        val result = resolveFromPayload(payload)
        val duration = System.currentTimeMillis() - start
        // Only the logging and recording sit inside this try, so an exception thrown by
        // resolveFromPayload itself still propagates to the caller.
        try {
            if (result is Result.Unresolvable) {
                android.util.Log.w(TAG, "CHK-09 ContextResolver FAILED jobId=${job.id} traceId=${payload.transactionId} durationMs=$duration code=${result.code} detail=${result.detail}")
                // The trace is keyed by payload.transactionId, which may be null when the payload
                // had a blank or missing id.
                diagnosticTraceStore.record("CHK-09", DiagnosticSource.CONTEXT_RESOLVER, "FAILED", payload.transactionId, job.id, durationMs = duration, payload = mapOf("code" to result.code, "detail" to result.detail))
            } else {
                android.util.Log.i(TAG, "CHK-09 ContextResolver OK jobId=${job.id} traceId=${payload.transactionId} durationMs=$duration type=${payload.type} providerCode=${payload.providerCode}")
                diagnosticTraceStore.record("CHK-09", DiagnosticSource.CONTEXT_RESOLVER, "OK", payload.transactionId, job.id, durationMs = duration, payload = mapOf("type" to payload.type.orEmpty(), "providerCode" to payload.providerCode.orEmpty()))
            }
        } catch (e: Exception) {
            android.util.Log.w(TAG, "CHK-09 logging failed (non-fatal): ${e.message}")
        }
        return result
    }

    internal suspend fun resolveFromPayload(payload: RawJobPayload): Result {
        // Matching against the enum name is exact and case-sensitive, so a name that differs only
        // in case is rejected, as is an empty type.
        val type = TransactionType.entries.firstOrNull { it.name == payload.type }
            ?: return Result.Unresolvable(
                code = "UNKNOWN_TRANSACTION_TYPE",
                detail = "payload.type=${payload.type}",
            )

        val providerCode = payload.providerCode?.takeIf { it.isNotBlank() }
            ?: return Result.Unresolvable(
                code = "MISSING_PROVIDER_CODE",
                detail = "payload has no providerCode",
            )
        // Each check returns on its first failure, so a rejected payload never reaches the
        // repository lookups or reference generation below.
        val profile = networkProfileRepository.findByProviderCode(providerCode)
            ?: return Result.Unresolvable(
                code = "UNKNOWN_PROVIDER_CODE",
                detail = "No enabled NetworkProfile for providerCode=$providerCode",
            )

        val device = deviceOwnerRepository.getActiveOnce()
        // The fixed "TGA" code is used when there is no active device, its organization is not
        // found, or the organization code is blank.
        val organizationCode = device?.let { organizationRepository.getById(it.organizationId)?.organizationCode }
            ?.takeIf { it.isNotBlank() }
            ?: "TGA"
        // The reference is generated before the flow lookup, so it is produced even when the
        // result ends up as NO_USSD_FLOW.
        val reference = referenceGenerator.generate(
            origin = TransactionOrigin.RUNTIME_AUTO,
            organizationCode = organizationCode,
            country = profile.country,
        )
        val uid = TransactionUidGenerator.generate()

        val baseTransaction = Transaction(
            transactionType = type,
            amount = payload.amount,
            phoneNumber = payload.phoneNumber?.takeIf { it.isNotBlank() } ?: "",
            networkProfileId = profile.id,
            beneficiaryId = payload.beneficiaryId,
            expectedRecipientDisplayName = payload.beneficiaryDisplayName,
            operator = profile.matchedOperator() ?: Operator.MTN,
            country = profile.country,
            reference = reference,
            transactionUid = uid,
            ussdCode = ussdProviderRegistry.getCatalog(profile).provider.baseCode,
            origin = TransactionOrigin.RUNTIME_AUTO,
        )
        // The flow is chosen from the built transaction, which is why the transaction must exist
        // before this lookup.
        val flow = ussdProviderRegistry.getCatalog(profile).getFlow(baseTransaction)
            ?: return Result.Unresolvable(
                code = "NO_USSD_FLOW",
                detail = "${type.name} on profile ${profile.name}",
            )

        // The slot index is null when the flow has no SelectSim step.
        val (resolvedFlow, resolvedSlotIndex) = resolveSimCarrierKeyword(flow, profile)
        return Result.Resolved(
            transaction = baseTransaction.copy(sourceSimSlot = sourceSimSlotFromOrdinal(resolvedSlotIndex)),
            flow = resolvedFlow,
            traceId = payload.transactionId,
        )
    }

    /**
     * Only the first SelectSim step's keyword is sent to the use case as the fallback, but the
     * result is applied to every SelectSim step in the flow.
     */
    private suspend fun resolveSimCarrierKeyword(
        flow: UssdFlow,
        profile: NetworkProfile,
    ): Pair<UssdFlow, Int?> {
        val selectStep = flow.steps
            .filterIsInstance<UssdFlowStep.SelectSim>()
            .firstOrNull()
            ?: return flow to null
        val resolved = resolveSimCarrierKeywordUseCase(
            profile = profile,
            fallbackKeyword = selectStep.carrierKeyword,
        )
        // If neither keyword nor slot changed, the original flow is returned without copying.
        if (resolved.carrierKeyword == selectStep.carrierKeyword && resolved.slotIndex == selectStep.simSlotIndex) {
            return flow to resolved.slotIndex
        }
        // Step order is kept, and a flow with two SelectSim steps gets the same keyword and slot
        // written into both.
        val updatedSteps = flow.steps.map { step ->
            if (step is UssdFlowStep.SelectSim) {
                step.copy(
                    carrierKeyword = resolved.carrierKeyword,
                    simSlotIndex = resolved.slotIndex,
                )
            } else {
                step
            }
        }
        return flow.copy(steps = updatedSteps) to resolved.slotIndex
    }

    private companion object {
        const val TAG = "JobExecutionContextResolver"
    }
}
