package com.galriren.momoassistant.data.local.mapper

import com.galriren.momoassistant.data.local.entity.UssdFlowConfigEntity
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.ussd.UssdFlowConfig

import org.json.JSONArray

/**
 * Mappers for the USSD flow configs.
 *
 * Enums are stored as `name` strings; the ordered step list is a JSON array of tokens.
 */

/** Persists the ordered tokens as a JSON array. */
fun List<String>.toStepsJson(): String = JSONArray(this).toString()

/** Parses the JSON array back into the ordered token list. */
fun String.toStepTokens(): List<String> {
    // Throws JSONException if the stored text is not a JSON array.
    val arr = JSONArray(this)
    // Index order is kept, so listOf("x", "y") stored as ["x","y"] reads back in the same order.
    return (0 until arr.length()).map { arr.getString(it) }
}

/**
 * transactionType must hold a TransactionType name, or valueOf throws.
 */
fun UssdFlowConfigEntity.toDomain(): UssdFlowConfig = UssdFlowConfig(
    id = id,
    networkProfileId = networkProfileId,
    transactionType = TransactionType.valueOf(transactionType),
    steps = stepsJson.toStepTokens(),
    updatedAt = updatedAt,
)

/**
 * An empty steps list is stored as [] and reads back as an empty list.
 */
fun UssdFlowConfig.toEntity(): UssdFlowConfigEntity = UssdFlowConfigEntity(
    id = id,
    networkProfileId = networkProfileId,
    transactionType = transactionType.name,
    stepsJson = steps.toStepsJson(),
    updatedAt = updatedAt,
)
