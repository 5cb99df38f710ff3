/*
 * Checks user input: a phone number counts only its digits, which must exactly equal the country's
 * maxPhoneLength, and an organization code must be 3–4 uppercase letters or digits and not
 * reserved.
 */
package com.galriren.momoassistant.domain.usecase

import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.CountryCapabilityRegistry

object TransactionValidator {
    fun isPhoneNumberValid(phoneNumber: String, country: Country): Boolean {
        val digitsOnly = phoneNumber.filter { it.isDigit() }
        val info = CountryCapabilityRegistry.get(country)
        return digitsOnly.length == info.maxPhoneLength
    }

    fun isOrganizationCodeValid(code: String): Boolean {
        if (code in RESERVED_ORGANIZATION_CODES) return false
        // The reserved check runs first, so "TEST" fails even though it matches. "AB1" passes,
        // while "ab1" and "ABCDE" fail.
        return code.matches(Regex("^[A-Z0-9]{3,4}$"))
    }

    // Codes that may not be used as organization codes.
    private val RESERVED_ORGANIZATION_CODES = setOf(
        "SYS", "API", "ADM", "ROOT", "NULL", "VOID",
        "TEST", "NONE", "ALL", "USER",
    )
}
