package com.galriren.momoassistant.core.ui.input

/**
 * Closed set of haptic events that HapticManager.perform maps to a feedback style.
 */
sealed interface HapticProfile
{
    object KeyPress : HapticProfile

    object Delete : HapticProfile

    object Transaction : HapticProfile

    object Pin : HapticProfile

    object Success : HapticProfile

    object Error : HapticProfile
}
