/*
 * Defines the contract for a parser that says whether it accepts an SMS and turns it into
 * ParsedSms.
 */
package com.galriren.momoassistant.core.sms

import com.galriren.momoassistant.domain.model.SmsRecord
import com.galriren.momoassistant.domain.model.sms.ParsedSms

interface SmsParser {
    fun canParse(sms: SmsRecord): Boolean
    fun parse(sms: SmsRecord): ParsedSms
}
