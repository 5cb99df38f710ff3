/*
 * Reads the active SIM subscriptions from Android's SubscriptionManager and converts each one into
 * a RawSubscriptionInfo. The READ_PHONE_STATE check comes first. A missing system service or a
 * null or empty list yields Unavailable. Any exception thrown inside the body is also reported as
 * Unavailable instead of being propagated. Carrier names default to an empty string, and country
 * codes are uppercased, with blank codes becoming null.
 */
package com.galriren.momoassistant.data.sim

import android.content.Context
import android.content.pm.PackageManager
import android.telephony.SubscriptionManager
import androidx.core.content.ContextCompat
import com.galriren.momoassistant.core.sim.RawSubscriptionInfo
import com.galriren.momoassistant.core.sim.SimHardwareProvider
import com.galriren.momoassistant.core.sim.SimHardwareResult

/**
 * Production Android implementation of [SimHardwareProvider] backed by [SubscriptionManager].
 *
 * SubscriptionManager is obtained via
 * Context.getSystemService(SubscriptionManager::class.java).
 */
class SubscriptionManagerSimHardwareProvider(
    private val context: Context,
) : SimHardwareProvider {

    override fun getActiveSubscriptions(): SimHardwareResult {
        return try {
            // The permission is checked before the service is requested, so the subscription list
            // is only read when READ_PHONE_STATE is granted.
            if (ContextCompat.checkSelfPermission(
                    context,
                    android.Manifest.permission.READ_PHONE_STATE,
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return SimHardwareResult.PermissionDenied
            }

            val sm = context.getSystemService(SubscriptionManager::class.java)
                ?: return SimHardwareResult.Unavailable
            // This property can be null, and the next check treats null the same as an empty list.
            val subscriptions = sm.activeSubscriptionInfoList

            if (subscriptions.isNullOrEmpty()) {
                SimHardwareResult.Unavailable
            } else {
                // A country code of "us" becomes "US", while "" or "  " becomes null. The number
                // and ICCID each catch SecurityException separately, so one restricted field
                // leaves that field null without discarding the subscription.
                SimHardwareResult.Available(
                    subscriptions = subscriptions.map { info ->
                        RawSubscriptionInfo(
                            subscriptionId = info.subscriptionId,
                            simSlotIndex = info.simSlotIndex,
                            carrierName = info.carrierName?.toString() ?: "",
                            countryIso = info.countryIso?.takeIf { it.isNotBlank() }?.uppercase(),
                            // Number is best-effort; a SecurityException leaves it null.
                            phoneNumber = try { info.number } catch (e: SecurityException) { null },
                            // ICCID is best-effort as well.
                            iccid = try { info.iccId } catch (e: SecurityException) { null },
                        )
                    },
                )
            }
        } catch (e: Exception) {
            // Anything thrown above, including a SecurityException from reading the list, ends up
            // here, so callers see it as the same Unavailable result used for an absent SIM.
            SimHardwareResult.Unavailable
        }
    }
}
