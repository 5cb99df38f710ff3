/*
 * Renders the device replacement flow as a Compose screen driven by DeviceReplacementViewModel.
 * The top-level composable collects the view model's uiState and shows a back-arrow header. Below
 * it, a centered column shows one step composable chosen from the current CaseBWorkflowState. The
 * step composables are stateless: they receive slices of the UI state (deviceCode, otpInput,
 * otpError, isBusy) and report user actions only as DeviceReplacementUiEvent values passed to
 * model.onEvent, so every move between steps happens in the view model. Leaving the screen is
 * different: the back buttons and the final continue button call onBack and onEnrollmentDone
 * directly and never reach the model.
 */
package com.galriren.momoassistant.presentation.security.devicereplacement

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
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.tgaGreen
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaRed
import com.galriren.momoassistant.core.theme.tgaWhite

/**
 * The model parameter defaults to viewModel(), which returns the instance held by the nearest
 * ViewModelStoreOwner, so recomposition reuses the same model. A caller can pass its own instance
 * instead.
 */
@Composable
fun DeviceReplacementScreen(
    onBack: () -> Unit,
    onEnrollmentDone: () -> Unit,
    model: DeviceReplacementViewModel = viewModel()
) {
    // The no-argument collectAsState() works only on a StateFlow, so uiState always has a current
    // value. Each new emission recomposes the screen and re-runs the step selection below.
    val state by model.uiState.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // The title has weight(1f), so it takes all the width left after the back button. The
        // header stays visible in every workflow state, so back is always reachable, even while a
        // busy spinner is showing.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = 12.dp, end = 20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.common_back)
                )
            }
            Text(
                text = stringResource(R.string.device_replacement_title),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                color = tgaWhite,
                modifier = Modifier
                    .padding(start = 4.dp)
                    .weight(1f)
            )
        }

        // weight(1f) gives this column all the height below the header, and Arrangement.Center
        // centers whichever step is shown inside that space.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp)
                .weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Object states are matched by equality and data-carrying states with is, and wf is
            // bound so that Rejected and Error can pass their own fields on. OtpRequired,
            // PendingApproval and Approved are matched but none of their fields are read here. The
            // OTP text and error come from the top-level state instead.
            when (val wf = state.workflow) {
                CaseBWorkflowState.Idle -> IdleStep(
                    deviceCode = state.deviceCode,
                    isBusy = state.isBusy,
                    onStart = { model.onEvent(DeviceReplacementUiEvent.StartReplacement) }
                )
                // Requesting, VerifyingOtp and CompletingEnrollment show only a spinner and a
                // message with no controls. No event can be sent from the step area until the
                // model moves the workflow on.
                CaseBWorkflowState.Requesting -> BusyStep(stringResource(R.string.device_replacement_requesting))
                is CaseBWorkflowState.OtpRequired -> OtpStep(
                    otpInput = state.otpInput,
                    otpError = state.otpError,
                    isBusy = state.isBusy,
                    onCodeChange = { model.onEvent(DeviceReplacementUiEvent.OtpCodeChanged(it)) },
                    onSubmit = { model.onEvent(DeviceReplacementUiEvent.SubmitOtp) },
                    onResend = { model.onEvent(DeviceReplacementUiEvent.ResendOtp) }
                )
                CaseBWorkflowState.VerifyingOtp -> BusyStep(stringResource(R.string.device_replacement_verifying_otp))
                is CaseBWorkflowState.PendingApproval -> PendingApprovalStep(
                    isBusy = state.isBusy,
                    onCheck = { model.onEvent(DeviceReplacementUiEvent.CheckStatus) }
                )
                is CaseBWorkflowState.Approved -> ApprovedStep(
                    isBusy = state.isBusy,
                    onComplete = { model.onEvent(DeviceReplacementUiEvent.CompleteEnrollment) }
                )
                CaseBWorkflowState.CompletingEnrollment -> BusyStep(stringResource(R.string.device_replacement_completing))
                is CaseBWorkflowState.Completed -> CompletedStep(onEnrollmentDone)
                is CaseBWorkflowState.Rejected -> RejectedStep(wf.rejectionReason, onBack)
                is CaseBWorkflowState.Expired -> ExpiredStep(onBack)
                is CaseBWorkflowState.Error -> ErrorStep(
                    message = wf.message,
                    retryable = wf.retryable,
                    onRetry = { model.onEvent(DeviceReplacementUiEvent.Retry) }
                )
            }
        }
    }
}

/**
 * The start button is disabled while isBusy is true, so taps made while a request is running don't
 * send another StartReplacement event.
 */
@Composable
private fun IdleStep(deviceCode: String, isBusy: Boolean, onStart: () -> Unit) {
    Text(
        text = stringResource(R.string.device_replacement_intro_title),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        color = tgaWhite,
        modifier = Modifier.padding(bottom = 12.dp)
    )
    Text(
        text = stringResource(R.string.device_replacement_intro_body),
        style = MaterialTheme.typography.bodyMedium,
        color = tgaWhite,
        modifier = Modifier.padding(bottom = 8.dp)
    )
    // A blank deviceCode hides this line along with its 24dp bottom padding. For example, with ""
    // the start button sits only the body text's 8dp below that text.
    if (deviceCode.isNotBlank()) {
        Text(
            text = stringResource(R.string.device_replacement_current_device, deviceCode),
            style = MaterialTheme.typography.bodySmall,
            color = tgaGreen,
            modifier = Modifier.padding(bottom = 24.dp)
        )
    }
    Button(
        onClick = onStart,
        enabled = !isBusy,
        modifier = Modifier.fillMaxWidth()
    ) {
        Text(text = stringResource(R.string.device_replacement_start_button))
    }
}

/**
 * Both children go straight into the caller's centered Column, so the spinner and the message
 * stack and center there without a wrapper of their own.
 */
@Composable
private fun BusyStep(message: String) {
    CircularProgressIndicator(modifier = Modifier.size(32.dp))
    Text(
        text = message,
        style = MaterialTheme.typography.bodyMedium,
        color = tgaWhite,
        modifier = Modifier.padding(top = 16.dp)
    )
}

/**
 * The text field is fully controlled by the model. It shows otpInput and sends each edit through
 * onCodeChange, so typed text appears only if the model writes it back into otpInput. The field
 * stays editable while busy, and only the buttons are disabled.
 */
@Composable
private fun OtpStep(
    otpInput: String,
    otpError: String?,
    isBusy: Boolean,
    onCodeChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onResend: () -> Unit
) {
    Text(
        text = stringResource(R.string.device_replacement_otp_title),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        color = tgaWhite,
        modifier = Modifier.padding(bottom = 8.dp)
    )
    Text(
        text = stringResource(R.string.device_replacement_otp_body),
        style = MaterialTheme.typography.bodyMedium,
        color = tgaWhite,
        modifier = Modifier.padding(bottom = 20.dp)
    )
    // NumberPassword only asks for a numeric keypad. No visualTransformation is set, so the digits
    // show as typed. The submit check below counts characters, so "12345" leaves submit disabled
    // and "123456" enables it once not busy.
    OutlinedTextField(
        value = otpInput,
        onValueChange = onCodeChange,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        label = { Text(text = stringResource(R.string.device_replacement_otp_field_label)) },
        modifier = Modifier.fillMaxWidth()
    )
    // A null otpError hides the error line completely, and any non-null text is shown in tgaRed
    // exactly as the model supplied it.
    if (otpError != null) {
        Text(
            text = otpError,
            style = MaterialTheme.typography.bodySmall,
            color = tgaRed,
            modifier = Modifier.padding(top = 12.dp)
        )
    }
    // Submitting needs a complete six-digit code
    Button(
        onClick = onSubmit,
        enabled = !isBusy && otpInput.length == 6,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 20.dp)
    ) {
        Text(text = stringResource(R.string.device_replacement_otp_submit))
    }
    // Resend depends only on isBusy, not on what has been typed, so it can be pressed with an
    // empty field.
    OutlinedButton(
        onClick = onResend,
        enabled = !isBusy,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
    ) {
        Text(text = stringResource(R.string.device_replacement_otp_resend))
    }
}

/**
 * Status is checked only when the user presses the button, and each press sends one CheckStatus
 * event. Nothing here polls on its own.
 */
@Composable
private fun PendingApprovalStep(isBusy: Boolean, onCheck: () -> Unit) {
    Text(
        text = stringResource(R.string.device_replacement_pending_title),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        color = tgaWhite,
        modifier = Modifier.padding(bottom = 12.dp)
    )
    Text(
        text = stringResource(R.string.device_replacement_pending_body),
        style = MaterialTheme.typography.bodyMedium,
        color = tgaWhite,
        modifier = Modifier.padding(bottom = 24.dp)
    )
    Button(
        onClick = onCheck,
        enabled = !isBusy,
        modifier = Modifier.fillMaxWidth()
    ) {
        // While busy, the button is disabled and its label is replaced by a 20dp spinner, which
        // shows that a check is running.
        if (isBusy) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp))
        } else {
            Text(text = stringResource(R.string.device_replacement_check_status))
        }
    }
}

/**
 * Works like PendingApprovalStep, with the same busy spinner and disabled button, but it sends
 * CompleteEnrollment and uses tgaLime for the title.
 */
@Composable
private fun ApprovedStep(isBusy: Boolean, onComplete: () -> Unit) {
    Text(
        text = stringResource(R.string.device_replacement_approved_title),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        color = tgaLime,
        modifier = Modifier.padding(bottom = 12.dp)
    )
    Text(
        text = stringResource(R.string.device_replacement_approved_body),
        style = MaterialTheme.typography.bodyMedium,
        color = tgaWhite,
        modifier = Modifier.padding(bottom = 24.dp)
    )
    Button(
        onClick = onComplete,
        enabled = !isBusy,
        modifier = Modifier.fillMaxWidth()
    ) {
        if (isBusy) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp))
        } else {
            Text(text = stringResource(R.string.device_replacement_complete_button))
        }
    }
}

/**
 * The continue button has no enabled condition and calls onDone, which is the screen's
 * onEnrollmentDone, directly without sending any event to the model.
 */
@Composable
private fun CompletedStep(onDone: () -> Unit) {
    Text(
        text = stringResource(R.string.device_replacement_completed_title),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        color = tgaLime,
        modifier = Modifier.padding(bottom = 12.dp)
    )
    Text(
        text = stringResource(R.string.device_replacement_completed_body),
        style = MaterialTheme.typography.bodyMedium,
        color = tgaWhite,
        modifier = Modifier.padding(bottom = 24.dp)
    )
    Button(
        onClick = onDone,
        modifier = Modifier.fillMaxWidth()
    ) {
        Text(text = stringResource(R.string.device_replacement_completed_continue))
    }
}

/**
 * A non-null reason is shown as given, and only a null reason falls back to the generic rejected
 * text. The only action offered is going back.
 */
@Composable
private fun RejectedStep(reason: String?, onBack: () -> Unit) {
    Text(
        text = stringResource(R.string.device_replacement_rejected_title),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        color = tgaRed,
        modifier = Modifier.padding(bottom = 12.dp)
    )
    Text(
        text = reason ?: stringResource(R.string.device_replacement_rejected_body),
        style = MaterialTheme.typography.bodyMedium,
        color = tgaWhite,
        modifier = Modifier.padding(bottom = 24.dp)
    )
    OutlinedButton(
        onClick = onBack,
        modifier = Modifier.fillMaxWidth()
    ) {
        Text(text = stringResource(R.string.common_back))
    }
}

/**
 * No retry is offered for an expired request. The only way forward is the onBack callback.
 */
@Composable
private fun ExpiredStep(onBack: () -> Unit) {
    Text(
        text = stringResource(R.string.device_replacement_expired_title),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        color = tgaRed,
        modifier = Modifier.padding(bottom = 12.dp)
    )
    Text(
        text = stringResource(R.string.device_replacement_expired_body),
        style = MaterialTheme.typography.bodyMedium,
        color = tgaWhite,
        modifier = Modifier.padding(bottom = 24.dp)
    )
    OutlinedButton(
        onClick = onBack,
        modifier = Modifier.fillMaxWidth()
    ) {
        Text(text = stringResource(R.string.common_back))
    }
}

/**
 * The message is shown as given rather than looked up from resources. If retryable is false, no
 * button is shown and the header back arrow is the only way out. If it is true, Retry is sent to
 * the model, which chooses the next state.
 */
@Composable
private fun ErrorStep(message: String, retryable: Boolean, onRetry: () -> Unit) {
    Text(
        text = message,
        style = MaterialTheme.typography.bodyMedium,
        color = tgaRed,
        modifier = Modifier.padding(bottom = 24.dp)
    )
    if (retryable) {
        Button(
            onClick = onRetry,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(text = stringResource(R.string.device_replacement_retry))
        }
    }
}
