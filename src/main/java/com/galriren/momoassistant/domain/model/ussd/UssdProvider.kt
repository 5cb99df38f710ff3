/*
 * Groups a country, an operator label and a base code as one value.
 */
package com.galriren.momoassistant.domain.model.ussd

import com.galriren.momoassistant.domain.model.Country

data class UssdProvider(
    val country: Country,
    val operatorLabel: String,
    val baseCode: String
)
