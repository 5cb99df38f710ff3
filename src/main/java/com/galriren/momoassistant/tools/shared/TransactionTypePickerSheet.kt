package com.galriren.momoassistant.tools.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.tgaSurface
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.presentation.i18n.localizedLabel
import com.galriren.momoassistant.presentation.transaction.TransactionFormField
import com.galriren.momoassistant.presentation.transaction.requiredFormFields
import com.galriren.momoassistant.tools.models.CurrencyProfileRegistry

/**
 * Feuille « Utiliser le montant pour… » : choix de la devise (puces) puis du type
 * de transaction ; seuls les types qui saisissent un montant sont proposés.
 * [onPick] reçoit le type choisi et la devise sélectionnée dans la feuille.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TransactionTypePickerSheet(
    currencyCode: String,
    onPick: (TransactionType, String) -> Unit,
    onDismiss: () -> Unit,
) {
    val currencies = remember { CurrencyProfileRegistry.all().map { it.code } }
    val selectedCurrencyDelegate = remember(currencyCode) { mutableStateOf(currencyCode) }
    val chipItem = remember(currencies, selectedCurrencyDelegate) { TransactionTypeChipItem(currencies, selectedCurrencyDelegate) }
    val types = TransactionType.entries.filter { TransactionFormField.AMOUNT in requiredFormFields(it) }

    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = tgaSurface) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = stringResource(R.string.tool_use_amount_pick_type),
                style = MaterialTheme.typography.titleMedium,
                color = tgaWhite,
                fontWeight = FontWeight.Bold,
            )
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(
                    count = currencies.size,
                    contentType = TransactionTypeItemContentType({ null }, currencies),
                ) { index -> chipItem(this, index) }
            }
            types.forEach { type ->
                Text(
                    text = type.localizedLabel(),
                    color = tgaWhite,
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onPick(type, selectedCurrencyDelegate.value) }
                        .padding(vertical = 12.dp),
                )
            }
        }
    }
}
