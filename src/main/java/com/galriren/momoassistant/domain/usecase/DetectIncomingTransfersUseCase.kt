package com.galriren.momoassistant.domain.usecase

import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.IncomingTransferEvent
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.roundToLong
import android.util.Log
import com.galriren.momoassistant.core.finance.balance.BalanceEngine
import com.galriren.momoassistant.core.security.TransactionUidGenerator
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.core.sms.computeIncrementalWindowStart
import com.galriren.momoassistant.core.sms.SmsEvidenceSource
import com.galriren.momoassistant.core.sms.SmsParserEngine
import com.galriren.momoassistant.core.sms.SmsScanWatermarkStore
import com.galriren.momoassistant.data.local.prefs.LatestWalletBalancePrefs
import com.galriren.momoassistant.data.local.prefs.WalletBalanceSnapshotWriter
import com.galriren.momoassistant.domain.model.Operator
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionOrigin
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.matchedOperator
import com.galriren.momoassistant.domain.model.sim.SimCardInfo
import com.galriren.momoassistant.domain.model.sim.SimSelectionResult
import com.galriren.momoassistant.domain.model.sms.ParsedSms
import com.galriren.momoassistant.domain.model.sms.toSmsParsedPayload
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.IncomingTransferEventRepository
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.RuntimeDeviceRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.runtime.v2.RuntimeEventPublisher
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

fun IncomingTransferEvent.buildResultMessage(country: Country): String? {
    // Without a balance there is nothing to report, so no message is built.
    val bal = balanceAfter ?: return null
    return if (country == Country.GHANA) {
        // US symbols give "1,234.50" for 1234.5 whatever the device locale.
        val ghsBalance = DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(bal)
        "Current Balance: GHS $ghsBalance. Available Balance: GHS $ghsBalance."
    } else {
        // FCFA is shown without decimals, so 1500.6 shows as 1501.
        val cfaAmount = bal.roundToLong()
        "Solde courant: $cfaAmount FCFA Solde disponible: $cfaAmount FCFA"
    }
}

/**
 * Détecte les **transferts entrants** dans les SMS Mobile Money, via [SmsParserEngine].
 *
 * Alimente, pour chaque entrant : [IncomingTransferEventRepository], la
 * **Transaction d'historique** (`TransactionType.INCOMING_TRANSFER`, non dupliquée
 * par référence + publication) et [LatestWalletBalancePrefs] (solde le plus récent).
 */
class DetectIncomingTransfersUseCase(
    private val smsEvidenceReader: SmsEvidenceSource,
    private val incomingTransferEventRepository: IncomingTransferEventRepository,
    private val transactionRepository: TransactionRepository,
    private val latestWalletBalancePrefs: WalletBalanceSnapshotWriter,
    private val smsParserEngine: SmsParserEngine,
    private val balanceEngine: BalanceEngine,
    private val scanWatermarkStore: SmsScanWatermarkStore,
    private val runtimeEventPublisher: RuntimeEventPublisher,
    private val appVersion: String,
    private val networkProfileRepository: NetworkProfileRepository,
    private val simInfoProvider: SimInfoProvider,
    private val deviceOwnerRepository: DeviceOwnerRepository,
    private val runtimeDeviceRepository: RuntimeDeviceRepository? = null
) : IncomingTransferDetectionTrigger {

    /**
     * Incremental scan, starting from the stored watermark.
     */
    override suspend fun detectForSync(): DetectionSummary =
        detectRecent(forceFullRescan = false, lookbackDays = DEFAULT_LOOKBACK_DAYS)

    /**
     * Scan incrémental par défaut (depuis le watermark) avec [WATERMARK_OVERLAP_MS]
     * de chevauchement.
     * [forceFullRescan] = scan complet borné par [lookbackDays].
     */
    suspend fun detectRecent(
        forceFullRescan: Boolean = false,
        lookbackDays: Long = DEFAULT_LOOKBACK_DAYS
    ): DetectionSummary {
        // Captured once and used both as the window end and as the new watermark.
        val now = System.currentTimeMillis()
        // A forced rescan passes a null watermark, so the start is bounded only by lookbackDays.
        // Otherwise the start goes back WATERMARK_OVERLAP_MS before the last saved end.
        val start = computeIncrementalWindowStart(
            now = now,
            watermarkMillis = if (forceFullRescan) null else scanWatermarkStore.get(),
            lookbackDays = lookbackDays,
            overlapMillis = WATERMARK_OVERLAP_MS
        )
        val permitted = smsEvidenceReader.hasPermission()
        val result = detect(windowStart = start, windowEnd = now)
        // The watermark moves only after detect() returns, so if the scan throws, the next
        // incremental run reads the same window again. It does not move when READ_SMS is not
        // granted, so the next run covers that period.
        if (permitted) scanWatermarkStore.save(now)
        return result
    }

    /** Scan une fenêtre `[windowStart, windowEnd]` — sérialisé (anti double scan). */
    suspend fun detect(windowStart: Long, windowEnd: Long): DetectionSummary = detectMutex.withLock {
        // Sans permission READ_SMS, on court-circuite sans scan.
        if (!smsEvidenceReader.hasPermission()) {
            Log.d(TAG, "detect skipped: permission READ_SMS non accordée")
            // candidatesScanned is 0 because no SMS was queried.
            return DetectionSummary(newEventsCount = 0, candidatesScanned = 0)
        }
        val smsList = smsEvidenceReader.querySmsInWindow(windowStart, windowEnd)
        Log.d(
            TAG,
            "detect(): fenêtre=$windowStart..$windowEnd candidatesScanned=${smsList.size}"
        )

        // Parse chaque SMS et trace ce que chacun est devenu.
        val parsed = smsList.mapNotNull { sms ->
            val p = smsParserEngine.parse(sms)
            when {
                p == null -> Log.d(TAG, "SMS NON RECONNU par aucun parser : at=${sms.timestampMillis} bodyPreview=\"${sms.body.take(60)}\"")
                p.transactionType == null && p.balance == null ->
                    Log.d(TAG, "SMS parsé mais SANS type ni solde exploitable : at=${sms.timestampMillis} bodyPreview=\"${sms.body.take(60)}\"")
                else -> Log.d(
                    TAG,
                    "SMS parsé : type=${p.transactionType} externalSubtype=${p.externalSubtype} " +
                        "amount=${p.amount} balance=${p.balance} at=${p.receivedAt}"
                )
            }
            // SMS with neither type nor balance are kept; only a null parse result is dropped.
            p
        }
        val incomings = parsed.filter { it.transactionType == TransactionType.INCOMING_TRANSFER }

        // Un `ParsedSms` INCOMING_TRANSFER exploitable doit avoir amount + currency +
        // sender + reference non-null ; `toIncomingTransferEvent` renvoie null sinon.
        val convertible = incomings.mapNotNull { sms -> sms.toIncomingTransferEvent()?.let { sms to it } }
        // UNE SEULE requête des références déjà connues.
        val knownReferences = transactionRepository
            .getByType(TransactionType.INCOMING_TRANSFER)
            .first()
            .map { it.reference }
            .toMutableSet()
        var inserted = 0
        convertible.forEach { (sms, event) ->
            val newlyInserted = incomingTransferEventRepository.insert(event)
            // Counts only events that the repository reports as newly inserted.
            if (newlyInserted) inserted++
            // Transaction d'historique : insérée et publiée une seule fois par référence.
            val smsReference = event.smsReference
            // add() returns false for references already stored and for references already seen
            // earlier in this batch, so SMS re-read through the overlap or sharing a reference
            // produce one history Transaction and one "SmsParsed" event. This check does not
            // depend on whether the event insert reported a new row.
            if (knownReferences.add(smsReference)) {
                transactionRepository.insert(event.toTransaction(sms))
                runtimeEventPublisher.publish(
                    eventType = "SmsParsed",
                    eventVersion = 1,
                    payload = sms.toSmsParsedPayload(appVersion)
                )
            }
            Log.d(
                TAG,
                "amount=${event.amount}${event.currencyLabel} from=\"${event.senderName}\" " +
                    "balanceAfter=${event.balanceAfter} smsRef=$smsReference inserted=$newlyInserted"
            )
        }

        // Solde le plus récent (par receivedAt) parmi les SMS portant un solde :
        // mémorisé s'il est plus récent que le précédent, puis transmis au BalanceEngine.
        val latest = parsed.filter { it.balance != null }.maxByOrNull { it.receivedAt }
        if (latest != null) {
            Log.d(TAG, "solde estimé le plus récent : ${latest.balance}${latest.currency}")
            latestWalletBalancePrefs.saveIfNewer(
                LatestWalletBalancePrefs.Snapshot(
                    amount = latest.balance!!,
                    timestampMillis = latest.receivedAt
                )
            )
            balanceEngine.recordSmsReading(latest)
        } else {
            Log.d(TAG, "aucun candidat avec solde exploitable dans la fenêtre — BalanceEngine non nourri")
        }
        return DetectionSummary(newEventsCount = inserted, candidatesScanned = smsList.size)
    }

    /**
     * Amount, currency, sender and reference are required; senderPhone and balance may be null.
     */
    private fun ParsedSms.toIncomingTransferEvent(): IncomingTransferEvent? {
        val amountValue = amount ?: return null
        val currencyLabel = currency ?: return null
        val senderLabel = sender ?: return null
        val referenceValue = reference ?: return null
        return IncomingTransferEvent(
            amount = amountValue,
            currencyLabel = currencyLabel,
            senderName = senderLabel,
            senderPhone = senderPhone,
            balanceAfter = balance,
            smsReference = referenceValue,
            smsTimestampMillis = receivedAt
        )
    }

    /**
     * Projette l'événement sur la Transaction d'historique. Le pays est déduit de
     * la devise ; l'opérateur détecté par le parser sert à résoudre le profil
     * réseau au sein de ce pays (`networkProfileId` reste null sinon). Le slot SIM
     * est résolu via le subscriptionId du SMS.
     */
    private suspend fun IncomingTransferEvent.toTransaction(sms: ParsedSms): Transaction {
        // Any currency other than "GHS" maps to BENIN.
        val country = if (currencyLabel == "GHS") Country.GHANA else Country.BENIN
        val owner = deviceOwnerRepository.getActiveOnce()
        // device_code du device courant, si un repository est fourni.
        val deviceCode = runtimeDeviceRepository?.getCurrentOnce()?.deviceCode
        return Transaction(
            phoneNumber = senderPhone ?: "",
            contactName = senderName,
            country = country,
            operator = sms.detectedOperator ?: Operator.MTN,
            transactionType = TransactionType.INCOMING_TRANSFER,
            amount = amount,
            reference = smsReference,
            status = TransactionStatus.SUCCESS,
            createdAt = smsTimestampMillis,
            resultMessage = buildResultMessage(country),
            origin = TransactionOrigin.SMS_DETECTED,
            userId = owner?.userId,
            organizationId = owner?.organizationId,
            nodeId = deviceCode,
            networkProfileId = resolveNetworkProfileId(country, sms.detectedOperator),
            transactionUid = TransactionUidGenerator.generate(),
            sourceSimSlot = resolveSourceSimSlotForSubscription(
                sms.subscriptionId,
                availableSims()
            )
        )
    }

    private suspend fun resolveNetworkProfileId(country: Country, operator: Operator?): Long? {
        // Without a detected operator no profile is looked up. Otherwise the first enabled profile
        // matching country and operator wins, in list order.
        if (operator == null) return null
        return networkProfileRepository.getAll().first()
            .firstOrNull { it.isEnabled && it.country == country && it.matchedOperator() == operator }
            ?.id
    }

    // SIM disponibles ; liste vide si aucune n'est accessible.
    private fun availableSims(): List<SimCardInfo> =
        (simInfoProvider.getAvailableSims() as? SimSelectionResult.Available)
            ?.simCards
            .orEmpty()

    /**
     * candidatesScanned counts every SMS in the window, including ones no parser recognised.
     */
    data class DetectionSummary(
        val newEventsCount: Int,
        val candidatesScanned: Int
    )

    private companion object {
        const val TAG = "TgaIncomingTransfer"
        const val DEFAULT_LOOKBACK_DAYS = 30L
        // Chevauchement du watermark pour le scan incrémental.
        const val WATERMARK_OVERLAP_MS = 30 * 60_000L
    }

    // Verrou de détection : sérialise le scan — évite les exécutions concurrentes.
    private val detectMutex = Mutex()
}
