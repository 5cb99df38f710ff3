/*
 * Shows a centered card that asks the user to confirm a recipient name before going on. The caller
 * passes in the raw recipient text, a name already taken from it or null, an optional expected
 * name, and two callbacks. The screen keeps no state of its own: it only draws these values, so it
 * redraws whenever the caller passes new ones. Which text lines appear depends on which names are
 * null, and the two buttons return control to the caller through onConfirm and onCancel.
 */
package com.galriren.momoassistant.presentation.transaction

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.TgaShapes
import com.galriren.momoassistant.core.theme.TgaBackground
import com.galriren.momoassistant.core.theme.TgaDark
import com.galriren.momoassistant.core.theme.TgaGray
import com.galriren.momoassistant.core.theme.TgaLime
import com.galriren.momoassistant.core.theme.TgaRedLight
import com.galriren.momoassistant.core.theme.TgaSurfaceElevated
import com.galriren.momoassistant.core.theme.TgaWhite

/**
 * The nullable parameters choose the layout. For example, with parsedName null and expectedName
 * set, it shows the expected-name line, the "not detected" label, and then rawText. With both set,
 * it shows the expected line and the parsed name, and rawText is not displayed.
 */
@Composable
fun RecipientConfirmationScreen(
    rawText: String,
    parsedName: String?,
    expectedName: String? = null,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
) {
    // Fills the screen with the background colour and centers the card both vertically and
    // horizontally.
    Box(
        modifier = Modifier.fillMaxSize().background(TgaBackground),
        contentAlignment = Alignment.Center
    ) {
        // The card's outer 24 dp padding and the column's inner 24 dp padding together keep the
        // text 48 dp from each side edge of the screen.
        Card(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            shape = TgaShapes.cardMedium,
            colors = CardDefaults.cardColors(containerColor = TgaSurfaceElevated)
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The badge uses lime at 15% alpha behind a full-strength lime icon. Its
                // contentDescription is null, so screen readers skip the icon and rely on the
                // title text.
                Box(
                    modifier = Modifier.size(56.dp).background(TgaLime.copy(alpha = 0.15f), TgaShapes.cardMedium),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Filled.Person, contentDescription = null, modifier = Modifier.size(28.dp), tint = TgaLime)
                }
                Spacer(modifier = Modifier.height(16.dp))
                Text(stringResource(R.string.recipient_confirm_title), color = TgaWhite, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
                Spacer(modifier = Modifier.height(12.dp))
                // The expected line and its 8 dp spacer appear only when the caller supplies a
                // name, so leaving the default null leaves no extra gap.
                if (expectedName != null) {
                    Text(stringResource(R.string.recipient_confirm_expected_name, expectedName), color = TgaGray, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelMedium)
                    Spacer(modifier = Modifier.height(8.dp))
                }
                // Any non-null parsedName takes this branch, even an empty one, and then rawText
                // is not shown.
                if (parsedName != null) {
                    Text(parsedName, color = TgaLime, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, style = MaterialTheme.typography.headlineSmall)
                } else {
                    // No name could be parsed: show the raw text so the user can check it
                    Text(stringResource(R.string.recipient_confirm_name_not_detected), color = TgaGray, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelMedium)
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(rawText, color = TgaGray, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
                }
                Spacer(modifier = Modifier.height(24.dp))
                // The screen never compares expectedName with parsedName. Confirm calls onConfirm
                // whatever was shown, so any match check belongs to the caller.
                Button(
                    onClick = onConfirm,
                    modifier = Modifier.fillMaxWidth(),
                    shape = TgaShapes.pill,
                    colors = ButtonDefaults.buttonColors(containerColor = TgaLime, contentColor = TgaDark)
                ) { Text(stringResource(R.string.recipient_confirm_continue), fontWeight = FontWeight.Bold) }
                Spacer(modifier = Modifier.height(8.dp))
                // Cancel only calls onCancel. Dismissing or going back from this screen is left to
                // the caller.
                OutlinedButton(
                    onClick = onCancel,
                    modifier = Modifier.fillMaxWidth(),
                    shape = TgaShapes.pill,
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = TgaRedLight)
                ) { Text(stringResource(R.string.recipient_confirm_cancel), fontWeight = FontWeight.Bold) }
            }
        }
    }
}
