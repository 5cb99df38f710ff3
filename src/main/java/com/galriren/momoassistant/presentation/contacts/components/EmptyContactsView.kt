/*
 * Shows a centered placeholder for an empty contact list: a dimmed contact icon, a bold title, a
 * centered subtitle and a lime button with a plus icon that calls onAddClick. The composable keeps
 * no state of its own. Each of the three texts uses the caller's string when it is non-null and
 * otherwise falls back to a string resource, so other empty states can reuse this layout with
 * their own wording.
 */
package com.galriren.momoassistant.presentation.contacts.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ContactPhone
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.TgaDark
import com.galriren.momoassistant.core.theme.TgaGray
import com.galriren.momoassistant.core.theme.TgaLime
import com.galriren.momoassistant.core.theme.TgaWhite

@Composable
fun EmptyContactsView(
    onAddClick: () -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    subtitle: String? = null,
    addLabel: String? = null
) {
    // Because fillMaxSize comes before padding, the column takes all the space it is given and the
    // 32 dp inset applies inside that area; the Center arrangement then places the whole group in
    // the middle.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon is decorative, so it has a null contentDescription and screen readers skip it;
        // the 0.35 alpha turns the lime into a muted tint.
        Icon(
            imageVector = Icons.Outlined.ContactPhone,
            contentDescription = null,
            modifier = Modifier.size(80.dp),
            tint = TgaLime.copy(alpha = 0.35f)
        )

        // Fixed gaps separate the parts: 20 dp from icon to title, 8 dp before the subtitle and 28
        // dp before the button.
        Spacer(modifier = Modifier.height(20.dp))

        // Only null triggers the fallback, so an empty string passed as title still replaces the
        // resource text.
        Text(
            text = title ?: stringResource(R.string.contacts_empty_title),
            color = TgaWhite,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium
        )

        Spacer(modifier = Modifier.height(8.dp))

        // TextAlign.Center keeps the lines of a subtitle that wraps centered under the title.
        Text(
            text = subtitle ?: stringResource(R.string.contacts_empty_subtitle),
            color = TgaGray,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )

        Spacer(modifier = Modifier.height(28.dp))

        androidx.compose.material3.Button(
            onClick = onAddClick,
            shape = RoundedCornerShape(12.dp),
            colors = androidx.compose.material3.ButtonDefaults.buttonColors(containerColor = TgaLime)
        ) {
            // The label next to it names the button, so this icon needs no description; the
            // TgaDark tint matches the label against the lime container.
            Icon(
                imageVector = Icons.Outlined.Add,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = TgaDark
            )
            // The Spacer's own size is zero, so 4 dp of padding on each side gives an 8 dp gap
            // between icon and label.
            Spacer(modifier = Modifier.padding(horizontal = 4.dp))
            Text(addLabel ?: stringResource(R.string.contacts_add), color = TgaDark)
        }
    }
}
