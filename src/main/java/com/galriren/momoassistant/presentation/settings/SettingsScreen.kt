/*
 * Builds the scrollable settings screen: a profile card filled from the view model's state, then
 * rounded groups of navigation rows whose taps call the matching lambda passed in by the caller.
 * Two optional blocks depend on the arguments given: the contacts refresh appears only when a
 * ContactProfileHelper is passed, and the demo-data reset only when a TransactionRepository is
 * passed. Each of those blocks keeps its own coroutine scope and a nullable status message that it
 * shows under its row. The reset flow goes row tap, then confirmation dialog, then a launched
 * coroutine that calls runBiometricReset with strings resolved earlier during composition.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.Assessment
import androidx.compose.material.icons.outlined.DeleteForever
import androidx.compose.material.icons.outlined.LiveHelp
import androidx.compose.material.icons.outlined.Router
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.SyncAlt
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material.icons.outlined.Widgets
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.contact.ContactProfileHelper
import com.galriren.momoassistant.core.security.BiometricAuthenticator
import com.galriren.momoassistant.core.theme.TgaShapes
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaSurfaceElevated
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.presentation.components.SectionLabel
import kotlinx.coroutines.launch

/**
 * Every navigation callback defaults to an empty lambda, so a caller can wire only the rows it
 * supports. The three nullable dependencies default to null, which hides their sections.
 */
@Composable
fun SettingsScreen(
    onNavigateToAccount: () -> Unit = {},
    onNavigateToSecurity: () -> Unit = {},
    onNavigateToPreferences: () -> Unit = {},
    onNavigateToNetworksAndSim: () -> Unit = {},
    onNavigateToReports: () -> Unit =  {},
    onNavigateToSupport: () -> Unit =  {},
    onNavigateToParametresServerPclus: () -> Unit = {},
    onNavigateToCashDesk: () -> Unit = {},
    onNavigateToRecentTransactions: () -> Unit =  {},
    onNavigateToBalanceWatch: () -> Unit =  {},
    onNavigateToCommissions: () -> Unit =  {},
    onNavigateToAbout: () -> Unit = {},
    onNavigateToNotifications: () -> Unit = {},
    onNavigateToUssdDebug: () -> Unit = {},
    onNavigateToDiagnosticTraces: () -> Unit = {},
    onNavigateToOrganizations: () -> Unit = {},
    onNavigateToUsers: () -> Unit = {},
    onNavigateToStationManagement: () -> Unit = {},
    onNavigateToMemberManagement: () -> Unit = {},
    viewModel: SettingsViewModel = viewModel(),
    contactProfileHelper: ContactProfileHelper? = null,
    repository: TransactionRepository? = null,
    biometricAuthenticator: BiometricAuthenticator? = null,
) {
    // collectAsState subscribes to the view model's flow, so any new uiState emission recomposes
    // the whole column with the latest names and code.
    val uiState by viewModel.uiState.collectAsState()
    // The modifier order matters: the background is applied before scrolling, so it fills the
    // screen, while the padding comes after verticalScroll and so sits inside the scrolled
    // content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 24.dp),
    ) {

        // --- Profile Header ---
        val displayName = uiState.agentName.ifBlank { stringResource(R.string.settings_profile_name) }
        // ifBlank treats empty and whitespace-only names alike, so an orgName of "  " still shows
        // the fixed fallback label.
        val displayOrg = uiState.orgName.ifBlank { "SAMPLE AGENCY" }
        // orgCode is passed through unchanged even when empty, because ProfileHeader already
        // defaults it to an empty string.
        ProfileHeader(
            name = displayName,
            orgName = displayOrg,
            orgCode = uiState.orgCode,
        )

        Spacer(modifier = Modifier.height(16.dp))

        // The first group holds the account, security, preferences and networks rows, in that
        // display order.
        SettingsGroup {
            SettingsNavRow(
                title = "Compte",
                icon = Icons.Outlined.AccountCircle,
                onClick = onNavigateToAccount,
            )
            SettingsNavRow(
                title = "Sécurité",
                icon = Icons.Outlined.Shield,
                onClick = onNavigateToSecurity,
            )
            SettingsNavRow(
                title = "Préférences",
                icon = Icons.Outlined.Tune,
                onClick = onNavigateToPreferences,
            )
            SettingsNavRow(
                title = "Réseaux & SIM",
                icon = Icons.Outlined.Router,
                onClick = onNavigateToNetworksAndSim,
            )
        }

        // --- Contacts ---
        if (contactProfileHelper != null) {
            // The spacers sit inside the null check, so a screen without the helper leaves no
            // extra gap between the groups.
            Spacer(modifier = Modifier.height(16.dp))
            SectionLabel(text = stringResource(R.string.settings_section_contacts))
            Spacer(modifier = Modifier.height(8.dp))
            ContactsSection(contactProfileHelper = contactProfileHelper)
        }

        // --- Rapports Section ---
        Spacer(modifier = Modifier.height(16.dp))
        SettingsGroup {
            SettingsNavRow(
                title = "Rapports hiho & lecture",
                icon = Icons.Outlined.Assessment,
                onClick = onNavigateToReports,
            )
            SettingsNavRow(
                title = "Support",
                icon = Icons.Outlined.LiveHelp,
                onClick = onNavigateToSupport,
            )
        }

        Spacer(modifier = Modifier.height(16.dp))
        SettingsGroup {
            SettingsNavRow(
                title = "Maintenance",
                icon = Icons.Outlined.Widgets,
                onClick = onNavigateToParametresServerPclus,
            )
            SettingsNavRow(
                title = "Traces de diagnostic",
                icon = Icons.Outlined.Assessment,
                onClick = onNavigateToDiagnosticTraces,
            )
            // This last row of the group turns off its divider by name. The rows above it keep
            // showDivider at its default.
            SettingsNavRow(
                title = stringResource(R.string.settings_nav_debug),
                icon = Icons.Outlined.Tune,
                showDivider = false,
                onClick = onNavigateToUssdDebug,
            )
        }

        // --- Administration ---
        Spacer(modifier = Modifier.height(16.dp))
        SettingsGroup {
            SettingsNavRow(
                title = "Membres et invitations",
                icon = Icons.Outlined.AccountCircle,
                onClick = onNavigateToMemberManagement,
            )
            // The remaining administration rows come from SettingsScreenNavRowsContent, which
            // receives only the organizations, users and station callbacks.
            SettingsScreenNavRowsContent(
                onNavigateToOrganizations = onNavigateToOrganizations,
                onNavigateToUsers = onNavigateToUsers,
                onNavigateToStationManagement = onNavigateToStationManagement,
            )
        }

        // Only the repository gates this section. A null biometricAuthenticator is passed on as
        // null, and runBiometricReset receives it that way.
        if (repository != null) {
            Spacer(modifier = Modifier.height(16.dp))
            MaintenanceSection(repository = repository, biometricAuthenticator = biometricAuthenticator)
        }

        Spacer(modifier = Modifier.height(16.dp))
        SettingsGroup {
            SettingsScreenAboutContent(onNavigateToAbout = onNavigateToAbout)
        }

        // --- Footer ---
        Spacer(modifier = Modifier.height(24.dp))
        // The app name and version are supplied as format arguments to the footer string resource,
        // which places them in its text.
        Text(
            text = stringResource(R.string.settings_footer, "MoMo Assistant", "1.0.0-beta.9"),
            modifier = Modifier.fillMaxWidth(),
            color = tgaGray,
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Wraps ProfileHeaderContent in a full-width card using the elevated surface colour and the large
 * card shape.
 */
@Composable
private fun ProfileHeader(name: String, orgName: String, orgCode: String = "") {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = tgaSurfaceElevated),
        shape = TgaShapes.cardLarge,
    ) {
        ProfileHeaderContent(name, orgName, orgCode)
    }
}

@Composable
private fun ContactsSection(contactProfileHelper: ContactProfileHelper) {
    // This scope belongs to this section's composition, so any refresh still running is cancelled
    // when the section leaves the screen.
    val scope = rememberCoroutineScope()
    // The context is read here because LocalContext can only be read during composition, not
    // inside the onClick lambda.
    val context = LocalContext.current
    // A null value hides the status line. Because plain remember is used, the message survives
    // recomposition but not an activity recreation.
    var statusMessage by remember { mutableStateOf<String?>(null) }

    Column {
        SettingsGroup {
            // Each tap launches a coroutine that runs refreshContactProfiles. That function
            // reports text through the trailing callback, and the callback writes statusMessage,
            // which triggers the recomposition that shows it.
            SettingsNavRow(
                title = stringResource(R.string.settings_refresh_contact_profiles),
                icon = Icons.Outlined.SyncAlt,
                false,
                onClick = {
                    scope.launch { refreshContactProfiles(contactProfileHelper, context) { statusMessage = it } }
                },
            )
        }
        // The status line and its spacer appear only after the first message is reported.
        statusMessage?.let {
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = it, color = tgaGray, style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable
private fun MaintenanceSection(repository: TransactionRepository, biometricAuthenticator: BiometricAuthenticator?) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Tapping the reset row only raises this flag. Nothing is deleted until the dialog's confirm
    // button runs the reset.
    var showConfirmDialog by remember { mutableStateOf(false) }
    var statusMessage by remember { mutableStateOf<String?>(null) }
    // Both biometric strings are resolved during composition, because stringResource cannot be
    // called from the coroutine that needs them.
    val biometricTitle = stringResource(R.string.settings_reset_demo_data_biometric_title)
    val biometricCancelledMessage = stringResource(R.string.settings_reset_demo_data_biometric_cancelled)

    Column {
        SettingsGroup {
            SettingsNavRow(
                title = stringResource(R.string.settings_reset_demo_data),
                icon = Icons.Outlined.DeleteForever,
                false,
                onClick = { showConfirmDialog = true },
            )
        }
        // The subtitle is always shown under the reset group, whether or not a status message
        // exists.
        Text(
            text = stringResource(R.string.settings_reset_demo_data_subtitle),
            modifier = Modifier.padding(start = 4.dp, top = 6.dp),
            color = tgaGray,
            style = MaterialTheme.typography.labelSmall,
        )
        // The result message from runBiometricReset appears here, below the subtitle, once the
        // callback sets it.
        statusMessage?.let {
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = it, color = tgaGray, style = MaterialTheme.typography.labelSmall)
        }
    }

    // The dialog is composed outside the Column. AlertDialog shows in its own window, so this
    // placement does not affect the screen's layout.
    if (showConfirmDialog) {
        // The success text is read here for the same reason as the biometric strings: the launched
        // coroutine cannot call stringResource.
        val successText = stringResource(R.string.settings_reset_demo_data_success)
        // Dismissing the dialog, whether by tapping outside it or pressing back, only clears the
        // flag, the same as the cancel button.
        AlertDialog(
            onDismissRequest = { showConfirmDialog = false },
            title = { Text(stringResource(R.string.settings_reset_demo_data_confirm_title)) },
            text = { Text(stringResource(R.string.settings_reset_demo_data_confirm_message)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        showConfirmDialog = false
                        scope.launch {
                            // The dialog flag is cleared before this launch, so the dialog is gone
                            // before any biometric prompt appears. Every outcome text, whether
                            // success or cancelled, reaches the screen through the lambda that
                            // sets statusMessage.
                            runBiometricReset(biometricAuthenticator, context, biometricTitle, repository, successText, biometricCancelledMessage) { statusMessage = it }
                        }
                    },
                ) { Text(stringResource(R.string.settings_reset_demo_data_confirm_button)) }
            },
            dismissButton = {
                TextButton(onClick = { showConfirmDialog = false }) {
                    // Cancel closes the dialog without starting a coroutine, so no data is
                    // touched.
                    Text(stringResource(R.string.settings_reset_demo_data_cancel_button))
                }
            },
        )
    }
}
