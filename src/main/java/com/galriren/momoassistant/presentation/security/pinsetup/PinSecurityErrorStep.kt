package com.galriren.momoassistant.presentation.security.pinsetup

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.R

/**
 * Shown in place of the PIN form when the device has no screen lock, which the Keystore needs.
 * [error] overrides the default explanation; [onDismiss] returns to the form.
 */
@Composable
fun PinSecurityErrorStep(
    error: String?,
    onDismiss: () -> Unit,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = error ?: stringResource(R.string.pin_setup_error_no_device_lock),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyMedium,
        )
        Button(
            onClick = onDismiss,
            modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
        ) {
            Text(text = stringResource(R.string.common_close))
        }
    }
}
