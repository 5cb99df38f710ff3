package com.galriren.momoassistant.domain.usecase

import android.util.Log

import com.galriren.momoassistant.core.security.TransactionUidGenerator
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.core.sms.computeIncrementalWindowStart
import com.galriren.momoassistant.core.sms.SmsEvidenceSource
import com.galriren.momoassistant.core.sms.SmsParserEngine
import com.galriren.momoassistant.core.sms.SmsScanWatermarkStore
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.matchedOperator
import com.galriren.momoassistant.domain.model.Operator
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionOrigin
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.sim.SimCardInfo
import com.galriren.momoassistant.domain.model.sim.SimSelectionResult
import com.galriren.momoassistant.domain.model.sms.ParsedSms
import com.galriren.momoassistant.domain.model.sms.toSmsParsedPayload
import com.galriren.momoassistant.domain.model.sms.toTransactionType
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.RuntimeDeviceRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.runtime.v2.RuntimeEventPublisher

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import kotlin.math.abs

/**
 * Détecte les SMS de transactions externes et crée des
 * [com.galriren.momoassistant.domain.model.Transaction] de type
 * [com.galriren.momoassistant.domain.model.TransactionType.EXTERNAL_TRANSACTION].
 *
 * Les références déjà connues et les SMS déjà couverts par une Transaction
 * in-app sont ignorés.
 *
 * Déclenchement : à la demande, via [detectRecent] (synchronisation).
 */
class DetectExternalTransactionsUseCase(
    private val smsEvidenceReader: SmsEvidenceSource,
    private val transactionRepository: TransactionRepository,
    private val smsParserEngine: SmsParserEngine,
    private val scanWatermarkStore: SmsScanWatermarkStore,
    private val networkProfileRepository: NetworkProfileRepository,
    private val runtimeEventPublisher: RuntimeEventPublisher,
    private val appVersion: String,
    private val simInfoProvider: SimInfoProvider,
    private val deviceOwnerRepository: DeviceOwnerRepository,
    private val runtimeDeviceRepository: RuntimeDeviceRepository? = null,
) : ExternalTransactionDetectionTrigger {

  data class DetectionSummary(
      val newTransactionsCount: Int,
      val candidatesScanned: Int,
  )

  /** Implémentation de l'interface commune — appelée lors de la synchronisation. */
  override suspend fun detectForSync(): DetectionSummary =
      detectRecent(forceFullRescan = false)

  /**
   * Scan incrémental : ne lit que les SMS reçus depuis le dernier scan
   * (avec un recouvrement de sécurité). Premier scan → lookback fixe.
   */
  suspend fun detectRecent(
      forceFullRescan: Boolean = false,
      lookbackDays: Long = DEFAULT_LOOKBACK_DAYS,
  ): DetectionSummary {
    val now = System.currentTimeMillis()
    /**
     * A forced rescan ignores the watermark, so the window falls back to lookbackDays.
     */
    val watermark = if (forceFullRescan) null else scanWatermarkStore.get()
    val windowStart =
        computeIncrementalWindowStart(
            now = now,
            watermarkMillis = watermark,
            lookbackDays = lookbackDays,
            overlapMillis = WATERMARK_OVERLAP_MS,
        )
    val permitted = smsEvidenceReader.hasPermission()
    val summary = detect(windowStart, now)
    /**
     * The watermark moves only after detect returns, so an exception leaves it unchanged and the
     * next run reads the same window again. It is set to the `now` taken before the scan, so SMS
     * that arrive during the scan fall into the next window. It does not move when READ_SMS is not
     * granted, so the next run covers that period.
     */
    if (permitted) scanWatermarkStore.save(now)
    return summary
  }

   /** Scan explicite d'une fenêtre temporelle. */
   suspend fun detect(windowStart: Long, windowEnd: Long): DetectionSummary {
     // Runs are serialized so two overlapping scans cannot both miss each other's inserts and
     // create the same reference twice.
     return detectMutex.withLock {
       if (!smsEvidenceReader.hasPermission()) {
         Log.d(TAG, "detect skipped: permission READ_SMS non accordée")
         // withLock is inline, so this returns from detect itself and the lock is released. No
         // records are read and the counts are zero.
         return DetectionSummary(newTransactionsCount = 0, candidatesScanned = 0)
       }

      val records = smsEvidenceReader.querySmsInWindow(windowStart, windowEnd)
      val parsedFromInbox =
          records.mapNotNull { smsParserEngine.parse(it) }
      val candidates =
          parsedFromInbox.filter { it.transactionType == TransactionType.EXTERNAL_TRANSACTION }

      // Stored references are read once per run. References inserted during the loop are tracked
      // only through existingReferences.
      val existingButRoom =
          transactionRepository.getByType(TransactionType.EXTERNAL_TRANSACTION).first()
      val existingReferences = existingButRoom.map { it.reference }.toMutableSet()

      var newCount = 0
      for (sms in candidates) {
        val reference = sms.reference ?: continue
        // Set.add returns false for a reference already stored or already seen earlier in this
        // run. The reference is recorded before the in-app check, so a later SMS with the same
        // reference is skipped even if this one is claimed.
        if (!existingReferences.add(reference)) {
          Log.d(TAG, "ref=$reference déjà créée — skip")
          continue
        }

        // Anti-doublon inverse : le SMS est déjà couvert par une
        // Transaction in-app correspondante.
        if (isAlreadyClaimedByInAppTransaction(sms)) {
          Log.d(
              TAG,
              "amount=${sms.amount}${sms.currency} subtype=${sms.externalSubtype} déjà revendiqué par une Transaction in-app — skip (pas un orphelin)",
          )
          continue
        }

         val placeholder = sms.toTransaction() ?: continue
         // The event is published only after the insert succeeds.
         transactionRepository.insert(placeholder)
         newCount++
         runtimeEventPublisher.publish(
             "SmsParsed",
             eventVersion = 1,
             payload = sms.toSmsParsedPayload(appVersion),
         )
         Log.d(
             TAG,
             "EXTERNAL_TRANSACTION créée : subtype=${sms.externalSubtype} " +
                 "amount=${sms.amount}${sms.currency} " +
                 "counterparty=\"${sms.receiver}\" ref=${placeholder.reference}",
         )
       }
       DetectionSummary(
           newTransactionsCount = newCount,
           candidatesScanned = records.size,
       )
     }
   }

  /**
   * Une [ParsedSms] est-elle déjà revendiquée par une Transaction in-app ?
   *
   * Détection par priorité (du plus strict au moins strict) :
   * 1. Reference in-app extraite du SMS (`appReference`) → match
   *    exact avec `Transaction.reference`.
   * 2. Reference externe du SMS (`reference`) → match
   *    avec `Transaction.reference` ou `Transaction.transactionUid`.
   * 3. Montant + canal + fenêtre temporelle (10 min avant le SMS,
   *    1 min après) → heuristique fallback.
   */
  private suspend fun isAlreadyClaimedByInAppTransaction(candidate: ParsedSms): Boolean {
    // Without an amount or a subtype, or if the subtype has no transaction type, the SMS is never
    // treated as claimed.
    val amount = candidate.amount ?: return false
    val subtype = candidate.externalSubtype ?: return false
    val expectedType = subtype.toTransactionType() ?: return false

    val inApp = transactionRepository.getByType(expectedType).first()

    // ── 1. Match référence in-app (le plus strict) ──────────────────────────
    val appRef = candidate.appReference
    if (!appRef.isNullOrBlank() && inApp.any { it.reference == appRef }) {
      return true
    }

    // ── 2. Match référence externe du SMS ───────────────────────────────────
    val ref = candidate.reference
    if (!ref.isNullOrBlank() && inApp.any { it.reference == ref || it.transactionUid == ref }) {
      return true
    }

    // ── 3. Heuristique fallback : montant + fenêtre temporelle ──────────────
    val windowStart = candidate.receivedAt - SMS_WINDOW_BEFORE_MS
    val windowEnd = candidate.receivedAt + SMS_WINDOW_AFTER_MS
    // This is an inclusive window. For an SMS received at T, an in-app transaction created between
    // T−10 min and T+1 min matches if the amounts differ by less than 0.01. For example, 5000.00
    // matches 5000.005.
    return inApp.any { tx ->
      tx.createdAt in windowStart..windowEnd && abs(tx.amount - amount) < AMOUNT_TOLERANCE
    }
  }

  private suspend fun ParsedSms.toTransaction(): Transaction? {
     val parsedAmount = amount ?: return null
     val parsedReference = reference ?: return null
     // Any currency other than "GHS", including null, is mapped to BENIN.
     val country = if (currency == "GHS") Country.GHANA else Country.BENIN
     val activeOwner = deviceOwnerRepository.getActiveOnce()
     val deviceCode = runtimeDeviceRepository?.getCurrentOnce()?.deviceCode
     val networkProfileId =
         resolveNetworkProfileId(country = country, operator = detectedOperator)
     return Transaction(
         phoneNumber = receiverPhone ?: "",
         contactName = receiver ?: "",
         country = country,
         operator = detectedOperator ?: Operator.MTN,
         transactionType = TransactionType.EXTERNAL_TRANSACTION,
         amount = parsedAmount,
         reference = parsedReference,
         status = TransactionStatus.SUCCESS,
         createdAt = receivedAt,
         origin = TransactionOrigin.SMS_DETECTED,
         userId = activeOwner?.userId,
         organizationId = activeOwner?.organizationId,
         nodeId = deviceCode,
         networkProfileId = networkProfileId,
         externalSubtype = externalSubtype,
         transactionUid = TransactionUidGenerator.generate(),
         sourceSimSlot = resolveSourceSimSlotForSubscription(subscriptionId, availableSims()),
       )
   }

   /**
    * Résout le networkProfileId en faisant correspondre pays + opérateur détecté.
    * Si aucun profil ne correspond, retourne null.
    */
   private suspend fun resolveNetworkProfileId(country: Country, operator: Operator?): Long? {
     // With no detected operator there is no profile. Otherwise the first enabled profile for the
     // same country and operator wins.
     if (operator == null) return null
     return networkProfileRepository.getAll().first()
         .firstOrNull { profile ->
           profile.isEnabled &&
           profile.country == country &&
           profile.matchedOperator() == operator
         }?.id
   }

   /**
    * Liste les SIMs disponibles via SimInfoProvider pour résoudre subscriptionId.
    */
   private fun availableSims(): List<SimCardInfo> {
     // Any result other than Available yields an empty list, so the subscriptionId is resolved
     // against no SIMs.
     val result = simInfoProvider.getAvailableSims()
    return when (result) {
      is SimSelectionResult.Available -> result.simCards
      else -> emptyList()
    }
  }

  private val detectMutex = Mutex()

  private companion object {
    const val TAG = "TgaExternalTx"
    const val DEFAULT_LOOKBACK_DAYS = 30L
    /** Recouvrement de sécurité du scan incrémental. */
    const val WATERMARK_OVERLAP_MS = 30L * 60 * 1000
    /** Tolérance de matching montant pour la réconciliation. */
    const val AMOUNT_TOLERANCE = 0.01
    /** Fenêtre asymétrique de réconciliation : saisie app jusqu'à 10 min avant le SMS, 1 min après. */
    const val SMS_WINDOW_BEFORE_MS = 10L * 60 * 1000
    const val SMS_WINDOW_AFTER_MS = 60L * 1000
  }
}
