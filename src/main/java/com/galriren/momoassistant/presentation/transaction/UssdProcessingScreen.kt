/*
 * Shows a USSD transaction on one full-screen surface in two modes, chosen by whether the outcome
 * is null. While it is null, UssdProcessingScreen shows InProgressContent, with the looping arrow
 * animation and a fading step label, plus a reassurance line, an optional cancel button and an
 * optional debug panel. Once an outcome is passed, ResultContent replaces all of that with a
 * spring-scaled success or failure icon. Each step maps to two strings: a coarse one for users
 * (userFacingLabel) and a distinct one for the debug panel (label). maskPhoneNumberForDisplay is a
 * standalone helper that can produce the masked number the screen expects.
 */
package com.galriren.momoassistant.presentation.transaction

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.TgaShapes
import com.galriren.momoassistant.core.theme.tgaBackground
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLightGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaRedLight
import com.galriren.momoassistant.core.theme.tgaSuccess
import com.galriren.momoassistant.core.theme.tgaSurfaceElevated
import com.galriren.momoassistant.core.theme.tgaWhite

/** Duration of one half of the continuous network-flow pulse. */
private const val FLOW_CYCLE_MS = 900

/** Masked PIN placeholder shown on the debug panel; the PIN itself is never shown. */
private const val MASKED_PIN = "****"

/**
 * Full-screen USSD processing / result screen: a continuous network-flow animation,
 * user-facing status labels, a reassurance line, and an optional cancel button.
 *
 * Pass [outcome] once the transaction resolves to switch to the result animation;
 * leave it null while processing is still running.
 *
 * @param onSecureCancel When null, the cancel button is hidden.
 * @param showDebug When true, a panel shows the raw step label, a masked PIN
 *   placeholder ("****"), and the masked number.
 */
@Composable
fun UssdProcessingScreen(
    title: String,
    maskedPhoneNumber: String,
    showDebug: Boolean,
    currentStep: UssdProcessingStep,
    outcome: TransactionResultOutcome? = null,
    onSecureCancel: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // The outer Box fills the screen and centres the padded column, so the in-progress and result
    // content both sit in the middle of the screen at any height.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(tgaBackground),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A null outcome is the only signal that processing is still running; any non-null
            // value switches to the result view on the next recomposition.
            if (outcome == null) {
                InProgressContent(title = title, step = currentStep)
            } else {
                ResultContent(outcome = outcome)
            }

            // This is checked again so that the reassurance line, cancel button and debug panel
            // all disappear once an outcome arrives, even if showDebug is true or onSecureCancel
            // is non-null.
            if (outcome == null) {
                Spacer(Modifier.height(20.dp))
                Text(
                    text = stringResource(R.string.txn_processing_do_not_leave),
                    color = tgaGray,
                    style = MaterialTheme.typography.labelSmall,
                    textAlign = TextAlign.Center,
                )
                // The button passes the callback straight to onClick, so the caller decides what
                // cancelling does and whether it is offered at all.
                if (onSecureCancel != null) {
                    Spacer(Modifier.height(12.dp))
                    TextButton(onClick = onSecureCancel) {
                        Text(
                            text = stringResource(R.string.txn_processing_cancel),
                            color = tgaRedLight,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }

                // The debug panel is placed below the cancel button and shows only while
                // processing, never on the result view.
                if (showDebug) {
                    Spacer(Modifier.height(16.dp))
                    DebugDetailsPanel(
                        currentStep = currentStep,
                        maskedPhoneNumber = maskedPhoneNumber,
                    )
                }
            }
        }
    }
}

/**
 * Developer details panel. Shows raw technical identifiers here and ONLY here,
 * since the main labels above are user-facing.
 */
@Composable
private fun DebugDetailsPanel(currentStep: UssdProcessingStep, maskedPhoneNumber: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = TgaShapes.cardSmall,
        colors = CardDefaults.cardColors(containerColor = tgaSurfaceElevated),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                text = stringResource(R.string.txn_processing_debug_title),
                color = tgaLime,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
            )
            // This uses label(), which gives each step its own string, unlike the user-facing text
            // above that merges steps.
            DebugDetailRow(
                label = stringResource(R.string.txn_processing_debug_step),
                value = currentStep.label(),
            )
            // The value is always the fixed constant; this composable takes no PIN parameter, so
            // nothing typed by the user can reach this row.
            DebugDetailRow(
                label = stringResource(R.string.txn_processing_debug_pin),
                value = MASKED_PIN,
            )
            // The number is shown exactly as passed and is not masked here, so the caller must
            // mask it first, for example with maskPhoneNumberForDisplay.
            DebugDetailRow(
                label = stringResource(R.string.txn_processing_debug_number),
                value = maskedPhoneNumber,
            )
        }
    }
}

@Composable
private fun DebugDetailRow(label: String, value: String) {
    // Label and value are joined with a single space, so each label string must carry its own
    // trailing punctuation, such as a colon.
    Text(
        text = "$label $value",
        color = tgaLightGray,
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * In-progress state: the network-flow animation, the title, and an animated
 * user-facing label for the current step.
 */
@Composable
private fun InProgressContent(title: String, step: UssdProcessingStep) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        NetworkFlowAnimation()

        Spacer(Modifier.height(28.dp))

        Text(
            text = title,
            color = tgaWhite,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.txn_processing_title),
            color = tgaGray,
            style = MaterialTheme.typography.bodyMedium,
        )

        Spacer(Modifier.height(16.dp))

        // AnimatedContent is keyed on the resolved string, not on the step, so a fade runs only
        // when the visible text changes. Moving from PREPARING to DIAL, or from MENU_SELECTION to
        // PIN_VERIFICATION, gives the same string and shows no transition.
        AnimatedContent(
            targetState = step.userFacingLabel(),
            transitionSpec = { fadeIn() togetherWith fadeOut() },
        ) { label ->
            Text(
                text = label,
                color = tgaLime,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Alternating up/down lime arrows that pulse and drift in opposite directions,
 * implying a continuous, non-stop network transfer rather than discrete steps.
 */
@Composable
private fun NetworkFlowAnimation() {
    val transition = rememberInfiniteTransition(label = "ussd_network_flow")
    // Phase eases from 0 to 1 over 900 ms and then back, because of Reverse mode, so one full
    // pulse takes 1800 ms and never stops while this composable is shown.
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(FLOW_CYCLE_MS, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "flow_phase",
    )

    val limeBright = tgaLime
    // The dim tint is the same lime at 35% alpha, and phase blends between the two tints.
    val limeDim = tgaLime.copy(alpha = 0.35f)

    Box(
        modifier = Modifier.size(72.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The up arrow rises from -18dp at phase 0 to -24dp at phase 1 and brightens as it goes.
        // At phase 0.5 it sits at -21dp with a tint halfway between dim and bright.
        Icon(
            imageVector = Icons.Filled.KeyboardArrowUp,
            contentDescription = null,
            modifier = Modifier
                .size(40.dp)
                .offset(y = (-18).dp - (phase * 6).dp),
            tint = lerp(limeDim, limeBright, phase),
        )
        // The down arrow mirrors the up arrow: it sinks from 18dp to 24dp and fades from bright to
        // dim. One arrow is always brightening while the other dims, which makes them alternate.
        Icon(
            imageVector = Icons.Filled.KeyboardArrowDown,
            contentDescription = null,
            modifier = Modifier
                .size(40.dp)
                .offset(y = 18.dp + (phase * 6).dp),
            tint = lerp(limeBright, limeDim, phase),
        )
    }
}

/** Tactile result: a bouncing spring-animated success check or failure X. */
@Composable
private fun ResultContent(outcome: TransactionResultOutcome) {
    // The Animatable starts at 0, so the icon has zero size on its first frame, before the effect
    // begins animating.
    val scale = remember { Animatable(0f) }
    // The effect is keyed on outcome, so a change of outcome, such as SUCCESS to another value,
    // restarts it. snapTo(0f) resets the scale first so the bounce replays from nothing instead of
    // starting at its current size.
    LaunchedEffect(outcome) {
        scale.snapTo(0f)
        scale.animateTo(
            targetValue = 1f,
            animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessLow),
        )
    }

    // Any outcome other than SUCCESS is treated as failure and gets the red accent, the Cancel
    // icon and the failure title.
    val isSuccess = outcome == TransactionResultOutcome.SUCCESS
    val accent = if (isSuccess) tgaSuccess else tgaRedLight
    val resultTitleRes = if (isSuccess) {
        R.string.txn_processing_success_title
    } else {
        R.string.txn_processing_failure_title
    }

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The size is 96dp times the scale. The medium-bouncy spring is underdamped, so it
        // overshoots 1 before settling, and the icon briefly grows past 96dp (a scale of 1.1 gives
        // 105.6dp).
        Icon(
            imageVector = if (isSuccess) Icons.Filled.CheckCircle else Icons.Filled.Cancel,
            contentDescription = null,
            modifier = Modifier
                .size(96.dp * scale.value),
            tint = accent,
        )
        Spacer(Modifier.height(24.dp))
        Text(
            text = stringResource(resultTitleRes),
            color = tgaWhite,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Human-readable label to show instead of the raw [UssdProcessingStep] enum name —
 * technical identifiers belong in the debug panel, not the default surface.
 */
@Composable
private fun UssdProcessingStep.userFacingLabel(): String = when (this) {
    // PREPARING and DIAL both map to the connecting text, so users see no change between them.
    UssdProcessingStep.PREPARING -> stringResource(R.string.txn_processing_connecting)
    UssdProcessingStep.DIAL -> stringResource(R.string.txn_processing_connecting)
    // MENU_SELECTION and PIN_VERIFICATION share one in-progress text, so the PIN step is not named
    // on the main surface.
    UssdProcessingStep.MENU_SELECTION -> stringResource(R.string.txn_processing_in_progress)
    UssdProcessingStep.PIN_VERIFICATION -> stringResource(R.string.txn_processing_in_progress)
    UssdProcessingStep.FINALIZING -> stringResource(R.string.txn_processing_finalizing)
}

/** Raw technical identifier for the debug panel — NOT the default user-facing label. */
@Composable
private fun UssdProcessingStep.label(): String = when (this) {
    // Each step has its own string here, so the debug panel can tell apart the steps that the
    // user-facing label merges.
    UssdProcessingStep.PREPARING -> stringResource(R.string.txn_processing_step_preparing)
    UssdProcessingStep.DIAL -> stringResource(R.string.txn_processing_step_dial)
    UssdProcessingStep.MENU_SELECTION -> stringResource(R.string.txn_processing_step_menu)
    UssdProcessingStep.PIN_VERIFICATION -> stringResource(R.string.txn_processing_step_pin)
    UssdProcessingStep.FINALIZING -> stringResource(R.string.txn_processing_step_finalizing)
}

/**
 * Masks all but the last four characters of a phone number for on-screen display;
 * numbers of four characters or fewer are returned unchanged.
 */
fun String.maskPhoneNumberForDisplay(): String {
    // Strings of four characters or fewer, including the empty string, are returned unchanged.
    // Length counts characters, not digits, so a leading plus sign or spaces are starred as well.
    if (length <= 4) return this
    // For example, "0241234567" has length 10, so it becomes six stars followed by "4567", giving
    // "******4567".
    return "*".repeat(length - 4) + takeLast(4)
}
