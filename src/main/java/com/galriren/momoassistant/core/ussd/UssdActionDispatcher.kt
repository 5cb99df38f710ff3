/*
 * Device actions a USSD flow drives: dialing, reading the screen, entering text or a PIN, clicking
 * and navigating back.
 */
package com.galriren.momoassistant.core.ussd

interface UssdActionDispatcher {
    fun dial(ussdCode: String)

    fun returnToApp()

    fun pressBack(): Boolean

    fun currentScreenText(): String?

    fun clickNodeContaining(text: String, preferredIndex: Int? = null): Boolean

    fun setText(value: String): Boolean

    fun setPin(pin: CharArray): Boolean

    fun click(): Boolean

    fun hasInputField(): Boolean
}
