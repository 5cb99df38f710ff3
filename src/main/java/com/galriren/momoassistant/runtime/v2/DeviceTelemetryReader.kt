/*
 * Builds one DeviceTelemetry snapshot from Android system services, build constants and the
 * elapsed-time clock. Each call to read() queries every source again and keeps no state. Each
 * private reader returns null when a service, permission or API level is missing, so one missing
 * source does not prevent the other fields from being filled. Both telephony fields depend on the
 * same READ_PHONE_STATE check.
 */
package com.galriren.momoassistant.runtime.v2

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock
import android.telephony.TelephonyManager

import androidx.core.content.ContextCompat

class DeviceTelemetryReader(
    private val context: Context
) {
    fun read(): DeviceTelemetry {
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
        return DeviceTelemetry(
            batteryLevel = readBatteryLevel(batteryManager),
            isCharging = readIsCharging(batteryManager),
            signalStrengthDbm = readSignalStrengthDbm(),
            networkType = readNetworkType(),
            androidVersion = Build.VERSION.RELEASE,
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            availableStorageMb = readAvailableStorageMb(),
            availableMemoryMb = readAvailableMemoryMb(),
            uptimeSeconds = SystemClock.elapsedRealtime() / 1000
        )
    }

    private fun readBatteryLevel(batteryManager: BatteryManager?): Int? {
        val level = batteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) ?: return null
        // Values outside 0..100 become null, so a reading such as -1 is reported as unknown rather
        // than as a percentage.
        return level.takeIf { it in 0..100 }
    }

    /**
     * A null manager and any exception from the call both produce null.
     */
    private fun readIsCharging(batteryManager: BatteryManager?): Boolean? =
        runCatching { batteryManager?.isCharging }.getOrNull()

    private fun hasReadPhoneStatePermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
            PackageManager.PERMISSION_GRANTED

    private fun readSignalStrengthDbm(): Int? {
        // Below API level R, no signal value is read at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return null
        if (!hasReadPhoneStatePermission()) return null
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            ?: return null
        return runCatching {
            // Only the first cell entry is used; an empty or null list gives null.
            telephonyManager.signalStrength
                ?.cellSignalStrengths
                ?.firstOrNull()
                ?.dbm
        }.getOrNull()
    }

    private fun readNetworkType(): String? {
        if (!hasReadPhoneStatePermission()) return null
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            ?: return null
        // runCatching turns a failure reading the data network type into null rather than a crash.
        val networkType = runCatching {
            telephonyManager.dataNetworkType
        }.getOrNull() ?: return null
        return mapNetworkType(networkType)
    }

    /**
     * Groups radio technology constants into generation labels; any type not listed here,
     * including unknown, gives null.
     */
    private fun mapNetworkType(type: Int): String? = when (type) {
        TelephonyManager.NETWORK_TYPE_NR -> "5G"
        TelephonyManager.NETWORK_TYPE_LTE -> "4G"
        TelephonyManager.NETWORK_TYPE_HSPAP,
        TelephonyManager.NETWORK_TYPE_HSPA,
        TelephonyManager.NETWORK_TYPE_EVDO_B,
        TelephonyManager.NETWORK_TYPE_UMTS,
        TelephonyManager.NETWORK_TYPE_EVDO_0,
        TelephonyManager.NETWORK_TYPE_EVDO_A -> "3G"
        TelephonyManager.NETWORK_TYPE_EDGE,
        TelephonyManager.NETWORK_TYPE_GPRS,
        TelephonyManager.NETWORK_TYPE_CDMA,
        TelephonyManager.NETWORK_TYPE_1xRTT -> "2G"
        else -> null
    }

    private fun readAvailableStorageMb(): Int? = runCatching {
        // Free space on the data partition, truncated to whole megabytes: 5,368,709,120 bytes /
        // 1,048,576 = 5120.
        val stat = StatFs(Environment.getDataDirectory().path)
        (stat.availableBytes / BYTES_PER_MB).toInt()
    }.getOrNull()

    private fun readAvailableMemoryMb(): Int? = runCatching {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return@runCatching null
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        (memoryInfo.availMem / BYTES_PER_MB).toInt()
    }.getOrNull()

    companion object {
        // Binary megabyte: 1,048,576 bytes.
        private const val BYTES_PER_MB = 1024L * 1024L
    }
}
