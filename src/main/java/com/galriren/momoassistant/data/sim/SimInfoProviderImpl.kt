/*
 * Turns the hardware provider's subscription result into a domain SIM selection result. A
 * permission check runs first, then the injected hardware provider is queried. Each raw
 * subscription with slot index 0 or 1 becomes a SimCardInfo for SIM_1 or SIM_2. Both kinds of
 * permission denial map to PermissionDenied. An unavailable provider, or a list in which no
 * subscription has a supported slot, maps to NoSimDetected.
 */
package com.galriren.momoassistant.data.sim

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.galriren.momoassistant.core.sim.SimHardwareProvider
import com.galriren.momoassistant.core.sim.SimHardwareResult
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.domain.model.SimSlot
import com.galriren.momoassistant.domain.model.sim.SimCardInfo
import com.galriren.momoassistant.domain.model.sim.SimSelectionResult

/**
 * Normalizes raw hardware data from [SimHardwareProvider] into domain [SimCardInfo] objects.
 * Subscription lookup is delegated to the injected [SimHardwareProvider].
 * Permission guard uses an injectable lambda; by default it checks READ_PHONE_STATE.
 */
class SimInfoProviderImpl(
    private val appContext: Context,
    private val hardwareProvider: SimHardwareProvider,
    private val hasPhoneStatePermission: () -> Boolean = {
        ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) ==
            PackageManager.PERMISSION_GRANTED
    },
) : SimInfoProvider {

    override fun getAvailableSims(): SimSelectionResult {
        // The lambda is checked before the hardware provider is called, so a denied permission
        // returns here without any subscription query.
        if (!hasPhoneStatePermission()) return SimSelectionResult.PermissionDenied

        return when (val result = hardwareProvider.getActiveSubscriptions()) {
            SimHardwareResult.PermissionDenied -> SimSelectionResult.PermissionDenied
            SimHardwareResult.Unavailable -> SimSelectionResult.NoSimDetected
            is SimHardwareResult.Available -> {
                // mapNotNull drops any subscription whose slot index is not 0 or 1, such as 2 or
                // -1, so only the two supported slots reach the result.
                val cards = result.subscriptions.mapNotNull { raw ->
                    val slot = when (raw.simSlotIndex) {
                        0 -> SimSlot.SIM_1
                        1 -> SimSlot.SIM_2
                        else -> null
                    } ?: return@mapNotNull null

                    SimCardInfo(
                        slot = slot,
                        subscriptionId = raw.subscriptionId,
                        carrierName = raw.carrierName,
                        countryIso = raw.countryIso,
                        iccid = raw.iccid,
                    )
                }

                // If every subscription was dropped, callers get NoSimDetected instead of an
                // Available holding an empty list.
                if (cards.isEmpty()) SimSelectionResult.NoSimDetected
                else SimSelectionResult.Available(cards)
            }
        }
    }
}
