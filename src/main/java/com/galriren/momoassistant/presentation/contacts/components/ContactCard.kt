package com.galriren.momoassistant.presentation.contacts.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.TgaShapes
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaSurfaceElevated
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.domain.model.Contact
import com.galriren.momoassistant.presentation.i18n.localizedLabel

/**
 * Carte d'un contact : nom, numéro, pays · type, badge opérateur et étoile favori.
 * Un appui sur la carte appelle [onClick] (édition, ou sélection en mode picker).
 */
@Composable
fun ContactCard(
    contact: Contact,
    onFavoriteToggle: (Long) -> Unit,
    onClick: (Contact) -> Unit,
    modifier: Modifier = Modifier,
) {
    Card(
        onClick = { onClick(contact) },
        modifier = modifier.fillMaxWidth(),
        shape = TgaShapes.cardMedium,
        colors = CardDefaults.cardColors(containerColor = tgaSurfaceElevated),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 12.dp, bottom = 12.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(contact.name, color = tgaWhite, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(contact.phone, color = tgaGray, style = MaterialTheme.typography.bodyMedium)
                Text(
                    stringResource(
                        R.string.contacts_country_type_format,
                        contact.country?.localizedLabel() ?: stringResource(R.string.contacts_unknown),
                        contact.type.localizedLabel(),
                    ),
                    color = tgaGray,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            OperatorBadge(contact.operator)
            IconButton(onClick = { onFavoriteToggle(contact.id) }) {
                Icon(
                    imageVector = if (contact.isFavorite) Icons.Filled.Star else Icons.Outlined.StarBorder,
                    contentDescription = stringResource(
                        if (contact.isFavorite) R.string.contacts_remove_favorite else R.string.contacts_add_favorite,
                    ),
                    tint = if (contact.isFavorite) tgaLime else tgaGray,
                )
            }
        }
    }
}
