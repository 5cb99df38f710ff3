/*
 * Holds three compile-time string constants: an app name, a company name and a currency code.
 */
package com.galriren.momoassistant.core.constants

object AppConstants {
    const val APP_NAME = "MoMo Assistant"
    const val COMPANY_NAME = "EXAMPLE HOLDINGS LTD"
    const val CURRENCY = "GHS"
}
