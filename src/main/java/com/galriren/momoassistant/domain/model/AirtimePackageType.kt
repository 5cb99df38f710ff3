/*
 * Enumerates four package kinds, distinguishing voice, data and credit combinations.
 */
package com.galriren.momoassistant.domain.model

enum class AirtimePackageType { VOICE_ONLY, VOICE_AND_DATA, CREDIT_ONLY, DATA_ONLY }
