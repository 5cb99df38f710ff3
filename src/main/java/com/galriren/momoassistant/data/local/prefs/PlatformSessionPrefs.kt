/*
 * Keeps the platform session state (user tokens and ids, pending registration, verification
 * timestamp, device credentials, enrollment code, last e-mail, lock flag) as entries of one
 * encrypted preferences file opened once at construction. Getters read a single key and yield
 * null, or false for the lock flag, when it is absent. Setters write one or more keys through a
 * single editor with apply(), so later reads on this instance already see the value while the disk
 * write happens in the background. The two clear methods remove disjoint key groups, and four keys
 * survive both.
 */
package com.galriren.momoassistant.data.local.prefs

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import javax.crypto.AEADBadTagException

/**
 * Implémentation de `PlatformSessionStore` sur un fichier
 * `EncryptedSharedPreferences` (clé dans le Keystore Android).
 */
class PlatformSessionPrefs(context: Context) : PlatformSessionStore {

    // `EncryptedSharedPreferences` chiffre les clés et les valeurs via une clé
    // maître conservée dans le Keystore Android.
    private val prefs: SharedPreferences = createPrefs(context)

    /**
     * Only AEADBadTagException leads to the delete-and-reopen path, so any other exception, or one
     * thrown by the second create, escapes the constructor. Recovery wipes every entry of the
     * file, including the last used e-mail and the lock flag, not just the unreadable ones.
     */
    private fun createPrefs(context: Context): SharedPreferences {
        // Built before the try so the same key object serves both the first open and the reopen
        // after deletion.
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        return try {
            EncryptedSharedPreferences.create(
                context,
                PREFS_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: AEADBadTagException) {
            // Fichier chiffré indéchiffrable (clé du Keystore perdue, p. ex. après
            // une restauration Auto Backup) : on supprime le fichier et on repart
            // d'un état vide.
            Log.w(TAG, "$PREFS_NAME indéchiffrable (clé Keystore perdue, probable restauration Auto Backup) -- réinitialisation", e)
            // Deleting first lets the second create start from an empty file instead of meeting
            // the same unreadable entries again.
            context.deleteSharedPreferences(PREFS_NAME)
            EncryptedSharedPreferences.create(
                context,
                PREFS_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        }
    }

    override fun getAccessToken(): String? = prefs.getString(KEY_ACCESS_TOKEN, null)

    override fun getUserId(): String? = prefs.getString(KEY_USER_ID, null)

    override fun getOrganizationId(): String? = prefs.getString(KEY_ORGANIZATION_ID, null)

    override fun getPendingEmail(): String? = prefs.getString(KEY_PENDING_EMAIL, null)

    /**
     * Both keys go through one editor, so the user id and pending e-mail are written together; the
     * access token and organization are left unchanged.
     */
    override fun savePendingRegistration(userId: String, email: String) {
        prefs.edit()
            .putString(KEY_USER_ID, userId)
            .putString(KEY_PENDING_EMAIL, email)
            .apply()
    }

    // Valeur négative (absente) = aucun envoi enregistré.
    override fun getVerificationCodeSentAt(): Long? {
        // Only strictly negative values count as absent: a stored 0 comes back as 0, while a
        // missing key takes the -1 default and yields null.
        val value = prefs.getLong(KEY_VERIFICATION_CODE_SENT_AT, -1L)
        return if (value < 0) null else value
    }

    override fun saveVerificationCodeSentAt(epochMillis: Long) {
        prefs.edit().putLong(KEY_VERIFICATION_CODE_SENT_AT, epochMillis).apply()
    }

    override fun saveAccessToken(accessToken: String) {
        prefs.edit().putString(KEY_ACCESS_TOKEN, accessToken).apply()
    }

    override fun getRefreshToken(): String? = prefs.getString(KEY_REFRESH_TOKEN, null)

    override fun saveRefreshToken(refreshToken: String) {
        prefs.edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply()
    }

    override fun saveOrganizationId(organizationId: String) {
        prefs.edit().putString(KEY_ORGANIZATION_ID, organizationId).apply()
    }

    override fun getStationId(): String? = prefs.getString(KEY_STATION_ID, null)

    override fun saveStationId(stationId: String) {
        prefs.edit().putString(KEY_STATION_ID, stationId).apply()
    }

    override fun getGeneratedDeviceId(): String? = prefs.getString(KEY_GENERATED_DEVICE_ID, null)

    override fun saveGeneratedDeviceId(deviceId: String) {
        prefs.edit().putString(KEY_GENERATED_DEVICE_ID, deviceId).apply()
    }

    override fun getDeviceId(): String? = prefs.getString(KEY_DEVICE_ID, null)

    override fun getDeviceToken(): String? = prefs.getString(KEY_DEVICE_TOKEN, null)

    override fun getDeviceEnrollmentOrganizationUuid(): String? =
        prefs.getString(KEY_DEVICE_ENROLLMENT_ORG_UUID, null)

    // Enregistre l'id de l'appareil, son jeton et l'organisation d'enrôlement ;
    // `null` efface l'organisation d'enrôlement précédemment stockée.
    override fun saveDeviceCredentials(
        deviceId: String,
        deviceToken: String,
        enrollmentOrganizationUuid: String?
    ) {
        // The id, token and enrollment organization change share one editor and one apply(), so
        // they are written as one batch.
        val editor = prefs.edit()
            .putString(KEY_DEVICE_ID, deviceId)
            .putString(KEY_DEVICE_TOKEN, deviceToken)
        // Example: organization "A" is stored and the call passes null; the remove branch runs and
        // getDeviceEnrollmentOrganizationUuid then returns null, not "A".
        if (enrollmentOrganizationUuid != null) {
            editor.putString(KEY_DEVICE_ENROLLMENT_ORG_UUID, enrollmentOrganizationUuid)
        } else {
            editor.remove(KEY_DEVICE_ENROLLMENT_ORG_UUID)
        }
        editor.apply()
    }

    /**
     * Overwrites only the device id; the token and enrollment organization stay as stored.
     */
    override fun saveDeviceId(deviceId: String) {
        prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply()
    }

    override fun getEnrollmentDeviceCode(): String? =
        prefs.getString(KEY_ENROLLMENT_DEVICE_CODE, null)

    override fun saveEnrollmentDeviceCode(deviceCode: String) {
        prefs.edit().putString(KEY_ENROLLMENT_DEVICE_CODE, deviceCode).apply()
    }

    /**
     * Removes the three keys written by saveDeviceCredentials; the generated device id and the
     * enrollment device code remain, and isPlatformOnboardingComplete turns false because the
     * device id and token are gone.
     */
    override fun clearDeviceCredentials() {
        prefs.edit()
            .remove(KEY_DEVICE_ID)
            .remove(KEY_DEVICE_TOKEN)
            .remove(KEY_DEVICE_ENROLLMENT_ORG_UUID)
            .apply()
    }

    /**
     * Removes the seven user-session keys but not the device credentials, the generated device id
     * or the enrollment device code, so isPlatformOnboardingComplete becomes false through the
     * missing access token and station while getDeviceId and getDeviceToken still return their
     * values.
     */
    override fun clearUserSession() {
        prefs.edit()
            .remove(KEY_ACCESS_TOKEN)
            .remove(KEY_REFRESH_TOKEN)
            .remove(KEY_USER_ID)
            .remove(KEY_ORGANIZATION_ID)
            .remove(KEY_STATION_ID)
            .remove(KEY_PENDING_EMAIL)
            .remove(KEY_VERIFICATION_CODE_SENT_AT)
            .apply()
        // KEY_LAST_USED_EMAIL et KEY_SECURITY_LOCK_ENABLED ne sont pas effacés ici.
    }

    override fun getLastUsedEmail(): String? = prefs.getString(KEY_LAST_USED_EMAIL, null)

    override fun saveLastUsedEmail(email: String) {
        prefs.edit().putString(KEY_LAST_USED_EMAIL, email).apply()
    }

    /**
     * Returns false until saveSecurityLockEnabled has stored a value.
     */
    override fun getSecurityLockEnabled(): Boolean =
        prefs.getBoolean(KEY_SECURITY_LOCK_ENABLED, false)

    override fun saveSecurityLockEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_SECURITY_LOCK_ENABLED, enabled).apply()
    }

    /**
     * Entry names are encrypted with AES256_SIV, which is deterministic, so each constant always
     * maps to the same stored entry.
     */
    private companion object {
        const val TAG = "PlatformSessionPrefs"
        const val PREFS_NAME = "platform_session_secure_prefs"
        const val KEY_ACCESS_TOKEN = "platform_access_token"
        const val KEY_REFRESH_TOKEN = "platform_refresh_token"
        const val KEY_USER_ID = "platform_user_id"
        const val KEY_ORGANIZATION_ID = "platform_organization_id"
        const val KEY_STATION_ID = "platform_station_id"
        const val KEY_PENDING_EMAIL = "platform_pending_email"
        // Horodatage (epoch millis) du dernier envoi de code de vérification.
        const val KEY_VERIFICATION_CODE_SENT_AT = "platform_verification_code_sent_at"
        const val KEY_GENERATED_DEVICE_ID = "platform_generated_device_id"
        const val KEY_DEVICE_ID = "platform_device_id"
        const val KEY_DEVICE_TOKEN = "platform_device_token"
        const val KEY_DEVICE_ENROLLMENT_ORG_UUID = "platform_device_enrollment_org_uuid"
        const val KEY_ENROLLMENT_DEVICE_CODE = "platform_enrollment_device_code"
        const val KEY_LAST_USED_EMAIL = "platform_last_used_email"
        const val KEY_SECURITY_LOCK_ENABLED = "platform_security_lock_enabled"
    }
}
