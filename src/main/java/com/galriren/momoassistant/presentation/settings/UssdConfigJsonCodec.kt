/*
 * Turns the stored network profiles, SIM-slot associations and USSD flow configs into one indented
 * JSON document, and reads such a document back into the repositories. Export takes a snapshot of
 * each repository and replaces numeric profile ids with the profile's name and country. Import
 * builds a (name, country) map from the device's profiles and inserts or updates profiles first.
 * It then uses that map to turn each exported key back into a local id for associations and flows,
 * so the profile section must be handled before the other two.
 */
package com.galriren.momoassistant.presentation.settings

import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.SimNetworkAssociation
import com.galriren.momoassistant.domain.model.SimSlot
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.ussd.UssdFlowConfig
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.SimNetworkAssociationRepository
import com.galriren.momoassistant.domain.repository.UssdFlowConfigRepository
import kotlinx.coroutines.flow.first
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serialises / deserialises the full USSD configuration as JSON.
 *
 * Export format:
 * ```json
 * {
 *   "version": 1,
 *   "networkProfiles": [
 *     { "name": "MTN Benin", "country": "BENIN", "operatorLabel": "MTN", "baseCode": "*880#" }
 *   ],
 *   "simAssociations": [
 *     { "simSlot": "SIM1", "networkProfileName": "MTN Benin", "country": "BENIN" }
 *   ],
 *   "flowConfigs": [
 *     {
 *       "networkProfileName": "MTN Benin",
 *       "country": "BENIN",
 *       "transactionType": "DEPOSIT",
 *       "steps": ["*880#", "1", "2", "{amount}", "{phone}", "{pin}"]
 *     }
 *   ]
 * }
 * ```
 *
 * Network profiles and SIM associations are matched by (name + country) rather than
 * by local ID.
 */
object UssdConfigJsonCodec {

    // ── Export ────────────────────────────────────────────────────────────────

    suspend fun export(
        networkProfileRepository: NetworkProfileRepository,
        ussdFlowConfigRepository: UssdFlowConfigRepository,
        simNetworkAssociationRepository: SimNetworkAssociationRepository,
    ): String {
        // first() takes only the current emission of each flow, so the export is a one-off
        // snapshot and does not follow later changes.
        val profiles      = networkProfileRepository.getAll().first()
        val configs       = ussdFlowConfigRepository.getAll().first()
        val associations  = simNetworkAssociationRepository.getAll().first()

        // Build a lookup: profileId → profile (needed to export country + name)
        val profileById = profiles.associateBy { it.id }

        // toString(2) pretty-prints the result with an indent of two spaces.
        return JSONObject().apply {
            put("version", 1)

            // Every profile is written, including ones nothing refers to. The local id, isDefault
            // and createdAt are left out, so imported profiles get fresh ids on the target device.
            put("networkProfiles", JSONArray(profiles.map { p ->
                JSONObject().apply {
                    put("name",          p.name)
                    put("country",       p.country.name)
                    put("operatorLabel", p.operatorLabel)
                    put("baseCode",      p.baseCode)
                }
            }))

            // An association is dropped when it has no profile id or points to an id missing from
            // the profile list. This keeps the output free of references that import could not
            // resolve by name.
            put("simAssociations", JSONArray(associations.mapNotNull { a ->
                val profileId = a.networkProfileId ?: return@mapNotNull null
                val profile   = profileById[profileId] ?: return@mapNotNull null
                JSONObject().apply {
                    put("simSlot",              a.simSlot.name)
                    put("networkProfileName",   profile.name)
                    put("country",              profile.country.name)
                }
            }))

            // Flow configs use the same rule: one whose profile id is not in profileById is left
            // out. Their updatedAt is not exported.
            put("flowConfigs", JSONArray(configs.mapNotNull { config ->
                val profile = profileById[config.networkProfileId] ?: return@mapNotNull null
                JSONObject().apply {
                    put("networkProfileName", profile.name)
                    put("country",            profile.country.name)
                    put("transactionType",    config.transactionType.name)
                    // Steps keep their order, and placeholders such as {amount} stay literal
                    // strings.
                    put("steps",              JSONArray(config.steps))
                }
            }))
        }.toString(2)
    }

    // ── Import ────────────────────────────────────────────────────────────────

    /**
     * Parses [json] and upserts the data through the repositories.
     *
     * Matching strategy:
     * - Network profiles: matched by (name + country). If no match → insert a **new** row.
     * - SIM associations: resolved against the profile list (matched or just inserted).
     * - Flow configs: resolved against the profile list, then saved.
     *
     * Returns an [UssdConfigImportResult] describing what happened.
     */
    suspend fun import(
        json: String,
        networkProfileRepository: NetworkProfileRepository,
        ussdFlowConfigRepository: UssdFlowConfigRepository,
        simNetworkAssociationRepository: SimNetworkAssociationRepository,
    ): UssdConfigImportResult {
        // Malformed text makes this constructor throw JSONException before any repository is
        // touched.
        val root = JSONObject(json)

        // 1. Profiles — build name+country → profile map, extended by inserts
        val allExisting = networkProfileRepository.getAll().first()
        // associateBy keeps the last profile for each key. If two local profiles share a name and
        // country, only the later one is updated and used for resolving.
        val profileMap  = allExisting.associateBy { it.name to it.country }.toMutableMap()
        var profilesUpserted = 0
        var profilesFailed   = mutableListOf<String>()

        val profilesArr = root.optJSONArray("networkProfiles") ?: JSONArray()
        for (i in 0 until profilesArr.length()) {
            val obj          = profilesArr.getJSONObject(i)
            val name         = obj.getString("name")
            // These parse calls sit outside the try below. A missing key or unknown country name
            // ends the whole import with an exception, and profiles written by earlier iterations
            // stay in place.
            val country      = Country.valueOf(obj.getString("country"))
            val operatorLabel = obj.getString("operatorLabel")
            val baseCode     = obj.getString("baseCode")
            val key          = name to country

            // A repeated entry with the same key finds the profile inserted by the earlier entry,
            // because the map is extended on insert. For example, two "MTN Benin"/BENIN entries
            // give one insert followed by one update.
            val existingId = profileMap[key]?.id
            try {
                if (existingId != null) {
                    // Update existing profile's label / code
                    val updated = profileMap[key]!!.copy(operatorLabel = operatorLabel, baseCode = baseCode)
                    networkProfileRepository.update(updated)
                } else {
                    val newProfile = NetworkProfile(
                        name = name,
                        country = country,
                        operatorLabel = operatorLabel,
                        baseCode = baseCode,
                        isDefault = false,
                        createdAt = System.currentTimeMillis(),
                    )
                    // The returned id is the only link the associations and flows below have to a
                    // newly inserted profile.
                    val newId = networkProfileRepository.insert(newProfile)
                    // Track the new ID for resolving associations/flows later
                    profileMap[key] = NetworkProfile(
                        id = newId,
                        name = name,
                        country = country,
                        operatorLabel = operatorLabel,
                        baseCode = baseCode,
                        isDefault = false,
                        createdAt = newProfile.createdAt,
                    )
                }
                profilesUpserted++
            } catch (e: Exception) {
                // A failed insert leaves the key out of profileMap. Any association or flow naming
                // that profile is then skipped by the continue below.
                profilesFailed.add(name)
            }
        }

        // Helper — resolve the exported (name, country) key to the target device's Long id
        fun resolveProfileId(nameKey: String, countryKey: String): Long? {
            // valueOf throws IllegalArgumentException for an unknown country name, which aborts
            // the import.
            val country = Country.valueOf(countryKey)
            return profileMap[nameKey to country]?.id
        }

        // 2. SIM associations
        var simSlotsSaved = 0
        val associationsArr = root.optJSONArray("simAssociations") ?: JSONArray()
        for (i in 0 until associationsArr.length()) {
            val obj       = associationsArr.getJSONObject(i)
            // An entry whose profile is neither on the device nor imported is skipped and not
            // counted in the result.
            val profileId = resolveProfileId(obj.getString("networkProfileName"), obj.getString("country")) ?: continue
            simNetworkAssociationRepository.save(SimNetworkAssociation(
                SimSlot.valueOf(obj.getString("simSlot")),
                profileId,
                System.currentTimeMillis(),
            ))
            simSlotsSaved++
        }

        // 3. Flow configs
        var flowsSaved = 0
        val configsArr = root.optJSONArray("flowConfigs") ?: JSONArray()
        for (i in 0 until configsArr.length()) {
            val obj       = configsArr.getJSONObject(i)
            val profileId = resolveProfileId(obj.getString("networkProfileName"), obj.getString("country")) ?: continue
            val stepsArr  = obj.getJSONArray("steps")
            // Each step is read as a string, in array order.
            val steps     = (0 until stepsArr.length()).map { stepsArr.getString(it) }
            ussdFlowConfigRepository.save(UssdFlowConfig(
                networkProfileId = profileId,
                transactionType  = TransactionType.valueOf(obj.getString("transactionType")),
                steps            = steps,
                updatedAt        = System.currentTimeMillis(),
            ))
            flowsSaved++
        }

        // For example, a file with three profiles where one repository call throws gives
        // profilesImported = 2 and profilesSkipped holding that name. The flow and association
        // counts include only entries that were actually saved.
        return UssdConfigImportResult(
            profilesImported = profilesUpserted,
            profilesSkipped  = profilesFailed,
            flowsImported    = flowsSaved,
            simAssociationsImported = simSlotsSaved,
        )
    }
}
