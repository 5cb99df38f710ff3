package com.galriren.momoassistant.runtime.v2

import android.util.Log
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.domain.model.SimSlot
import com.galriren.momoassistant.domain.model.sim.SimSelectionResult
import org.json.JSONArray

/**
 * Result of a single-SIM registration + heartbeat attempt.
 *
 * Returned per physical SIM slot so callers can observe per-SIM outcomes
 * without exceptions propagating to the entire activation flow.
 *
 * ### Fields
 * - [slotIndex] — The physical SIM slot (0 = SIM 1, 1 = SIM 2).
 * - [simId] — Backend-assigned SIM id, or null if registration failed.
 * - [heartbeatSent] — true ONLY when the heartbeat call completed without an exception.
 * - [failureDetail] — Human-readable reason if any step failed; null if all succeeded.
 */
data class SimHeartbeatOutcome(
  val slotIndex: Int,
  val simId: String?,
  val heartbeatSent: Boolean,
  val failureDetail: String? = null,
)

/**
 * Registers physical SIMs with the HustlerPay V2 backend during runtime activation.
 *
 * ### Provider code mapping
 * The carrier name is normalized to uppercase alphanumeric and suffixed with the
 * country ISO code (e.g. "MTN" + "GH" → "MTN_GH").
 *
 * ### Heartbeat
 * After each successful registration (or reuse of an existing registration),
 * [sendSimHeartbeatIfPossible] sends a heartbeat for the SIM.
 *
 * If the heartbeat fails, [SimHeartbeatOutcome.heartbeatSent] is false and
 * the SIM stays as-is. No exception is thrown — the rest of the flow continues.
 *
 * ### Multi-SIM behavior
 * Each physical SIM gets its own [registerSim] + [sendSimHeartbeatIfPossible] call.
 *
 * Responsibilities:
 *  - Read available SIMs from [SimInfoProvider]
 *  - Map carrier names to provider codes
 *  - Register each available SIM, then heartbeat it
 *  - Return per-SIM observation outcomes
 *  - Never crash on SIM errors — log and continue
 */
class SimRegistrationService(
  private val v2ApiClient: HustlerPayV2ApiClient,
  private val simInfoProvider: SimInfoProvider,
) {

  companion object {
    private const val TAG = "SimRegistrationService"
  }

  /**
   * Registers all available physical SIM cards with the V2 backend,
   * then attempts a heartbeat for each.
   *
   * @param jwt Device JWT
   * @param runtimeId Runtime ID from the activation response
   * @param existingSims JSONArray of already-registered sims
   * @return List of [SimHeartbeatOutcome] — one per physical SIM slot
   */
  fun registerPhysicalSims(
    jwt: String,
    runtimeId: String,
    existingSims: JSONArray = JSONArray(),
  ): List<SimHeartbeatOutcome> {
    val availableSims = simInfoProvider.getAvailableSims()
    Log.i(TAG, "[RC2.6] SIM detection result: $availableSims")
    return when (availableSims) {
      is SimSelectionResult.Available -> {
        val simCards = availableSims.simCards
        Log.i(
          TAG,
          "[RC2.6] ${simCards.size} SIM(s) detected: " +
            simCards.map { it.slot },
        )
        simCards.map { sim ->
        val slotIndex = when (sim.slot) {
          SimSlot.SIM_1 -> 0
          SimSlot.SIM_2 -> 1
        }
        // The try is per slot, so one SIM's failure never stops the other slot. slotIndex is
        // computed outside it, so the failure outcome still names the slot.
        try {
          // A SIM that reports no country ISO is treated as Ghanaian, so carrier "MTN" with no ISO
          // gives provider code "MTN_GH".
          val countryCode = (sim.countryIso ?: "GH").uppercase()
          // The operator part is capped at 12 characters. "Vodafone Ghana" becomes "VODAFONEGHAN",
          // and a name with no ASCII letters or digits becomes "UNKNOWN".
          val providerCode = "${normalizeOperatorCode(sim.carrierName)}_$countryCode"
          val displayName = "SIM ${slotIndex + 1} — ${sim.carrierName}"

          // Idempotent: skip registration if this slot is already registered.
          val existingSim = (0 until existingSims.length())
            .map { existingSims.getJSONObject(it) }
            .firstOrNull { it.optInt("slotIndex", -1) == slotIndex }
          // Existing SIMs are matched by slot only, and the first match wins. Entries without a
          // slotIndex read as -1 and never match.
          val simId = if (existingSim == null) {
            val response = v2ApiClient.registerSim(
              jwt = jwt,
              req = HustlerPayV2ApiClient.RegisterSimRequest(
                runtimeId = runtimeId,
                displayName = displayName,
                providerCode = providerCode,
                operatorCode = normalizeOperatorCode(sim.carrierName),
                countryCode = countryCode,
                slotIndex = slotIndex,
              ),
            )
            Log.i(TAG, "Registered SIM slot=$slotIndex provider=$providerCode id=$response")
            response
          } else {
            // A matched entry without "id" throws here. The outer catch then reports this slot
            // with a null simId and sends no heartbeat.
            val id = existingSim.getString("id")
            // optString yields "" when displayName is absent, so such entries always get a sync.
            val existingDisplayName = existingSim.optString("displayName")
            if (existingDisplayName != displayName) {
              // Display name differs → sync it; a failed sync is not fatal.
              try {
                v2ApiClient.updateSimDisplayName(jwt, id, displayName)
                Log.i(TAG, "SIM slot=$slotIndex already registered — displayName synced, id=$id")
              } catch (patchEx: Exception) {
                Log.w(TAG, "SIM slot=$slotIndex displayName sync failed: ${patchEx.message}")
              }
            } else {
              Log.i(TAG, "SIM slot=$slotIndex already registered, reusing id=$id")
            }
            id
          }
          // The heartbeat result becomes this slot's outcome whether the SIM was just registered
          // or reused.
          sendSimHeartbeatIfPossible(jwt, simId!!, slotIndex)
        } catch (e: Exception) {
          Log.w(TAG, "Failed to register SIM slot=${sim.slot}: ${e.message}")
          SimHeartbeatOutcome(
            slotIndex = slotIndex,
            simId = null,
            heartbeatSent = false,
            failureDetail = "registration/resolution failed: ${e.message}",
          )
        }
      }
      }
      else -> {
        // Any non-Available detection result gives an empty list, not per-slot failure outcomes.
        Log.w(TAG, "[RC2.6] No SIM cards available for registration — reason=$availableSims")
        emptyList()
      }
    }
  }

  /**
   * Sends a SIM heartbeat to the V2 backend.
   *
   * Precondition: SIM registration must have already returned a non-null simId.
   *
   * Returns a [SimHeartbeatOutcome] reporting success or failure. Never throws.
   * A failure here is not a fatal error.
   */
  private fun sendSimHeartbeatIfPossible(
    jwt: String,
    simId: String,
    slotIndex: Int,
  ): SimHeartbeatOutcome = try {
    v2ApiClient.sendSimHeartbeat(jwt, simId)
    Log.i(TAG, "SIM slot=$slotIndex heartbeat sent — should now be ACTIVE, id=$simId")
    SimHeartbeatOutcome(slotIndex = slotIndex, simId = simId, heartbeatSent = true)
  } catch (e: Exception) {
    Log.w(TAG, "SIM slot=$slotIndex heartbeat failed (SIM stays as-is): ${e.message}")
    SimHeartbeatOutcome(
      slotIndex = slotIndex,
      simId = simId,
      heartbeatSent = false,
      failureDetail = "heartbeat POST failed: ${e.message}",
    )
  }

  /**
   * Normalizes Android carrier name to a stable operator code.
   *
   * Examples:
   *   "MTN" → "MTN"
   *   "AT Ghana" → "ATGHANA"
   *   "Vodafone" → "VODAFONE"
   */
  private fun normalizeOperatorCode(carrierName: String): String =
    carrierName
      .uppercase()
      .replace(Regex("[^A-Z0-9]"), "")
      .take(12)
      .ifEmpty { "UNKNOWN" }
}
