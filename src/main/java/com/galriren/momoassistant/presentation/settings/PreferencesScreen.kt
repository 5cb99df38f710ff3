/*
 * Shows three switches for local preferences and writes each change straight to the prefs objects.
 * The silent-mode and debug-details switches copy their starting values from SilentModePrefs once.
 * After that, each toggle updates the local state and the stored value together, and a change to
 * those prefs made elsewhere does not reach the open screen. The privacy switch reads a flow from
 * PrivacyModePrefs and only calls setEnabled, so it moves when that flow emits.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.tgaBorder
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.data.local.prefs.PrivacyModePrefs
import com.galriren.momoassistant.data.local.prefs.SilentModePrefs

/**
 * Préférences locales : automatisation silencieuse, détails techniques USSD et mode discret.
 */
@Composable
fun PreferencesScreen(
    onBackClick: () -> Unit,
    silentModePrefs: SilentModePrefs,
    privacyModePrefs: PrivacyModePrefs,
) {
    // SilentModePrefs is not observable, so the switches keep their own state and write through.
    var silentMode by remember { mutableStateOf(silentModePrefs.isSilentModeEnabled) }
    // The stored value is read only on the first composition; the remember has no key, so passing
    // a different SilentModePrefs instance keeps the old value.
    var debugDetails by remember { mutableStateOf(silentModePrefs.isDebugDetailsEnabled) }
    // There is no local copy here: the switch shows whatever the flow holds, so if setEnabled does
    // not update the flow, the switch stays where it was.
    val privacyMode by privacyModePrefs.isEnabled.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
    ) {
        SettingsSubScreenHeader(title = stringResource(R.string.settings_section_preferences), onBack = onBackClick)
        SettingsGroup {
            // The local state and the stored preference are written together in one handler, so
            // the switch and SilentModePrefs stay in step for changes made on this screen.
            PreferenceSwitchRow(stringResource(R.string.pref_silent_automation_mode), silentMode) {
                silentMode = it
                silentModePrefs.isSilentModeEnabled = it
            }
            HorizontalDivider(color = tgaBorder)
            PreferenceSwitchRow(stringResource(R.string.pref_show_ussd_debug_details), debugDetails) {
                debugDetails = it
                silentModePrefs.isDebugDetailsEnabled = it
            }
            HorizontalDivider(color = tgaBorder)
            // Unlike the two switches above, this handler does not touch local state; the new
            // position comes back only through privacyMode.
            PreferenceSwitchRow(stringResource(R.string.pref_privacy_mode), privacyMode) {
                privacyModePrefs.setEnabled(it)
            }
        }
    }
}

@Composable
private fun PreferenceSwitchRow(title: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the title all the width left over, so a long title wraps and the Switch
        // stays at the end of the row.
        Text(title, modifier = Modifier.weight(1f), color = tgaWhite)
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(checkedTrackColor = tgaLime),
        )
    }
}
