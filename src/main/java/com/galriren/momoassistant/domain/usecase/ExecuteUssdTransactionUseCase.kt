/*
 * Runs one mobile-money transaction over USSD, from PIN unlock to a stored final status, allowing
 * at most one run at a time per instance of the use case. invoke first checks the version policy.
 * withExclusiveExecution then takes a non-blocking mutex, or force-cancels a run that has been
 * stuck past the threshold, and calls executeLocked. executeLocked unlocks and checks the PIN,
 * gathers owner, organization and device data, and fills in the reference and UID.
 * executeWithResolvedPin inserts a PENDING row, runs the USSD executor while the PIN is sent
 * through the handoff channel, and classifies the last screen text. It then derives the status and
 * message with the top-level helpers and updates the row, returning the record the repository
 * reports as persisted.
 */
package com.galriren.momoassistant.domain.usecase

import com.galriren.momoassistant.core.ussd.UssdExecutionResult
import com.galriren.momoassistant.core.utils.normalizeName
import com.galriren.momoassistant.domain.model.RecipientConfirmationPolicy
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.TransactionUpdateOutcome
import kotlin.NoWhenBranchMatchedException
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.galriren.momoassistant.core.diagnostics.DiagnosticSource
import com.galriren.momoassistant.core.diagnostics.DiagnosticTraceStore
import com.galriren.momoassistant.core.security.SecurePinEraser
import com.galriren.momoassistant.core.security.TransactionUidGenerator
import com.galriren.momoassistant.core.ussd.ConfirmationParser
import com.galriren.momoassistant.core.ussd.DefaultConfirmationParser
import com.galriren.momoassistant.core.ussd.DefaultUssdResponseParser
import com.galriren.momoassistant.core.ussd.PinHandoffChannel
import com.galriren.momoassistant.core.ussd.ReferenceGenerator
import com.galriren.momoassistant.core.ussd.UssdActionDispatcher
import com.galriren.momoassistant.core.ussd.UssdDebugTrace
import com.galriren.momoassistant.core.ussd.UssdExecutionContext
import com.galriren.momoassistant.core.ussd.UssdExecutor
import com.galriren.momoassistant.core.ussd.UssdResponseParser
import com.galriren.momoassistant.core.version.VersionManager
import com.galriren.momoassistant.domain.model.VerificationMethod
import com.galriren.momoassistant.domain.model.recipientConfirmationPolicy
import com.galriren.momoassistant.domain.model.security.UnlockPinResult
import com.galriren.momoassistant.domain.model.ussd.UssdFlow
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.RuntimeDeviceRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.domain.usecase.security.UnlockPinForTransactionUseCase
import com.galriren.momoassistant.service.accessibility.UssdSessionManager
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * Decides whether the recipient shown by the operator can be accepted without asking the user.
 * When a name was parsed, it must equal the expected name after both go through normalizeName, so
 * a null expected name always gives false. When no name was parsed, the answer depends only on
 * whether the policy is IF_NAME_DETECTED.
 */
fun shouldAutoConfirmRecipient(
    parsedName: String?,
    expectedDisplayName: String?,
    policy: RecipientConfirmationPolicy,
): Boolean {
    // Normalized once up front; a null expected name stays null, so no parsed name can match it.
    val expected = expectedDisplayName?.let(::normalizeName)
    return when {
        // Nom capturé -> confirmation auto seulement s'il correspond au nom attendu.
        parsedName != null -> expected != null && normalizeName(parsedName) == expected
        // Aucun nom capturé : confirmation automatique seulement selon la politique.
        else -> policy == RecipientConfirmationPolicy.IF_NAME_DETECTED
    }
}

/**
 * Maps the executor outcome and the parser's classification to the status that is stored. The
 * authorization-pending flag wins over every result kind.
 */
internal fun determineFinalTransactionStatus(
    executionResult: UssdExecutionResult,
    classifiedStatus: TransactionStatus?,
    awaitingAuthorization: Boolean,
    transactionType: TransactionType? = null,
    capturedText: String? = null,
): TransactionStatus =
    when {
        // Pending authorization is checked first, so a timed-out run waiting for the recipient's
        // approval stays PENDING even if the parser classified the text as FAILED.
        awaitingAuthorization -> TransactionStatus.PENDING
        // For a CASH_OUT, a SUCCESS classification alone is not enough. With the text "Transaction
        // successful" the status becomes PENDING, while "Cash out made for 5000" keeps SUCCESS,
        // because the match ignores case.
        executionResult is UssdExecutionResult.Completed -> {
            if (
                classifiedStatus == TransactionStatus.SUCCESS &&
                transactionType == TransactionType.CASH_OUT &&
                !hasCashOutSuccessEvidence(capturedText)
            ) {
                TransactionStatus.PENDING
            } else {
                // A completed session whose text the parser could not classify is stored as
                // PENDING, not SUCCESS.
                classifiedStatus ?: TransactionStatus.PENDING
            }
        }

        // A failed execution is FAILED whatever the parser said about the text.
        executionResult is UssdExecutionResult.Failed -> TransactionStatus.FAILED
        executionResult is UssdExecutionResult.TimedOut -> {
            // On timeout only a FAILED classification is trusted; a SUCCESS read from a timed-out
            // session stays PENDING.
            if (classifiedStatus == TransactionStatus.FAILED) TransactionStatus.FAILED else TransactionStatus.PENDING
        }
        // A user cancellation is CANCELLED regardless of the classification.
        executionResult is UssdExecutionResult.CancelledByUser -> TransactionStatus.CANCELLED
        executionResult is UssdExecutionResult.SessionLost -> {
            // Session interrompue avant la réponse : l'issue est inconnue, la transaction reste en attente.
            TransactionStatus.PENDING
        }
        else -> throw NoWhenBranchMatchedException()
    }

// Texte confirmant qu'un retrait a effectivement abouti.
internal fun hasCashOutSuccessEvidence(capturedText: String?): Boolean =
    capturedText?.lowercase()?.contains("cash out made") == true

/**
 * Résout quelle `Transaction` fait foi après la tentative d'écriture : `attempted` si elle a été
 * persistée ([TransactionUpdateOutcome.Persisted]), sinon la transaction effectivement persistée
 * renvoyée par le repository en cas de rejet.
 */
internal fun resolveAuthoritativeTransaction(
    attempted: Transaction,
    outcome: TransactionUpdateOutcome,
): Transaction = when (outcome) {
    is TransactionUpdateOutcome.Persisted -> attempted
    is TransactionUpdateOutcome.RejectedByConcurrentWriter -> outcome.actualPersistedTransaction
    is TransactionUpdateOutcome.RejectedByExternalEvidenceConflict -> outcome.actualPersistedTransaction
}

// Message de résultat final : avertissement si la session a été perdue ou si l'autorisation est
// toujours en attente, sinon le dernier texte capturé.
internal fun determineFinalResultMessage(
    executionResult: UssdExecutionResult,
    awaitingAuthorization: Boolean,
    capturedText: String?,
): String? =
    when {
        // The session-lost warning takes precedence over the authorization warning. Both warnings
        // embed the last captured text, or "(aucun)" when there is none.
        executionResult is UssdExecutionResult.SessionLost ->
            "⚠ Session USSD interrompue par le système avant la réponse MTN. L'opération a peut-être réussi malgré tout : vérifiez le solde/l'historique MTN avant de relancer une nouvelle tentative. Dernier texte vu : ${capturedText ?: "(aucun)"}"
        // The caller only sets this flag for a TimedOut result, so in practice this branch covers
        // timeouts that are waiting for the recipient's authorization.
        awaitingAuthorization ->
            "⚠ Le destinataire n'a pas encore validé l'autorisation MTN dans le délai imparti. L'opération est peut-être toujours en attente côté MTN : vérifiez le solde/l'historique avant de relancer une nouvelle tentative. Dernier texte vu : ${capturedText ?: "(aucun)"}"
        else -> capturedText
    }

/**
 * The dispatcher is supplied as a function and looked up on each run, so a null at that moment
 * means the accessibility service is not active. When the optional collaborators are null, the
 * related steps are skipped: there is no recipient confirmation, no node id and no diagnostic
 * records.
 */
class ExecuteUssdTransactionUseCase(
    private val unlockPinForTransactionUseCase: UnlockPinForTransactionUseCase,
    private val transactionRepository: TransactionRepository,
    private val ussdExecutor: UssdExecutor,
    private val sessionManager: UssdSessionManager,
    private val pinHandoffChannel: PinHandoffChannel,
    private val getDispatcher: () -> UssdActionDispatcher?,
    private val debugTrace: UssdDebugTrace? = null,
    private val deviceOwnerRepository: DeviceOwnerRepository,
    private val organizationRepository: OrganizationRepository,
    private val confirmationPrompter: RecipientConfirmationPrompter? = null,
    private val runtimeDeviceRepository: RuntimeDeviceRepository? = null,
    private val diagnosticTraceStore: DiagnosticTraceStore? = null,
    private val referenceGenerator: com.galriren.momoassistant.core.ussd.ReferenceGenerator,
    private val stuckJobThresholdMs: Long = STUCK_JOB_THRESHOLD_MS
) {
    /**
     * Written by the run that holds the mutex and read without the lock by a competing caller in
     * tryRecoverStuckJob, hence the volatile fields.
     */
    @Volatile private var runningJob: Job? = null
    /**
     * Set when the lock is taken and compared against stuckJobThresholdMs to decide whether the
     * current run counts as stuck.
     */
    @Volatile private var runningSince: Long = 0L
    /**
     * Only tryLock is used on this mutex, so a second caller never waits: it either recovers a
     * stuck run or gets AnotherTransactionInProgress.
     */
    private val executionMutex = Mutex()

    suspend operator fun invoke(
        host: FragmentActivity,
        flow: UssdFlow,
        draftTransaction: Transaction,
        responseParser: UssdResponseParser = DefaultUssdResponseParser,
        confirmationParser: ConfirmationParser = DefaultConfirmationParser,
        jobId: String? = null
    ): ExecuteUssdTransactionResult {
        // An expired version is reported through PinUnavailable with an explanatory message,
        // before any lock is taken or the PIN is prompted for.
        if (!com.galriren.momoassistant.core.version.VersionManager.policy.canPerformTransactions()) {
            return ExecuteUssdTransactionResult.PinUnavailable("Cette version Beta de MoMo Assistant a expiré. Veuillez mettre à jour l'application.")
        }
        return withExclusiveExecution { executeLocked(host, flow, draftTransaction, responseParser, confirmationParser, jobId) }
    }

    /**
     * Shared by invoke and invokeWithResolvedPin, so both paths are mutually exclusive. When
     * tryRecoverStuckJob returns true, this caller already holds the mutex.
     */
    private suspend fun withExclusiveExecution(
        block: suspend () -> ExecuteUssdTransactionResult
    ): ExecuteUssdTransactionResult {
        if (!executionMutex.tryLock()) {
            // Auto-récupération : si la transaction précédente est bloquée trop longtemps, on la tue
            if (!tryRecoverStuckJob()) {
                return ExecuteUssdTransactionResult.AnotherTransactionInProgress
            }
        }
        // This is the Job of the caller's coroutine context, not a dedicated job, so a forced
        // recovery cancels the whole earlier caller. If the context has no Job, runningJob stays
        // null and recovery always returns false.
        val ourJob = currentCoroutineContext()[Job]
        runningJob = ourJob
        runningSince = System.currentTimeMillis()
        try {
            return block()
        } finally {
            // Cleared before unlocking so that a later recovery attempt never cancels a job that
            // no longer owns the lock.
            runningJob = null
            executionMutex.unlock()
        }
    }

    /**
     * Returns true only if it cancelled the previous run and then acquired the mutex itself.
     * Elapsed time is compared strictly: with the default 180000 ms, 181000 ms elapsed triggers
     * cancellation, while exactly 180000 ms does not.
     */
    private suspend fun tryRecoverStuckJob(): Boolean {
        val stuck = runningJob ?: return false
        val elapsed = System.currentTimeMillis() - runningSince
        if (elapsed <= stuckJobThresholdMs) return false
        Log.w(
            TAG,
            "Transaction précédente bloquée depuis ${elapsed}ms (> ${stuckJobThresholdMs}ms) — " +
                "annulation forcée (filet de sécurité, ne devrait jamais se déclencher en usage normal)"
        )
        stuck.cancel()
        // join waits until the cancelled run's finally block has cleared runningJob and released
        // the mutex. If another caller takes the lock first, tryLock fails and the result is
        // AnotherTransactionInProgress.
        stuck.join()
        return executionMutex.tryLock()
    }

    /**
     * Runs under the mutex. Each early return after a successful unlock wipes the PIN before
     * returning.
     */
    private suspend fun executeLocked(
        host: FragmentActivity,
        flow: UssdFlow,
        transaction: Transaction,
        responseParser: UssdResponseParser,
        confirmationParser: ConfirmationParser,
        traceId: String?
    ): ExecuteUssdTransactionResult {
        // Passed on as chkStart, so the logged duration includes PIN unlocking and the repository
        // lookups.
        val startTime = System.currentTimeMillis()
        // Without a wallet profile there is no PIN to unlock, so the user is never prompted.
        val networkProfileId = transaction.networkProfileId
            ?: return ExecuteUssdTransactionResult.PinUnavailable("Aucun profil de portefeuille associé à cette transaction")
        // This call can prompt the user through the host activity.
        val pinResult = unlockPinForTransactionUseCase(host, networkProfileId, transaction.country)
        if (pinResult is UnlockPinResult.KeyInvalidated) return ExecuteUssdTransactionResult.KeyInvalidated
        // Any unlock result other than Success or KeyInvalidated becomes PinUnavailable, carrying
        // a message only when the result is Failed.
        val pin = (pinResult as? UnlockPinResult.Success)?.pin
            ?: return ExecuteUssdTransactionResult.PinUnavailable((pinResult as? UnlockPinResult.Failed)?.message)

        val country = transaction.country
        val expectedLengths = country.pinLengthPolicy
        // The check is membership in the country's pin length policy, but the reported expected
        // length is its maxLength. For example, a 6-character PIN against a policy whose maxLength
        // is 5 gives WrongPinLength(6, 5).
        if (!expectedLengths.contains(pin.size)) {
            val actualLength = pin.size
            SecurePinEraser.wipe(pin)
            return ExecuteUssdTransactionResult.WrongPinLength(actualLength, expectedLengths.maxLength)
        }

        // The dispatcher is only checked after the PIN is unlocked, so the user may authenticate
        // before learning that the accessibility service is off.
        val dispatcher = getDispatcher()
            ?: run {
                SecurePinEraser.wipe(pin)
                return ExecuteUssdTransactionResult.AccessibilityServiceNotActive
            }

        // A fresh id for each run. It is stored as ussdSessionId and passed to the executor and
        // the diagnostic records.
        val sessionId = UUID.randomUUID().toString()
        // With no active owner, the transaction is written with null userId and organizationId.
        val activeOwner = deviceOwnerRepository.getActiveOnce()
        val runtimeDevice = runtimeDeviceRepository?.getCurrentOnce()
        // Falls back to "TGA" when there is no owner, the organization is not found, or its code
        // is blank.
        val orgCode = if (activeOwner != null) {
            organizationRepository.getById(activeOwner.organizationId)?.organizationCode
                ?.takeIf { it.isNotBlank() } ?: "TGA"
        } else {
            "TGA"
        }
        
        // An existing non-blank reference is kept; only blank ones are generated from the origin,
        // organization code and country.
        val generatedRef = if (transaction.reference.isBlank()) {
            referenceGenerator.generate(transaction.origin, orgCode, transaction.country)
        } else {
            transaction.reference
        }
        
        val finalTransactionUid = if (transaction.transactionUid.isBlank()) {
            TransactionUidGenerator.generate()
        } else {
            transaction.transactionUid
        }
        
        // The status is forced to PENDING whatever the draft carried. The id is not set yet; it
        // comes from the insert.
        val pendingTransaction = transaction.copy(
            reference = generatedRef,
            status = TransactionStatus.PENDING,
            ussdSessionId = sessionId,
            userId = activeOwner?.userId,
            organizationId = activeOwner?.organizationId,
            nodeId = runtimeDevice?.deviceCode,
            transactionUid = finalTransactionUid
        )

        return executeWithResolvedPin(pin, dispatcher, sessionId, pendingTransaction, flow, responseParser, confirmationParser, traceId, startTime)
    }

    /**
     * Callers must already hold the execution mutex. The PIN is consumed here and wiped once the
     * executor returns or throws.
     */
    private suspend fun executeWithResolvedPin(
        pin: CharArray,
        dispatcher: UssdActionDispatcher,
        sessionId: String,
        pendingTransaction: Transaction,
        flow: UssdFlow,
        responseParser: UssdResponseParser,
        confirmationParser: ConfirmationParser,
        traceId: String?,
        chkStart: Long
    ): ExecuteUssdTransactionResult {
        // The PENDING row exists before any USSD step runs, so an interrupted run leaves a PENDING
        // record. The returned id is reused in the final update.
        val localTransactionId = transactionRepository.insert(pendingTransaction)
        Log.d(TAG, "Transaction created: id=$localTransactionId status=${pendingTransaction.status}")
        Log.i(TAG, "CHK-11 USSD Engine execute() START traceId=$traceId jobTransactionId=$localTransactionId")
        diagnosticTraceStore?.record(
            checkpointId = "CHK-11",
            source = DiagnosticSource.USE_CASE,
            status = "OK",
            traceId = traceId,
            executionSessionId = sessionId,
            payload = mapOf("phase" to "START", "localTransactionId" to localTransactionId)
        )
        val amountDouble = pendingTransaction.amount
        // Whole amounts drop the decimal part before going into the USSD context: 5000.0 becomes
        // "5000", while 1250.5 stays "1250.5".
        val amountStr = if (amountDouble == amountDouble.toLong().toDouble()) amountDouble.toLong().toString() else amountDouble.toString()
        val context = UssdExecutionContext(
            phoneNumber = pendingTransaction.phoneNumber,
            amount = amountStr,
            reference = pendingTransaction.reference
        )
        // Written by the confirmation callback while the executor is running, and read after it
        // returns.
        var observedRecipientName: String? = null
        val executionResult: UssdExecutionResult
        try {
            // The executor and the PIN send run as sibling children, so the executor can take the
            // PIN from the handoff channel when its flow needs it.
            executionResult = coroutineScope {
                val executorJob = async {
                    ussdExecutor.execute(flow, sessionId, dispatcher, sessionManager, pinHandoffChannel, context, debugTrace,
                        confirmRecipientCallback(pendingTransaction, confirmationParser) { observedRecipientName = it },
                        responseParser, diagnosticTraceStore)
                }
                val pinHandoffJob = launch { pinHandoffChannel.send(pin) }
                val result = executorJob.await()
                // Cancelling the send once the executor has returned keeps a send that is still
                // pending from holding coroutineScope open.
                pinHandoffJob.cancel()
                result
            }
        } catch (e: Throwable) {
            // Any throwable, including cancellation, wipes the PIN before propagating.
            SecurePinEraser.wipe(pin)
            throw e
        }

        // These values are assigned inside try so that the finally block wipes the PIN even if
        // classification throws.
        val lastText: String?
        val classifiedStatus: TransactionStatus?
        val isAuthorizationPending: Boolean
        val verificationMethod: VerificationMethod?
        try {
            // The last screen text seen by the session manager drives the classification, the
            // authorization check, the CASH_OUT evidence check and the result message.
            lastText = sessionManager.lastObservedText
            classifiedStatus = responseParser.classify(lastText)
            // Authorization is treated as pending only for a TimedOut result whose text contains
            // "waiting for authorization", lowercased in the root locale so the match does not
            // depend on the device language.
            isAuthorizationPending = executionResult == UssdExecutionResult.TimedOut &&
                    lastText?.lowercase(Locale.ROOT)?.contains("waiting for authorization") == true
            // OPERATOR_MESSAGE is recorded only when the parser recognized the text; otherwise the
            // method stays null.
            verificationMethod = if (classifiedStatus != null)
                VerificationMethod.OPERATOR_MESSAGE else null
        } finally {
            SecurePinEraser.wipe(pin)
        }

        val finalStatus = determineFinalTransactionStatus(executionResult, classifiedStatus, isAuthorizationPending, pendingTransaction.transactionType, lastText)
        val resultMessage = determineFinalResultMessage(executionResult, isAuthorizationPending, lastText)

        val updatedTransaction = pendingTransaction.copy(
            id = localTransactionId,
            status = finalStatus,
            resultMessage = resultMessage,
            verificationMethod = verificationMethod,
            observedRecipientName = observedRecipientName
        )
        Log.d(
            TAG,
            "Transaction updated: id=$localTransactionId oldStatus=${pendingTransaction.status} newStatus=$finalStatus executionResult=$executionResult classifiedStatus=$classifiedStatus verificationMethod=$verificationMethod resultMessage=\"$resultMessage\""
        )
        // Measured from chkStart, so on the invoke path it covers the whole run from before PIN
        // unlock.
        val chkDuration = System.currentTimeMillis() - chkStart
        Log.i(
            TAG,
            "CHK-11 USSD Engine execute() ${if (finalStatus == TransactionStatus.FAILED) "FAILED" else "OK"} " +
                "traceId=$traceId jobTransactionId=$localTransactionId durationMs=$chkDuration finalStatus=$finalStatus"
        )
        // Only non-sensitive metadata is recorded here: no USSD text or PIN.
        diagnosticTraceStore?.record(
            checkpointId = "CHK-11",
            source = DiagnosticSource.USE_CASE,
            status = if (finalStatus == TransactionStatus.FAILED) "FAILED" else "OK",
            traceId = traceId,
            executionSessionId = sessionId,
            durationMs = chkDuration,
            payload = mapOf("phase" to "END", "localTransactionId" to localTransactionId, "finalStatus" to finalStatus.name, "classifiedStatus" to classifiedStatus?.name)
        )
        // The update can be rejected by a concurrent writer or by conflicting external evidence.
        // The result then reflects the stored record, not updatedTransaction.
        val updateOutcome = transactionRepository.update(updatedTransaction)
        val authoritativeTransaction = resolveAuthoritativeTransaction(updatedTransaction, updateOutcome)

        return ExecuteUssdTransactionResult.Completed(
            transaction = authoritativeTransaction
        )
    }

    /**
     * Runs a transaction whose PIN has already been unlocked, under the same exclusive
     * execution lock as [invoke]; the PIN is handed over through [pinHandoffChannel].
     */
    internal suspend fun invokeWithResolvedPin(
        pin: CharArray,
        dispatcher: UssdActionDispatcher,
        sessionId: String,
        pendingTransaction: Transaction,
        flow: UssdFlow,
        responseParser: UssdResponseParser = DefaultUssdResponseParser,
        confirmationParser: ConfirmationParser = DefaultConfirmationParser,
        traceId: String? = null,
        chkStart: Long = System.currentTimeMillis()
    ): ExecuteUssdTransactionResult = withExclusiveExecution {
        // Unlike invoke, there is no version check, PIN length check, dispatcher lookup or
        // reference and UID filling here; pendingTransaction is inserted exactly as given.
        executeWithResolvedPin(pin, dispatcher, sessionId, pendingTransaction, flow, responseParser, confirmationParser, traceId, chkStart)
    }

    /**
     * Returns null, meaning the executor gets no confirmation callback, when no prompter is
     * configured or the transaction type's policy is NONE.
     */
    private fun confirmRecipientCallback(
        transaction: Transaction,
        confirmationParser: ConfirmationParser,
        onNameObserved: (String) -> Unit
    ): (suspend (String) -> Boolean)? {
        val prompter = confirmationPrompter ?: return null
        val policy = transaction.transactionType.recipientConfirmationPolicy()
        if (policy == RecipientConfirmationPolicy.NONE) return null
        return { smsContent ->
            if (confirmationParser.parseError(smsContent) != null) false else {
                val observedName = confirmationParser.parseDetails(smsContent)?.recipientName
                // Any parsed name is recorded through onNameObserved before the decision, so it is
                // stored even when the user later refuses.
                observedName?.let(onNameObserved)
                val expected = transaction.expectedRecipientDisplayName
                // The user is only asked when shouldAutoConfirmRecipient returns false; the
                // prompter's answer becomes the callback's result.
                if (shouldAutoConfirmRecipient(observedName, expected, policy)) true else {
                    prompter.confirm(smsContent, observedName, expected)
                }
            }
        }
    }

    companion object {
        const val TAG = "TgaExecuteTx"

        // Au-delà de ce délai, le job en cours est considéré bloqué et annulé de force pour
        // libérer l'appareil, au lieu de retourner "AnotherTransactionInProgress" à l'infini.
        // Ce n'est pas un seuil fonctionnel, seulement un filet de sécurité.
        internal const val STUCK_JOB_THRESHOLD_MS: Long = 180_000L
    }
}
