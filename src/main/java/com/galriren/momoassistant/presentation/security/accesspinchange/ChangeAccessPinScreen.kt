/*
 * Runs a two-step flow for changing the app's access code. The top-level composable collects the
 * view model's state, chooses which step to show, and gives each step a submit callback bound to
 * the view model. The first step collects the current four-digit code and submits it as a
 * CharArray. The second step takes a new code twice, allows saving only when both entries match,
 * and submits it along with the hosting FragmentActivity found from the context. Each step keeps
 * its digits in local remembered state and clears them whenever a new error arrives, while a
 * success flag from the view model triggers onDone.
 */
package com.galriren.momoassistant.presentation.security.accesspinchange

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity

import com.galriren.momoassistant.core.theme.TgaDark
import com.galriren.momoassistant.core.theme.TgaGray
import com.galriren.momoassistant.core.theme.TgaLime
import com.galriren.momoassistant.core.theme.TgaRed
import com.galriren.momoassistant.core.theme.TgaWhite
import com.galriren.momoassistant.core.ui.input.PinKeyboard
import com.galriren.momoassistant.presentation.components.PinBullets
import com.galriren.momoassistant.presentation.security.components.findFragmentActivity

@Composable
fun ChangeAccessPinScreen(
    viewModel: ChangeAccessPinViewModel,
    onDone: () -> Unit,
    onCancel: () -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    // System back cancels the whole flow through onCancel rather than leaving it to default
    // navigation, matching the Annuler buttons in both steps.
    BackHandler(onBack = onCancel)
    // Keyed on success, so onDone runs once each time the flag becomes true, and a false value
    // runs nothing.
    LaunchedEffect(uiState.success) { if (uiState.success) onDone() }

    // Each branch is a separate composable call, so switching steps drops the other step's
    // remembered digits instead of carrying them over.
    when (uiState.step) {
        ChangeAccessPinStep.CURRENT_PIN -> CurrentAccessPinStep(
            error = uiState.error,
            isSubmitting = uiState.isSubmitting,
            onSubmit = viewModel::onCurrentPinSubmitted,
            onCancel = onCancel,
        )
        ChangeAccessPinStep.NEW_PIN -> NewAccessPinStep(
            error = uiState.error,
            isSubmitting = uiState.isSubmitting,
            onSubmit = viewModel::onNewPinConfirmed,
            onCancel = onCancel,
        )
    }
}

@Composable
private fun CurrentAccessPinStep(
    error: String?,
    isSubmitting: Boolean,
    onSubmit: (CharArray) -> Unit,
    onCancel: () -> Unit,
) {
    var pin by remember { mutableStateOf("") }
    // Keyed on the error value, so typed digits are wiped only when the error changes to a new
    // non-null value. The same error string arriving again does not restart the effect.
    LaunchedEffect(error) { if (error != null) pin = "" }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("Changer le code d'accès", color = TgaWhite, style = MaterialTheme.typography.titleMedium)
            TextButton(onClick = onCancel) { Text("Annuler") }
        }
        Spacer(Modifier.height(32.dp))
        Text("Entrez votre code d'accès actuel", color = TgaWhite, style = MaterialTheme.typography.bodyLarge)
        Spacer(Modifier.height(16.dp))
        // The error flag switches the bullets to their error style for as long as an error is
        // shown.
        PinBullets(pin.length, isError = error != null)
        error?.let {
            Text(it, modifier = Modifier.padding(top = 16.dp), color = TgaRed, fontSize = 12.sp)
        }
        Spacer(Modifier.weight(1f))
        // Input is capped at four digits, so a fifth digit is ignored, and backspace on an empty
        // entry does nothing.
        PinKeyboard(
            enabled = true,
            onDigit = { digit -> if (pin.length < 4) pin += digit },
            onBackspace = { if (pin.isNotEmpty()) pin = pin.dropLast(1) },
        )
        Spacer(Modifier.height(24.dp))
        // The button is enabled only with exactly four digits and no submission in flight, so
        // onSubmit always receives four characters.
        Button(
            onClick = { onSubmit(pin.toCharArray()) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isSubmitting && pin.length == 4,
        ) {
            // The spinner replaces the label while submitting, and the disabled state blocks a
            // second tap.
            if (isSubmitting) {
                CircularProgressIndicator(Modifier.width(20.dp).height(20.dp), color = MaterialTheme.colorScheme.onPrimary)
            } else {
                Text("Continuer", fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun NewAccessPinStep(
    error: String?,
    isSubmitting: Boolean,
    onSubmit: (FragmentActivity?, CharArray) -> Unit,
    onCancel: () -> Unit,
) {
    var pin by remember { mutableStateOf("") }
    var confirmPin by remember { mutableStateOf("") }
    // When false, keystrokes go to the first entry. When true, they go to the confirmation, and
    // the bullets and prompt follow the same switch.
    var isConfirming by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Confirmation fully typed but different from the first entry
    val mismatch = isConfirming && confirmPin.length == 4 && pin != confirmPin

    // A new error resets both entries and returns to the first entry, so the user has to type and
    // confirm the new code again.
    LaunchedEffect(error) {
        if (error != null) {
            pin = ""
            confirmPin = ""
            isConfirming = false
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("Changer le code d'accès", color = TgaWhite, style = MaterialTheme.typography.titleMedium)
            TextButton(onClick = onCancel) { Text("Annuler") }
        }
        Spacer(Modifier.height(12.dp))
        Text(
            "Ce code protège l'ouverture de l'app, les transactions manuelles et les Paramètres. Il doit être différent de votre PIN Mobile Money.",
            color = TgaGray,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(20.dp))
        Text(
            text = if (isConfirming) "Confirmez le nouveau code" else "Nouveau code d'accès",
            color = TgaWhite,
            style = MaterialTheme.typography.bodyLarge,
        )
        Spacer(Modifier.height(16.dp))
        // Shows the length of whichever entry is active. It turns red for a completed but
        // mismatched confirmation or for an error from the view model, and the view model's error
        // message takes priority over the mismatch text.
        PinBullets(if (isConfirming) confirmPin.length else pin.length, isError = mismatch || error != null)
        (error ?: if (mismatch) "Les deux codes ne correspondent pas." else null)?.let {
            Text(it, modifier = Modifier.padding(top = 16.dp), color = TgaRed, fontSize = 12.sp)
        }
        Spacer(Modifier.weight(1f))
        // Digits and backspace edit only the active entry, so once confirmation starts the first
        // entry can no longer be changed here.
        PinKeyboard(
            enabled = true,
            onDigit = { digit ->
                if (isConfirming) {
                    if (confirmPin.length < 4) confirmPin += digit
                } else {
                    if (pin.length < 4) pin += digit
                }
            },
            onBackspace = {
                if (isConfirming) {
                    if (confirmPin.isNotEmpty()) confirmPin = confirmPin.dropLast(1)
                } else {
                    if (pin.isNotEmpty()) pin = pin.dropLast(1)
                }
            },
        )
        Spacer(Modifier.height(24.dp))
        // Example: with pin "1234" and confirmPin "1243" the button is disabled, and with
        // confirmPin "1234" it is enabled. In the first step only four digits are required.
        val canProceed = !isSubmitting && ((!isConfirming && pin.length == 4) || (isConfirming && confirmPin.length == 4 && pin == confirmPin))
        Button(
            onClick = {
                if (!isConfirming) {
                    // The first press only moves on to confirmation and sends nothing.
                    isConfirming = true
                } else {
                    // The activity is looked up from the composition's context at click time, and
                    // the callback's parameter type allows it to be null.
                    val activity = context.findFragmentActivity()
                    // Sends the first entry, which canProceed has already guaranteed equals the
                    // confirmation.
                    onSubmit(activity, pin.toCharArray())
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = canProceed,
            colors = ButtonDefaults.buttonColors(containerColor = TgaLime, contentColor = TgaDark),
        ) {
            if (isSubmitting) {
                CircularProgressIndicator(Modifier.width(20.dp).height(20.dp), color = TgaDark)
            } else {
                Text(if (isConfirming) "Enregistrer" else "Suivant", fontWeight = FontWeight.Bold)
            }
        }
    }
}
