/*
 * Builds the security settings from values the caller passes in: wallet PIN statuses, biometric
 * availability and three navigation callbacks. Nothing is collected or remembered here, so the
 * screen changes only when the caller supplies new arguments. The first group lists one row per
 * wallet and then a PIN row whose label depends on those statuses. The second group shows
 * biometric availability and links to changing the access PIN and replacing the device.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.outlined.Password
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.domain.model.security.BiometricAvailability
import com.galriren.momoassistant.domain.model.security.PinVaultStatus
import com.galriren.momoassistant.presentation.components.SectionLabel
import com.galriren.momoassistant.presentation.i18n.localizedLabel
import com.galriren.momoassistant.presentation.security.securitysettings.WalletPinStatus

/**
 * Réglages de sécurité : état du PIN de chaque portefeuille, disponibilité de la biométrie et
 * liens vers la configuration du PIN, le changement du code d'accès et le changement d'appareil.
 */
@Composable
fun SecurityScreen(
    onBackClick: () -> Unit,
    currentWalletPinStatuses: List<WalletPinStatus>,
    biometricAvailability: BiometricAvailability,
    onNavigateToPinSetup: () -> Unit,
    onChangeAccessPin: () -> Unit,
    onDeviceReplacement: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
    ) {
        SettingsSubScreenHeader(title = stringResource(R.string.settings_section_security), onBack = onBackClick)

        SectionLabel(text = "PIN des portefeuilles")
        Spacer(Modifier.height(8.dp))
        SettingsGroup {
            // An empty list shows the no-wallets text, but the PIN row below is still drawn and
            // still navigates.
            if (currentWalletPinStatuses.isEmpty()) {
                Text(
                    text = stringResource(R.string.pin_setup_no_wallets),
                    modifier = Modifier.padding(16.dp),
                    color = tgaGray,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The rows come from forEach inside a plain Column, so every wallet row is composed at
            // once and the whole page scrolls as one.
            currentWalletPinStatuses.forEach { walletStatus ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // Only the country passes through localizedLabel; network is inserted by
                    // interpolation with its toString().
                    Text(
                        text = "${walletStatus.profile.network} · ${walletStatus.profile.country.localizedLabel()}",
                        color = tgaWhite,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Only CONFIGURED is drawn in lime; every other PinVaultStatus value is grey.
                    Text(
                        text = walletStatus.status.localizedLabel(),
                        color = if (walletStatus.status == PinVaultStatus.CONFIGURED) tgaLime else tgaGray,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
            // Shows the configure label when at least one wallet is NOT_CONFIGURED, otherwise the
            // edit label. With one CONFIGURED and one NOT_CONFIGURED wallet, any() is true and the
            // row reads configure. With an empty list, any() is false and the row reads edit.
            SettingsNavRow(
                title = if (currentWalletPinStatuses.any { it.status == PinVaultStatus.NOT_CONFIGURED }) {
                    stringResource(R.string.settings_pin_configure)
                } else {
                    stringResource(R.string.settings_pin_edit)
                },
                icon = Icons.Outlined.Password,
                showDivider = false,
                onClick = onNavigateToPinSetup,
            )
        }

        Spacer(Modifier.height(16.dp))
        SettingsGroup {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(stringResource(R.string.settings_biometric_label), color = tgaWhite)
                // Only AVAILABLE is drawn in lime; any other value is grey but still shown through
                // its localized label.
                Text(
                    text = biometricAvailability.localizedLabel(),
                    color = if (biometricAvailability == BiometricAvailability.AVAILABLE) tgaLime else tgaGray,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            // This row keeps the default divider because another row follows it.
            SettingsNavRow(
                title = stringResource(R.string.settings_access_pin_change),
                icon = Icons.Outlined.Key,
                onClick = onChangeAccessPin,
            )
            // This is the last row in the group, so its divider is turned off.
            SettingsNavRow(
                title = stringResource(R.string.settings_nav_device_replacement),
                icon = Icons.Outlined.PhoneAndroid,
                showDivider = false,
                onClick = onDeviceReplacement,
            )
        }
    }
}
