/*
 * Draws an on-screen numeric keypad in Compose and reports each key press through callbacks.
 * NumericKeyboard keeps ten digit characters in state and fills them from an effect keyed on the
 * mode, either in fixed order or shuffled. The first three rows show nine of those digits, and the
 * fourth row shows the tenth in the centre between optional side keys. Each press fires a haptic
 * profile through HapticManager before the caller's callback runs. The two private button
 * composables share the same press-shrink animation, and PinKeyboard, AmountKeyboard and
 * OtpKeyboard are preset wrappers around NumericKeyboard.
 */
package com.galriren.momoassistant.core.ui.input

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaSurfaceElevated
import com.galriren.momoassistant.core.theme.tgaWhite

@Composable
fun NumericKeyboard(
    mode: KeyboardMode = KeyboardMode.STANDARD,
    showDecimal: Boolean = false,
    showPlus: Boolean = false,
    showValidate: Boolean = false,
    showDelete: Boolean = true,
    onKeyPressed: (Char) -> Unit,
    onDeletePressed: () -> Unit = {},
    onValidatePressed: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val view = LocalView.current
    // Keyed on context, so one HapticManager survives recompositions and is rebuilt only when the
    // context changes.
    val hapticManager = remember(context) { HapticManager(context) }

    // Keyed on mode, so a mode change resets the list to empty until the effect below refills it.
    // In the meantime the early return draws nothing.
    val keys = remember(mode) {
        mutableStateOf(emptyList<Char>())
    }

    // Aléatoire pour le mode PIN
    androidx.compose.runtime.LaunchedEffect(mode) {
        // The shuffle runs only when the effect runs, which is on entering composition or on a
        // mode change. Ordinary recompositions keep the same digit order.
        keys.value = if (mode == KeyboardMode.SHUFFLED) {
            listOf('1', '2', '3', '4', '5', '6', '7', '8', '9', '0').shuffled()
        } else {
            listOf('1', '2', '3', '4', '5', '6', '7', '8', '9', '0')
        }
    }

    val currentKeys = keys.value
    // Returning early emits no UI. It also keeps the fixed indexes below, up to 9, from reading an
    // empty list.
    if (currentKeys.isEmpty()) return

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(InputTokens.keySpacing),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Ligne 1, 2, 3
        for (row in 0 until 3) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                for (col in 0 until 3) {
                    // Row-major index: for example, row 2, col 1 gives 2*3+1 = 7, which is '8' in
                    // standard order.
                    val charKey = currentKeys[row * 3 + col]
                    KeypadButton(
                        text = charKey.toString(),
                        onClick = {
                            hapticManager.perform(HapticProfile.KeyPress, view)
                            onKeyPressed(charKey)
                        },
                        description = "Touche $charKey"
                    )
                }
            }
        }

        // Ligne 4 (dernier chiffre au centre, avec décimal/plus/effacement/validation)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // Colonne de gauche : Décimal ou Plus
            if (showDecimal) {
                KeypadButton(
                    text = ".",
                    onClick = {
                        hapticManager.perform(HapticProfile.KeyPress, view)
                        onKeyPressed('.')
                    },
                    description = "Touche Décimale"
                )
            } else if (showPlus) {
                KeypadButton(
                    text = "+",
                    onClick = {
                        hapticManager.perform(HapticProfile.KeyPress, view)
                        onKeyPressed('+')
                    },
                    description = "Touche Plus"
                )
            } else {
                // This invisible spacer the size of a key keeps SpaceEvenly spreading three slots,
                // so the centre digit stays aligned under the middle column.
                Box(modifier = Modifier.size(InputTokens.keySize))
            }

            // Dernière touche chiffrée
            val keyZeroIndex = 9
            // Index 9 is the last of the ten digits. It is '0' in standard order, or whichever
            // digit the shuffle put last.
            val keyZero = currentKeys[keyZeroIndex]
            KeypadButton(
                text = keyZero.toString(),
                onClick = {
                    hapticManager.perform(HapticProfile.KeyPress, view)
                    onKeyPressed(keyZero)
                },
                description = "Touche $keyZero"
            )

            // Colonne de droite : Effacer ou Valider
            if (showDelete) {
                KeypadIconButton(
                    onClick = {
                        hapticManager.perform(HapticProfile.Delete, view)
                        onDeletePressed()
                    },
                    description = "Effacer le dernier chiffre"
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.Backspace,
                        contentDescription = "Effacer",
                        tint = tgaWhite,
                        modifier = Modifier.size(28.dp)
                    )
                }
            } else if (showValidate) {
                KeypadIconButton(
                    onClick = {
                        hapticManager.perform(HapticProfile.Success, view)
                        onValidatePressed()
                    },
                    description = "Valider",
                    color = tgaLime
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                        contentDescription = "Valider",
                        tint = tgaLime,
                        modifier = Modifier.size(28.dp)
                    )
                }
            } else {
                Box(modifier = Modifier.size(InputTokens.keySize))
            }
        }
    }
}

@Composable
private fun KeypadButton(
    text: String,
    description: String,
    onClick: () -> Unit
) {
    // This same source is passed to clickable below, so isPressed follows the real touch state of
    // this key.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    
    // Shrinks to 92% over 80 ms while pressed and grows back to full size over 120 ms on release.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.92f else 1.0f,
        animationSpec = tween(if (isPressed) 80 else 120),
        label = "keypadScale"
    )

    Box(
        modifier = Modifier
            .size(InputTokens.keySize)
            .heightIn(min = InputTokens.minTouchTargetSize)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .clip(CircleShape)
            .background(tgaSurfaceElevated)
            .clickable(
                interactionSource = interactionSource,
                indication = null, // Custom scale effect provided
                onClick = onClick
            )
            .semantics {
                // Sets the spoken label for the whole circle, for example "Touche 5", so
                // accessibility services do not depend on the inner Text alone.
                contentDescription = description
            },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = tgaWhite,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
private fun KeypadIconButton(
    description: String,
    color: Color = tgaSurfaceElevated,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.92f else 1.0f,
        animationSpec = tween(if (isPressed) 80 else 120),
        label = "iconKeypadScale"
    )

    Box(
        modifier = Modifier
            .size(InputTokens.keySize)
            .heightIn(min = InputTokens.minTouchTargetSize)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .clip(CircleShape)
            .background(color)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .semantics {
                contentDescription = description
            },
        contentAlignment = Alignment.Center
    ) {
        // The caller supplies the icon. Size, shape, background and press scaling all come from
        // this Box.
        content()
    }
}

@Composable
fun PinKeyboard(
    shuffled: Boolean = false,
    enabled: Boolean = true,
    onDigit: (Char) -> Unit,
    onBackspace: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The enabled flag only gates the callbacks. When disabled, keys still animate and fire the
    // KeyPress or Delete haptic, because NumericKeyboard triggers the haptic before calling these
    // lambdas.
    NumericKeyboard(
        mode = if (shuffled) KeyboardMode.SHUFFLED else KeyboardMode.STANDARD,
        showDecimal = false,
        showPlus = false,
        showValidate = false,
        showDelete = true,
        onKeyPressed = { if (enabled) onDigit(it) },
        onDeletePressed = { if (enabled) onBackspace() },
        modifier = modifier
    )
}

@Composable
fun AmountKeyboard(
    showDecimal: Boolean = true,
    onDigitPressed: (Char) -> Unit,
    onDeletePressed: () -> Unit,
    onValidatePressed: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Digits come in fixed order with no shuffle, a decimal key on the left unless showDecimal is
    // false, and backspace on the right.
    NumericKeyboard(
        mode = KeyboardMode.STANDARD,
        showDecimal = showDecimal,
        showPlus = false,
        showValidate = false,
        showDelete = true,
        onKeyPressed = onDigitPressed,
        onDeletePressed = onDeletePressed,
        onValidatePressed = onValidatePressed,
        modifier = modifier
    )
}

@Composable
fun OtpKeyboard(
    onDigitPressed: (Char) -> Unit,
    onDeletePressed: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Same layout as a non-shuffled PinKeyboard: an empty left slot and backspace on the right.
    // There is no enabled gate, so every press reaches the callbacks.
    NumericKeyboard(
        mode = KeyboardMode.STANDARD,
        showDecimal = false,
        showPlus = false,
        showValidate = false,
        showDelete = true,
        onKeyPressed = onDigitPressed,
        onDeletePressed = onDeletePressed,
        modifier = modifier
    )
}
