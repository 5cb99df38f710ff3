package com.galriren.momoassistant.data.ussd

import com.galriren.momoassistant.domain.model.ussd.UssdFlowStep
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The one parser/validator for a flow's `definition` JSON: an array of steps such as
 * `{"type":"Dial","ussdCode":"*182#"}` / `{"type":"SelectSim","carrierKeyword":"...",
 * "simSlotIndex":null}` / `{"type":"SendMenuInput","value":"1"}` / type-only steps like
 * `{"type":"SendPhoneNumber"}` / `{"type":"CaptureResult"}`.
 *
 * The checksum is computed over the canonical serialization of the raw, untouched
 * JSONArray `rawDefinitionJson` parses to -- not re-serialized from the decoded typed
 * steps -- so a pure formatting/whitespace difference in the input can never produce a
 * checksum mismatch on its own.
 *
 * A fail-loud decode: an unknown step `type`, a blank required field or a structurally
 * invalid flow all reject the whole flow rather than silently skipping a piece.
 */
object UssdFlowStepJsonCodec {

    sealed class DecodeResult {
        data class Success(val steps: List<UssdFlowStep>) : DecodeResult()

        /** Parsed fine, but the canonical sha256 didn't match the expected checksum. */
        data class ChecksumMismatch(val expected: String, val actual: String) : DecodeResult()

        /** Not valid JSON, an unknown step `type`, a blank required field, or a
         * structurally invalid flow -- see this object's class doc. */
        data class ValidationFailure(val reason: String) : DecodeResult()
    }

    /**
     * Parses [rawDefinitionJson] (the `definition` array) and verifies it against
     * [expectedChecksum] (a `"sha256:<64-hex>"` string) before trusting a single decoded
     * step -- the checksum is computed over the raw JSONArray the definition is parsed to,
     * before it's turned into typed steps (see this object's class doc).
     */
    fun decodeAndVerify(rawDefinitionJson: String, expectedChecksum: String): DecodeResult {
        val rawArray: JSONArray
        try {
            // A malformed string or a top-level JSON object (not an array) fails here, before any
            // hashing.
            rawArray = JSONArray(rawDefinitionJson)
        } catch (e: Exception) {
            return DecodeResult.ValidationFailure("definition is not valid JSON: ${e.message}")
        }

        // Hash the parsed array before decoding, with keys sorted and no whitespace. This way
        // `[{"type":"Dial","ussdCode":"*1#"}]` and a pretty-printed, key-reordered copy of it give
        // the same checksum.
        val canonical = canonicalize(rawArray)
        val actualChecksum = "sha256:${sha256Hex(canonical)}"
        // This is an exact string compare. The expected value must use the `sha256:` prefix and
        // lowercase hex, because sha256Hex only emits lowercase.
        if (actualChecksum != expectedChecksum) {
            return DecodeResult.ChecksumMismatch(expected = expectedChecksum, actual = actualChecksum)
        }

        val steps: List<UssdFlowStep>
        try {
            // Decoding runs only once the checksum matches, so no step from an unverified
            // definition is ever built.
            steps = decodeSteps(rawArray)
        } catch (e: IllegalArgumentException) {
            return DecodeResult.ValidationFailure(e.message ?: "unknown step decode failure")
        } catch (e: JSONException) {
            return DecodeResult.ValidationFailure(e.message ?: "unknown step decode failure")
        }

        val structuralError = validateStructure(steps)
        if (structuralError != null) {
            return DecodeResult.ValidationFailure(structuralError)
        }
        return DecodeResult.Success(steps)
    }

    private fun decodeSteps(definition: JSONArray): List<UssdFlowStep> =
        (0 until definition.length()).map { i -> decodeStep(definition.getJSONObject(i)) }

    private fun decodeStep(obj: JSONObject): UssdFlowStep {
        // A missing `type` becomes "" and falls through to the unknown-type rejection.
        val type = obj.optString("type", "")
        return when (type) {
            "Dial" -> UssdFlowStep.Dial(requireNonBlank(obj, "ussdCode"))
            "SelectSim" -> UssdFlowStep.SelectSim(
                carrierKeyword = requireNonBlank(obj, "carrierKeyword"),
                simSlotIndex = if (obj.has("simSlotIndex") && !obj.isNull("simSlotIndex")) {
                    obj.getInt("simSlotIndex")
                } else {
                    null
                },
            )
            "SendPhoneNumber" -> UssdFlowStep.SendPhoneNumber
            "SendAmount" -> UssdFlowStep.SendAmount
            "SendReference" -> UssdFlowStep.SendReference
            "SendPin" -> UssdFlowStep.SendPin
            "CaptureResult" -> UssdFlowStep.CaptureResult
            "SendMenuInput" -> UssdFlowStep.SendMenuInput(requireNonBlank(obj, "value"))
            else -> throw IllegalArgumentException(
                "unknown UssdFlowStep type \"$type\" -- rejecting the whole flow, never silently ignored",
            )
        }
    }

    private fun requireNonBlank(obj: JSONObject, field: String): String {
        val value = obj.optString(field, "")
        require(value.isNotBlank()) { "\"$field\" must not be blank (step type=${obj.optString("type")})" }
        return value
    }

    /** Round-trip-safe encoder for the same step shape the decoder reads. */
    fun encodeSteps(steps: List<UssdFlowStep>): JSONArray = JSONArray().also { array ->
        steps.forEach { array.put(encodeStep(it)) }
    }

    private fun encodeStep(step: UssdFlowStep): JSONObject = when (step) {
        is UssdFlowStep.Dial -> JSONObject()
            .put("type", "Dial")
            .put("ussdCode", step.ussdCode)
        is UssdFlowStep.SelectSim -> JSONObject()
            .put("type", "SelectSim")
            .put("carrierKeyword", step.carrierKeyword)
            .put("simSlotIndex", step.simSlotIndex ?: JSONObject.NULL)
        is UssdFlowStep.SendMenuInput -> JSONObject()
            .put("type", "SendMenuInput")
            .put("value", step.value)
        UssdFlowStep.SendPhoneNumber -> JSONObject().put("type", "SendPhoneNumber")
        UssdFlowStep.SendAmount -> JSONObject().put("type", "SendAmount")
        UssdFlowStep.SendReference -> JSONObject().put("type", "SendReference")
        UssdFlowStep.SendPin -> JSONObject().put("type", "SendPin")
        UssdFlowStep.CaptureResult -> JSONObject().put("type", "CaptureResult")
    }

    /**
     * A flow must not be empty, must start with `Dial`, and must end with `CaptureResult`.
     * Returns a human-readable reason, or `null` if structurally valid.
     */
    fun validateStructure(steps: List<UssdFlowStep>): String? {
        // The empty check must come first, because first() and last() throw on an empty list.
        if (steps.isEmpty()) return "definition must not be empty"
        if (steps.first() !is UssdFlowStep.Dial) return "first step must be Dial, was ${steps.first()::class.simpleName}"
        // CaptureResult is an object, so equality is identity here. A flow that is only [Dial]
        // fails this check.
        if (steps.last() != UssdFlowStep.CaptureResult) {
            return "last step must be CaptureResult, was ${steps.last()::class.simpleName}"
        }
        return null
    }

    // --- canonical JSON serialization the sha256 is computed over --
    // recursive key sort, compact separators, UTF-8 ---

    /** Canonical compact JSON of [value], with object keys sorted at every level. */
    internal fun canonicalize(value: Any?): String = buildString { writeCanonical(value) }

    private fun StringBuilder.writeCanonical(value: Any?) {
        when (value) {
            // org.json represents JSON null as JSONObject.NULL, not Kotlin null. Both print as
            // `null`.
            null, JSONObject.NULL -> append("null")
            is JSONObject -> {
                append('{')
                // Keys use natural String order (UTF-16 code units), at every nesting level
                // through the recursion below.
                val keys = value.keys().asSequence().sorted().toList()
                keys.forEachIndexed { i, key ->
                    if (i > 0) append(',')
                    append(JSONObject.quote(key))
                    append(':')
                    writeCanonical(value.get(key))
                }
                append('}')
            }
            is JSONArray -> {
                append('[')
                for (i in 0 until value.length()) {
                    if (i > 0) append(',')
                    // Array element order is kept as is. Reordering steps changes the checksum.
                    writeCanonical(value.get(i))
                }
                append(']')
            }
            is String -> append(JSONObject.quote(value))
            is Boolean -> append(value.toString())
            is Int -> append(value.toString())
            else -> error(
                "canonicalize() encountered an unsupported JSON value type: ${value::class.simpleName} " +
                    "-- Contract A's schema never produces this, extend deliberately if a real case appears",
            )
        }
    }

    private fun sha256Hex(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8))
        // Each of the 32 bytes becomes two lowercase hex digits, giving 64 chars. For example,
        // byte 0x0a gives "0a" and byte -1 gives "ff".
        return digest.joinToString("") { "%02x".format(it) }
    }
}
