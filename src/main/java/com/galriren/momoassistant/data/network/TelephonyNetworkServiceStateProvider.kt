/*
 * Reads the cellular service state for one subscription and converts the platform's ServiceState
 * integer into the app's NetworkServiceState enum. getServiceState first checks the
 * READ_PHONE_STATE permission. It then gets TelephonyManager, scopes it to the given subscription
 * and passes the raw state code to mapServiceState. A denied permission, a missing service, a null
 * state or any exception thrown along the way all produce UNKNOWN.
 */
package com.galriren.momoassistant.data.network

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.ServiceState
import android.telephony.TelephonyManager

import androidx.core.content.ContextCompat

import com.galriren.momoassistant.core.network.NetworkServiceState
import com.galriren.momoassistant.core.network.NetworkServiceStateProvider

class TelephonyNetworkServiceStateProvider(
    private val context: Context
) : NetworkServiceStateProvider {

    override fun getServiceState(subscriptionId: Int): NetworkServiceState {
        if (!hasReadPhoneStatePermission()) return NetworkServiceState.UNKNOWN

        // runCatching turns any exception thrown while querying telephony into UNKNOWN, so callers
        // never see the failure.
        return runCatching {
            // The return inside the lambda is a non-local return from getServiceState, so a
            // missing TelephonyManager exits with UNKNOWN directly.
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                ?: return NetworkServiceState.UNKNOWN

            // The scoped manager makes serviceState describe this subscription's SIM rather than
            // the default one.
            val subscriptionTelephonyManager = telephonyManager.createForSubscriptionId(subscriptionId)
            val serviceState = subscriptionTelephonyManager.serviceState
            mapServiceState(serviceState?.state)
        }.getOrElse {
            NetworkServiceState.UNKNOWN
        }
    }

    private fun hasReadPhoneStatePermission(): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
    }
}

/**
 * A null state or any code not listed here maps to UNKNOWN, for example mapServiceState(null).
 */
fun mapServiceState(rawState: Int?): NetworkServiceState = when (rawState) {
    ServiceState.STATE_IN_SERVICE -> NetworkServiceState.IN_SERVICE
    ServiceState.STATE_OUT_OF_SERVICE -> NetworkServiceState.OUT_OF_SERVICE
    ServiceState.STATE_EMERGENCY_ONLY -> NetworkServiceState.EMERGENCY_ONLY
    ServiceState.STATE_POWER_OFF -> NetworkServiceState.POWER_OFF
    else -> NetworkServiceState.UNKNOWN
}
