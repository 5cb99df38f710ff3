package com.galriren.momoassistant.data.local.prefs

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import javax.crypto.AEADBadTagException

/**
 * Cache local de l'identité de l'appareil dans l'API runtime / v2 :
 * l'id d'appareil distant et le jeton d'enregistrement, ainsi que les identifiants V2.
 *
 * Stocké chiffré (EncryptedSharedPreferences, Keystore AES-256). Une erreur AEADBadTagException (clé Keystore
 * perdue) est interceptée : le fichier est réinitialisé.
 */
class RuntimeDevicePrefs(context: Context) {

    /**
     * Ouvre le fichier chiffré ; si le fichier [PREFS_NAME] n'est plus déchiffrable avec la clé Keystore
     * (AEADBadTagException), supprime le fichier et réessaie avec une crypto neuve — l'app ne crashe pas.
     */
    private val prefs: SharedPreferences = createPrefs(context)

    /**
     * The same master key serves both attempts, so a recreated file is encrypted under the current
     * Keystore key.
     */
    private fun createPrefs(context: Context): SharedPreferences {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return try {
            EncryptedSharedPreferences.create(
                context, PREFS_NAME, masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        } catch (e: AEADBadTagException) {
            // Clé Keystore perdue : le fichier chiffré n'est plus déchiffrable.
            // On le supprime et recrée une identité vierge plutôt que de crasher au démarrage.
            Log.w(TAG, "$PREFS_NAME indéchiffrable (clé Keystore perdue, probable restauration Auto Backup) -- réinitialisation", e)
            // Deleting first is required, because the retry would otherwise read the same
            // undecryptable content. Every stored value is lost, getters return null and
            // isBootstrapped() becomes false.
            context.deleteSharedPreferences(PREFS_NAME)
            // The retry is not caught, so a second failure escapes the constructor.
            EncryptedSharedPreferences.create(
                context, PREFS_NAME, masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        }
    }

    fun getRemoteDeviceId(): String? = prefs.getString(KEY_REMOTE_DEVICE_ID, null)

    /** Jeton d'enregistrement de l'appareil. */
    fun getRegistrationToken(): String? = prefs.getString(KEY_TOKEN, null)

    /**
     * Both values go through one editor and are applied together. apply() persists asynchronously.
     */
    fun save(remoteDeviceId: String, token: String) {
        prefs.edit()
            .putString(KEY_REMOTE_DEVICE_ID, remoteDeviceId)
            .putString(KEY_TOKEN, token)
            .apply()
    }

    // ── API V2 : URL de base + identifiants V2 stockés localement ──────────────────────────

    /** URL de base de l'API (mémorisée). */
    fun getBaseUrl(): String? = prefs.getString(KEY_BASE_URL, null)
    fun setBaseUrl(baseUrl: String) = prefs.edit().putString(KEY_BASE_URL, baseUrl).apply()

    /** Identifiants runtime V2. */
    fun getNodeId(): String? = prefs.getString(KEY_NODE_ID, null)
    fun getRuntimeId(): String? = prefs.getString(KEY_RUNTIME_ID, null)

    /** JWT mémorisé. Null si absent. */
    fun getJwtToken(): String? = prefs.getString(KEY_JWT_TOKEN, null)

    /** Email mémorisé. */
    fun getEmail(): String? = prefs.getString(KEY_EMAIL, null)

    /** Mot de passe mémorisé. */
    fun getPassword(): String? = prefs.getString(KEY_PASSWORD, null)

    /** Persiste les IDs runtime et le JWT. */
    fun saveV2Ids(nodeId: String, runtimeId: String, jwtToken: String) {
        prefs.edit()
            .putString(KEY_NODE_ID, nodeId)
            .putString(KEY_RUNTIME_ID, runtimeId)
            .putString(KEY_JWT_TOKEN, jwtToken)
            .apply()
    }

    /**
     * Only the JWT changes. The node and runtime ids are left as saved by saveV2Ids().
     */
    fun saveJwtToken(jwtToken: String) { prefs.edit().putString(KEY_JWT_TOKEN, jwtToken).apply() }
    fun saveCredentials(email: String, password: String) {
        prefs.edit().putString(KEY_EMAIL, email).putString(KEY_PASSWORD, password).apply()
    }

    /**
     * Only the runtime id decides this. The node id and JWT are not checked.
     */
    fun isBootstrapped(): Boolean = getRuntimeId() != null

    /** Efface toutes les données V2. */
    fun clearV2Data() {
        // The remote device id, registration token and base URL are kept.
        prefs.edit()
            .remove(KEY_NODE_ID)
            .remove(KEY_RUNTIME_ID)
            .remove(KEY_JWT_TOKEN)
            .remove(KEY_EMAIL)
            .remove(KEY_PASSWORD)
            .apply()
    }

    /** Efface le JWT, l'email et le mot de passe. */
    fun clearCredentials() {
        // The node and runtime ids are kept, so isBootstrapped() stays true afterwards.
        prefs.edit()
            .remove(KEY_JWT_TOKEN)
            .remove(KEY_EMAIL)
            .remove(KEY_PASSWORD)
            .apply()
    }

    private companion object {
        const val TAG = "RuntimeDevicePrefs"
        const val PREFS_NAME = "runtime_device_secure_prefs"
        const val KEY_REMOTE_DEVICE_ID = "runtime_remote_device_id"
        const val KEY_TOKEN = "runtime_registration_token"
        const val KEY_BASE_URL = "runtime_api_base_url"
        const val KEY_NODE_ID = "v2_node_id"
        const val KEY_RUNTIME_ID = "v2_runtime_id"
        const val KEY_JWT_TOKEN = "v2_jwt_token"
        const val KEY_EMAIL = "v2_email"
        const val KEY_PASSWORD = "v2_password"
    }
}
