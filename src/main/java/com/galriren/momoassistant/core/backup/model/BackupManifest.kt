/*
 * Holds a backup's metadata and converts it to and from JSON text with org.json. toJson writes
 * every scalar field and stores modules and securityPolicies as nested name-to-integer objects.
 * fromJson reads these back, using a fallback value for each missing scalar key and an empty map
 * for each missing nested object. Example: parsing {"appVersion":"2.0"} gives format version 1,
 * schema version 43, organizationId 0, empty organization and checksum strings, and empty maps.
 */
package com.galriren.momoassistant.core.backup.model

import org.json.JSONObject

/**
 * Manifest des sauvegardes MoMo Assistant.
 */
data class BackupManifest(
    val backupFormatVersion: Int = 1,
    val createdBy: String = "MoMo Assistant 1.0.0",
    val appVersion: String,
    val roomSchemaVersion: Int = 43,
    val keyVersion: Int = 1,
    val organizationId: Long,
    val organizationCode: String,
    val organizationUuid: String,
    val createdAt: String,
    val checksum: String,
    val modules: Map<String, Int> = emptyMap(),
    val securityPolicies: Map<String, Int> = emptyMap()
) {
    /**
     * Returns the JSON text indented by two spaces. An empty map is written as an empty object,
     * not left out.
     */
    fun toJson(): String {
        val json = JSONObject()
        json.put("backupFormatVersion", backupFormatVersion)
        json.put("createdBy", createdBy)
        json.put("appVersion", appVersion)
        json.put("roomSchemaVersion", roomSchemaVersion)
        json.put("keyVersion", keyVersion)
        json.put("organizationId", organizationId)
        json.put("organizationCode", organizationCode)
        json.put("organizationUuid", organizationUuid)
        json.put("createdAt", createdAt)
        json.put("checksum", checksum)

        val modulesJson = JSONObject()
        modules.forEach { (k, v) -> modulesJson.put(k, v) }
        json.put("modules", modulesJson)

        val policiesJson = JSONObject()
        securityPolicies.forEach { (k, v) -> policiesJson.put(k, v) }
        json.put("securityPolicies", policiesJson)

        return json.toString(2)
    }

    companion object {
        /**
         * The JSONObject constructor throws JSONException on malformed text. getJSONObject throws
         * if "modules" or "securityPolicies" exists but is not an object, and getInt throws for a
         * value that cannot be converted to an int. Absent keys never throw.
         */
        fun fromJson(jsonString: String): BackupManifest {
            val json = JSONObject(jsonString)
            val modulesMap = mutableMapOf<String, Int>()
            if (json.has("modules")) {
                val modulesJson = json.getJSONObject("modules")
                modulesJson.keys().forEach { key ->
                    modulesMap[key] = modulesJson.getInt(key)
                }
            }
            val policiesMap = mutableMapOf<String, Int>()
            if (json.has("securityPolicies")) {
                val policiesJson = json.getJSONObject("securityPolicies")
                policiesJson.keys().forEach { key ->
                    policiesMap[key] = policiesJson.getInt(key)
                }
            }

            // The opt* calls also return their fallback when a key exists but holds a value that
            // cannot be converted. Example: {"keyVersion":"x"} yields keyVersion 1, not an
            // exception.
            return BackupManifest(
                backupFormatVersion = json.optInt("backupFormatVersion", 1),
                createdBy = json.optString("createdBy", "MoMo Assistant"),
                appVersion = json.optString("appVersion", "1.0.0"),
                roomSchemaVersion = json.optInt("roomSchemaVersion", 43),
                keyVersion = json.optInt("keyVersion", 1),
                organizationId = json.optLong("organizationId", 0L),
                organizationCode = json.optString("organizationCode", ""),
                organizationUuid = json.optString("organizationUuid", ""),
                createdAt = json.optString("createdAt", ""),
                checksum = json.optString("checksum", ""),
                modules = modulesMap,
                securityPolicies = policiesMap
            )
        }
    }
}
