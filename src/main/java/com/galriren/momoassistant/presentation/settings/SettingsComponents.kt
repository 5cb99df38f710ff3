/*
 * Shared building blocks for the settings screens: a full-width surface card that stacks its
 * children in a column, a tappable row with a lime leading icon and a trailing arrow, a profile
 * header block, and a back-button header for sub-screens. The rows are meant to sit inside the
 * group card, so their paddings and dividers line up with its edges. Every piece only draws and
 * forwards taps to the callbacks it is given; none of them holds state or navigates by itself.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.core.theme.TgaShapes
import com.galriren.momoassistant.core.theme.tgaBorder
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaSurface
import com.galriren.momoassistant.core.theme.tgaWhite

/** Carte regroupant plusieurs lignes de réglages. */
@Composable
fun SettingsGroup(content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = tgaSurface),
        shape = TgaShapes.cardMedium,
    ) {
        // The caller's lambda is passed straight in as the Column content, so it runs in
        // ColumnScope and the caller's rows can use column-only modifiers such as weight or align.
        Column(content = content)
    }
}

/** Ligne cliquable d'un groupe de réglages ; le séparateur est omis sur la dernière ligne. */
@Composable
fun SettingsNavRow(
    title: String,
    icon: ImageVector,
    showDivider: Boolean = true,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, so its contentDescription is null and the title text carries the
        // meaning for accessibility.
        Icon(icon, contentDescription = null, tint = tgaLime)
        Spacer(Modifier.width(12.dp))
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = tgaWhite,
            style = MaterialTheme.typography.bodyLarge,
        )
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = tgaGray)
    }
    if (showDivider) {
        // The 52.dp start inset is the 16.dp row padding plus the 24.dp default icon size plus the
        // 12.dp spacer, so the divider starts under the title text rather than under the icon.
        HorizontalDivider(modifier = Modifier.padding(start = 52.dp), color = tgaBorder)
    }
}

/** Nom de l'agent, organisation et code d'organisation (omis quand vide). */
@Composable
internal fun ProfileHeaderContent(name: String, orgName: String, orgCode: String) {
    Column(modifier = Modifier.padding(20.dp)) {
        Text(
            text = name,
            color = tgaWhite,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
        )
        // The organization line is always drawn, even when orgName is empty; only the code line
        // below is conditional.
        Text(text = orgName, color = tgaGray, style = MaterialTheme.typography.bodyMedium)
        // isNotBlank also drops codes made only of whitespace, so a value such as "   " adds no
        // line at all.
        if (orgCode.isNotBlank()) {
            Text(text = orgCode, color = tgaLime, style = MaterialTheme.typography.labelMedium)
        }
    }
}

/** En-tête des sous-écrans de réglages : bouton retour et titre. */
@Composable
internal fun SettingsSubScreenHeader(title: String, onBack: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // IconButton gives the arrow a proper touch target and forwards taps to onBack; it is the
        // one icon in this file with a content description, taken from the shared back string.
        androidx.compose.material3.IconButton(onClick = onBack) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = androidx.compose.ui.res.stringResource(com.galriren.momoassistant.R.string.common_back),
                tint = tgaWhite,
            )
        }
        Text(
            text = title,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            color = tgaWhite,
        )
    }
}
