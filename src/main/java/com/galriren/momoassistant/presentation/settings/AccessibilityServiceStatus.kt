package com.galriren.momoassistant.presentation.settings

import android.content.ComponentName
import android.content.Context
import android.provider.Settings

/**
 * Vrai quand le service d'accessibilité de l'application figure parmi les services activés
 * dans les paramètres système.
 */
fun isTgaAccessibilityServiceEnabled(context: Context): Boolean {
    val expected = ComponentName(context, "com.galriren.momoassistant.service.accessibility.TgaAccessibilityService")
    val enabled = Settings.Secure.getString(
        context.contentResolver,
        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
    ) ?: return false
    return enabled.split(':').any { ComponentName.unflattenFromString(it) == expected }
}
