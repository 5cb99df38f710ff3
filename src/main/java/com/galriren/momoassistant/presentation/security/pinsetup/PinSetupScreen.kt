/*
 * Renders a PIN setup form driven by the view model's uiState flow and sends each user action
 * (profile choice, PIN typing, confirmation, submit, error dismissal) back as a PinSetupUiEvent
 * through model.onEvent. Data moves one way: the view model emits a state, the composables redraw
 * from it, and input returns only as events. Success is read from uiState.isSuccess, which
 * triggers onPinConfigured. Private helpers turn PinSetupError values and PinLengthPolicy ranges
 * into localized text and draw the wallet profile picker.
 */
package com.galriren.momoassistant.presentation.security.pinsetup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.tgaGreen
import com.galriren.momoassistant.core.theme.tgaRed
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.domain.model.ActiveWalletProfile
import com.galriren.momoassistant.domain.model.PinLengthPolicy
import com.galriren.momoassistant.presentation.i18n.localizedLabel
import com.galriren.momoassistant.presentation.security.components.findFragmentActivity

/**
 * PIN capture screen. A leading back button invokes [onBack] (a no-op by
 * default); [onPinConfigured] is called once the view model reports success.
 *
 * When several wallet profiles exist, a segmented button row selects which
 * profile the entered PIN belongs to.
 */
@Composable
fun PinSetupScreen(
    onPinConfigured: () -> Unit,
    onBack: () -> Unit = {},
    model: PinSetupViewModel = viewModel(),
) {
    // Every branch below reads this one snapshot, and each new emission from the view model causes
    // a recomposition.
    val uiState by model.uiState.collectAsState()
    // Read during composition because LocalContext cannot be read inside the click lambda; on
    // submit it is handed to findFragmentActivity, and the result goes into the Submit event.
    val context = LocalContext.current

    // Keyed on isSuccess, so the effect restarts only when the flag changes. Recompositions with
    // an unchanged flag do not call onPinConfigured again.
    LaunchedEffect(uiState.isSuccess) {
        if (uiState.isSuccess) {
            onPinConfigured()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = 12.dp, end = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.common_back),
                    tint = MaterialTheme.colorScheme.onBackground,
                )
            }
            // weight(1f) gives the title all the row width left after the back button.
            Text(
                text = stringResource(R.string.pin_setup_title),
                modifier = Modifier.padding(start = 4.dp).weight(1f),
                color = tgaWhite,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall,
            )
        }

        // weight(1f) in the outer column makes this area take the height below the top bar. Its
        // content is then centred both ways inside that space.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp)
                .weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val securityError = uiState.error
            // A missing device lock replaces the whole form with PinSecurityErrorStep, which
            // receives a null error. Dismissing sends DismissError, and the form returns only if
            // the view model then clears this error.
            if (securityError == PinSetupError.NoDeviceLockConfigured) {
                PinSecurityErrorStep(
                    error = null,
                    onDismiss = { model.onEvent(PinSetupUiEvent.DismissError) },
                )
            } else {
                val selected = uiState.selectedProfile

                // With no selected profile, only a message is shown: no fields and no submit
                // button, so no Submit event can be sent.
                if (selected == null) {
                    Text(
                        text = stringResource(R.string.pin_setup_no_wallets),
                        color = tgaWhite,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                } else {
                    Text(
                        text = stringResource(R.string.pin_setup_subtitle),
                        modifier = Modifier.padding(bottom = 24.dp),
                        color = tgaGreen,
                        style = MaterialTheme.typography.bodyMedium,
                    )

                    // Only the chosen profile's id goes back to the view model. The view model
                    // then resolves it into a new selectedProfile.
                    WalletProfileSelector(
                        profiles = uiState.profiles,
                        selected = selected,
                        onSelect = { model.onEvent(PinSetupUiEvent.ProfileChanged(it.id)) },
                    )

                    // The hint uses the selected profile's network and its country's length
                    // policy, so switching profiles updates the stated PIN length.
                    Text(
                        text = stringResource(
                            R.string.pin_setup_length_hint,
                            selected.network,
                            pinLengthLabel(selected.country.pinLengthPolicy),
                        ),
                        modifier = Modifier.padding(top = 8.dp, bottom = 12.dp),
                        color = MaterialTheme.colorScheme.onBackground,
                        style = MaterialTheme.typography.labelSmall,
                    )

                    // Both fields are controlled: they show uiState values, not their own local
                    // text. Any trimming or rejection the view model applies appears right away.
                    // NumberPassword is only a keyboard hint, so checks on the content are left to
                    // the view model.
                    OutlinedTextField(
                        value = uiState.pin,
                        onValueChange = { model.onEvent(PinSetupUiEvent.PinChanged(it)) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(text = stringResource(R.string.pin_setup_new_pin)) },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    )
                    OutlinedTextField(
                        value = uiState.confirmPin,
                        onValueChange = { model.onEvent(PinSetupUiEvent.ConfirmPinChanged(it)) },
                        modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                        label = { Text(text = stringResource(R.string.pin_setup_confirm_pin)) },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    )

                    // NoDeviceLockConfigured never reaches this line because the branch above
                    // handles it. That is why its mapped text can be empty.
                    uiState.error?.let { error ->
                        Text(
                            text = pinSetupErrorText(error),
                            modifier = Modifier.padding(top = 12.dp),
                            color = tgaRed,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }

                    // Disabled while isLoading, so a tap during a pending submit sends no second
                    // Submit event.
                    Button(
                        onClick = {
                            val activity = context.findFragmentActivity()
                            model.onEvent(PinSetupUiEvent.Submit(activity))
                        },
                        modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
                        enabled = !uiState.isLoading,
                    ) {
                        // The spinner takes the place of the label inside the button for as long
                        // as the request runs.
                        if (uiState.isLoading) {
                            CircularProgressIndicator(modifier = Modifier.size(20.dp))
                        } else {
                            Text(text = stringResource(R.string.pin_setup_submit))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Marked composable because stringResource needs composition. For AuthFailed, a non-null reason
 * from the view model is shown as is, and the generic message is used only when the reason is
 * null.
 */
@Composable
private fun pinSetupErrorText(error: PinSetupError): String = when (error) {
    is PinSetupError.WrongLength -> stringResource(
        R.string.pin_setup_error_wrong_length,
        error.country.localizedLabel(),
        pinLengthLabel(error.policy),
    )
    // Mismatch and KeyInvalidated carry no data, so each maps to a fixed string.
    PinSetupError.Mismatch -> stringResource(R.string.pin_setup_error_mismatch)
    is PinSetupError.AuthFailed -> error.reason ?: stringResource(R.string.pin_setup_error_auth_failed)
    PinSetupError.KeyInvalidated -> stringResource(R.string.pin_setup_error_key_invalidated)
    PinSetupError.NoDeviceLockConfigured -> "" // shown by PinSecurityErrorStep instead
}

/**
 * Chooses the wording from the policy bounds. For example, min 4 and max 4 uses the exact format
 * with 4, while min 4 and max 6 uses the range format with 4 and 6.
 */
@Composable
private fun pinLengthLabel(policy: PinLengthPolicy): String =
    if (policy.minLength == policy.maxLength) {
        stringResource(R.string.pin_length_exact, policy.minLength)
    } else {
        stringResource(R.string.pin_length_range, policy.minLength, policy.maxLength)
    }

/**
 * Draws one segmented button per profile and reports the whole profile on click. A button is
 * marked selected by id equality, so a selected profile missing from the list highlights none.
 */
@Composable
private fun WalletProfileSelector(
    profiles: List<ActiveWalletProfile>,
    selected: ActiveWalletProfile,
    onSelect: (ActiveWalletProfile) -> Unit,
) {
    // With a single profile the label is just the network. With two or more, each label gets a SIM
    // prefix so profiles on the same network can be told apart. For example, a profile with a null
    // simSlot on network X shows "SIM · X".
    val showSimPrefix = profiles.size >= 2

    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
        // itemShape receives index and count, which shapes the first and last buttons as the row's
        // ends. An empty list draws an empty row.
        profiles.forEachIndexed { index, profile ->
            SegmentedButton(
                selected = selected.id == profile.id,
                onClick = { onSelect(profile) },
                shape = SegmentedButtonDefaults.itemShape(index = index, count = profiles.size),
                label = {
                    Text(text = if (showSimPrefix) "${profile.simSlot?.label ?: "SIM"} · ${profile.network}" else "${profile.network}")
                },
            )
        }
    }
}
