/*
 * Runs a USSD flow action in two stages: restriction providers are polled first, and the injected
 * executor runs only if none of them refuses. A refusal returns a Failure at once. Otherwise the
 * engine waits the longest delay any provider asked for and then calls the executor. Both outcomes
 * of the check are logged and recorded in the diagnostic trace store under checkpoint "CHK-10",
 * with the time elapsed since the check began. The executor's outcome is then converted by
 * mapResult into a Success or Failure.
 */
package com.galriren.momoassistant.runtime.v2.engine.ussd

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.galriren.momoassistant.core.diagnostics.DiagnosticSource
import com.galriren.momoassistant.core.diagnostics.DiagnosticTraceStore
import com.galriren.momoassistant.core.security.policy.RuntimeExecutionDecision
import com.galriren.momoassistant.core.security.policy.RuntimeRestrictionProvider
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.ussd.UssdFlow
import com.galriren.momoassistant.domain.usecase.ExecuteUssdTransactionResult
import com.galriren.momoassistant.runtime.v2.engine.ExecutionAction
import com.galriren.momoassistant.runtime.v2.engine.ExecutionActionResult
import com.galriren.momoassistant.runtime.v2.engine.ExecutionEngine
import kotlin.collections.emptyList
import kotlin.time.Duration
import kotlinx.coroutines.delay

/**
 * [ExecutionEngine] implementation that adapts a USSD transaction executor into
 * v2 [ExecutionActionResult] semantics.
 */
class UssdExecutionEngine(
    private val executeUssdTransaction: suspend (
        host: FragmentActivity,
        flow: UssdFlow,
        transaction: Transaction,
        traceId: String?,
    ) -> ExecuteUssdTransactionResult,
    private val diagnosticTraceStore: DiagnosticTraceStore,
    /**
     * CHK-10 (RuntimeRestrictions): restriction providers queried (fail-safe,
     * first-match blocking) before delegating to [executeUssdTransaction]. Empty by default.
     */
    private val restrictionProviders: List<RuntimeRestrictionProvider> = emptyList(),

    ) : ExecutionEngine {

    override suspend fun execute(action: ExecutionAction): ExecutionActionResult = when (action) {
        is ExecutionAction.RunUssdFlow -> {
            // --- CHK-10 RuntimeRestrictions pre-check ---
            // Fail-safe; empty providers = no-op.
            val checkStartMs = System.currentTimeMillis()

            // Holds the largest delay seen so far, not the sum: providers asking for 2s and 5s
            // give a single 5s wait.
            var appliedDelay = Duration.ZERO
            var blockDecision: RuntimeExecutionDecision? = null

            // Providers are asked in list order. Providers after the first refusal are never
            // asked, and delays gathered before the refusal are dropped because the block path
            // returns before waiting.
            for (provider in restrictionProviders) {
                try {
                    // The catch covers both the decision and the delay comparison, so a throwing
                    // provider adds neither a block nor a delay.
                    val decision = provider.getDecision()
                    if (!decision.execute) {
                        blockDecision = decision
                        break
                    }
                    if (decision.delay > appliedDelay) appliedDelay = decision.delay
                } catch (e: Exception) {
                    // A throwing RuntimeRestrictions provider must never crash the
                    // execution engine. Log and treat as allow (fail-safe).
                    runCatching {
                        // Wrapped in runCatching so that a failure inside logging cannot escape
                        // the catch block and end the loop.
                        Log.w(
                            TAG,
                            "CHK-10 RuntimeRestrictions provider threw (ignored, fail-safe) traceId=${action.traceId} provider=${provider::class.simpleName}: ${e.message}"
                        )
                    }
                }
            }

            // blockDecision is non-null only when a provider set execute=false.
            blockDecision?.let { blocked ->
                val durationMs = System.currentTimeMillis() - checkStartMs
                // Here durationMs covers only the time spent polling providers, since no delay has
                // been applied yet.
                runCatching {
                    Log.w(TAG, "Transaction execution blocked: ${blocked.blockReason}")
                    Log.w(
                        TAG,
                        "CHK-10 RuntimeRestrictions FAILED traceId=${action.traceId}" +
                                " durationMs=$durationMs" +
                                " reason=${blocked.blockReason}"
                    )
                }
                // This call sits outside runCatching, so an exception thrown by the trace store
                // propagates out of execute.
                diagnosticTraceStore.record(
                    checkpointId = "CHK-10",
                    source = DiagnosticSource.USSD_ENGINE,
                    status = "FAILED",
                    traceId = action.traceId,
                    durationMs = durationMs,
                    payload = mapOf<String, Any>("reason" to blocked.blockReason.toString()),
                )
                // Returns from execute itself, skipping the delay, the OK record and the executor
                // call.
                return@execute ExecutionActionResult.Failure("Blocked by policy: ${blocked.blockReason}")
            }

            // When no provider asked for a delay, or every provider threw, appliedDelay stays zero
            // and no suspension happens.
            if (appliedDelay > Duration.ZERO) {
                runCatching {
                    Log.w(TAG, "Applying restriction policy delay: $appliedDelay")
                }
                // If the coroutine is cancelled during this wait, delay throws, and the executor
                // is never called.
                delay(appliedDelay)
            }

            // Measured after the wait, so it includes the applied delay: a 5s policy delay yields
            // a durationMs of at least 5000.
            val okDurationMs = System.currentTimeMillis() - checkStartMs
            runCatching {
                Log.i(
                    TAG,
                    "CHK-10 RuntimeRestrictions OK traceId=${action.traceId}" +
                            " durationMs=$okDurationMs" +
                            " appliedDelay=$appliedDelay"
                )
            }
            // Records appliedDelayMs in whole milliseconds, which is 0 when no provider asked for
            // a delay.
            diagnosticTraceStore.record(
                checkpointId = "CHK-10",
                source = DiagnosticSource.USSD_ENGINE,
                status = "OK",
                traceId = action.traceId,
                durationMs = okDurationMs,
                    payload = mapOf<String, Any>(
                "appliedDelayMs" to appliedDelay.inWholeMilliseconds,
                    ),
                )

                // The action's host, flow, transaction and traceId are passed through unchanged,
                // and whatever the executor returns is converted by mapResult.
                mapResult(
                    result = executeUssdTransaction(
                        action.host,
                        action.flow,
                        action.transaction,
                        action.traceId,
                    ),
                )
        }
    }

    /**
     * Only Completed can produce Success or carry observedRecipientName. Every other result
     * becomes a Failure with a fixed message.
     */
    internal fun mapResult(result: ExecuteUssdTransactionResult): ExecutionActionResult = when (result) {
        is ExecuteUssdTransactionResult.Completed -> {
            val transaction = result.transaction
            val observedRecipientName = transaction.observedRecipientName
            // Only the FAILED status counts as failure here; any other status on a completed
            // transaction is reported as Success.
            if (transaction.status == TransactionStatus.FAILED) {
                ExecutionActionResult.Failure(
                    reason = transaction.resultMessage ?: "USSD execution failed",
                    observedRecipientName = observedRecipientName,
                )
            } else {
                ExecutionActionResult.Success(
                    output = transaction.resultMessage,
                    observedRecipientName = observedRecipientName,
                )
            }
        }
        is ExecuteUssdTransactionResult.PinUnavailable -> {
            // A null reason is shown as "unknown reason" rather than "null".
            ExecutionActionResult.Failure("PIN unavailable: ${result.reason ?: "unknown reason"}")
        }
        is ExecuteUssdTransactionResult.WrongPinLength -> {
            // Reports both lengths, e.g. "stored=4 expected=5", so the mismatch is visible in the
            // failure reason.
            ExecutionActionResult.Failure(
                "Wrong PIN length: stored=${result.storedLength} expected=${result.expectedLength}"
            )
        }
        ExecuteUssdTransactionResult.AccessibilityServiceNotActive -> {
            ExecutionActionResult.Failure("Accessibility service not active")
        }
        ExecuteUssdTransactionResult.AnotherTransactionInProgress -> {
            ExecutionActionResult.Failure("Another transaction already in progress")
        }
        ExecuteUssdTransactionResult.KeyInvalidated -> {
            ExecutionActionResult.Failure("KeyStore key permanently invalidated")
        }
    }

    /**
     * Tag shared by every Log call in this engine.
     */
    private companion object { const val TAG = "UssdExecutionEngine" }
}
