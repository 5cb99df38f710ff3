package com.galriren.momoassistant.presentation.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Privacy Mode — masques globaux pour les zones demo / partage.
 *
 * Approche retenue : un `CompositionLocal` qui indique à tous les composables si
 * le mode privacy est actif, + des helpers `maskAmount()` / `maskText()` pour
 * remplacer systématiquement le contenu sensible par un placeholder neutre.
 */

/** Placeholders génériques pour les montants et les textes masqués. */
private const val AMOUNT_MASK = "•••••"
/**
 * Both masks ignore their input, so every masked value looks identical and reveals nothing, not
 * even its length.
 */
private const val TEXT_MASK = "••••••••"

/**
 * With no provider above, the default false leaves content unmasked. Being static, a new provided
 * value recomposes the whole subtree under the provider.
 */
val LocalPrivacyMode: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

/**
 * Masque un montant selon la politique globale.
 * @return un placeholder `•••••` neutre.
 */
fun maskAmount(value: String): String = AMOUNT_MASK

/**
 * Masque un texte sensible (nom, numéro, bankId).
 * Le placeholder est volontairement neutre — on n'essaie pas de deviner la longueur.
 */
fun maskText(value: String): String = TEXT_MASK

/**
 * Helper à appeler depuis les composables dans un `@Composable` context.
 * Renvoie `value` si privacy désactivée, `maskAmount(value)` sinon.
 */
@Composable
fun String.maskAmountIfPrivate(): String =
    if (LocalPrivacyMode.current) maskAmount(this) else this

/**
 * Reading LocalPrivacyMode needs a composable context. Elsewhere, call maskText directly.
 */
@Composable
fun String.maskTextIfPrivate(): String =
    if (LocalPrivacyMode.current) maskText(this) else this
