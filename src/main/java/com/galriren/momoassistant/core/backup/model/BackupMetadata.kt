/*
 * Holds the four record counts stored with a backup and converts them to and from a JSON object.
 * toJson and fromJson use the same key names, so a written object reads back as an equal value.
 */
package com.galriren.momoassistant.core.backup.model

import org.json.JSONObject

/**
 * Comptages joints à une sauvegarde : contacts, profils réseau, services, stations.
 */
data class BackupMetadata(
    val contactsCount: Int = 0,
    val networkProfilesCount: Int = 0,
    val servicesCount: Int = 0,
    val stationsCount: Int = 0
) {
    fun toJson(): String = JSONObject()
        .put("contactsCount", contactsCount)
        .put("networkProfilesCount", networkProfilesCount)
        .put("servicesCount", servicesCount)
        .put("stationsCount", stationsCount)
        .toString(2)

    companion object {
        // A missing or non-numeric key reads as 0. Text that is not a JSON object makes the
        // JSONObject constructor throw JSONException.
        fun fromJson(jsonString: String): BackupMetadata {
            val json = JSONObject(jsonString)
            return BackupMetadata(
                contactsCount = json.optInt("contactsCount", 0),
                networkProfilesCount = json.optInt("networkProfilesCount", 0),
                servicesCount = json.optInt("servicesCount", 0),
                stationsCount = json.optInt("stationsCount", 0)
            )
        }
    }
}
