/*
 * Renders the device login and onboarding flow as one Compose screen that switches on uiState.step
 * and draws one private step composable per DeviceLoginStep. Data flows one way.
 * DeviceLoginViewModel publishes DeviceLoginUiState, and each step reads it along with its own
 * remembered field values. User actions go back to the view model as method calls. Leaving the
 * flow is signalled on the view model's exits stream and mapped to the three navigation callbacks.
 * Shared helpers give the steps a common layout, clear typed secrets after handing them over as
 * CharArray, and hold PIN input to ACCESS_PIN_LENGTH digits.
 */
package com.galriren.momoassistant.presentation.devicelogin

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.galriren.momoassistant.R
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.sim.SimSelectionResult
import com.galriren.momoassistant.domain.repository.CompatibilityReason
import com.galriren.momoassistant.domain.repository.CountryProfileRepository
import com.galriren.momoassistant.presentation.security.components.fragmentActivityOrNull
import com.galriren.momoassistant.presentation.i18n.localizedLabel

/**
 * Device login and onboarding: one composable per [DeviceLoginStep], each reading
 * [DeviceLoginUiState] and calling [DeviceLoginViewModel].
 */
@Composable
fun DeviceLoginScreen(
    viewModel: DeviceLoginViewModel,
    countryProfileRepository: CountryProfileRepository,
    onNavigateToDashboard: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToDeviceReplacement: () -> Unit,
) {
    // Every change to the view model's state recomposes the screen, and the when below then picks
    // the step to draw from the new value.
    val uiState by viewModel.uiState.collectAsState()
    // The callbacks are wrapped in updated state so the long-lived collector below always calls
    // the latest lambdas the caller passed, without restarting the collection when they change.
    val toDashboard by rememberUpdatedState(onNavigateToDashboard)
    val toSettings by rememberUpdatedState(onNavigateToSettings)
    val toReplacement by rememberUpdatedState(onNavigateToDeviceReplacement)
    // Keyed on the view model only, so collection of exits starts once per view model instance and
    // is cancelled when the screen leaves composition.
    LaunchedEffect(viewModel) {
        // Each exit value maps to exactly one navigation callback. The mapping happens here in the
        // UI, so the view model never holds navigation lambdas.
        viewModel.exits.collect { exit ->
            when (exit) {
                DeviceLoginViewModel.Exit.DASHBOARD -> toDashboard()
                DeviceLoginViewModel.Exit.SETTINGS -> toSettings()
                DeviceLoginViewModel.Exit.DEVICE_REPLACEMENT -> toReplacement()
            }
        }
    }
    // System back goes to viewModel.onBack only while the current step is listed in
    // BACKABLE_STEPS. On any other step the handler is disabled and the back press is left to
    // handlers further up, such as the activity.
    BackHandler(enabled = uiState.step in BACKABLE_STEPS) { viewModel.onBack() }

    // While isLoading is true, only a centred spinner is drawn and the early return skips the step
    // switch, so no step composable or its remembered state exists during loading.
    Surface(modifier = Modifier.fillMaxSize()) {
        if (uiState.isLoading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            return@Surface
        }
        // PermissionsGuideStep, PhonePermissionStep and ProductTourStep take only the view model.
        // SimDetectionStep also gets the country profile repository to rate each SIM. All other
        // steps get the current state and the view model.
        when (uiState.step) {
            DeviceLoginStep.WELCOME -> WelcomeStep(uiState, viewModel)
            DeviceLoginStep.AUTHENTICATION -> AuthenticationStep(uiState, viewModel)
            DeviceLoginStep.EMAIL_VERIFICATION -> EmailVerificationStep(uiState, viewModel)
            DeviceLoginStep.ORGANIZATION_SETUP -> OrganizationSetupStep(uiState, viewModel)
            DeviceLoginStep.AGENT_SETUP -> AgentSetupStep(uiState, viewModel)
            DeviceLoginStep.STATION_SELECTION -> StationSelectionStep(uiState, viewModel)
            DeviceLoginStep.PERMISSIONS_GUIDE -> PermissionsGuideStep(viewModel)
            DeviceLoginStep.PHONE_PERMISSION -> PhonePermissionStep(viewModel)
            DeviceLoginStep.SIM_DETECTION -> SimDetectionStep(uiState, viewModel, countryProfileRepository)
            DeviceLoginStep.SECURITY_SETUP -> SecuritySetupStep(uiState, viewModel)
            DeviceLoginStep.PRODUCT_TOUR -> ProductTourStep(viewModel)
            DeviceLoginStep.READY -> ReadyStep(uiState, viewModel)
            DeviceLoginStep.ORGANIZATION -> OrganizationStep(uiState, viewModel)
            DeviceLoginStep.USER -> UserStep(uiState, viewModel)
            DeviceLoginStep.ACCESS_PIN_UNLOCK -> AccessPinUnlockStep(uiState, viewModel)
            DeviceLoginStep.ORGANIZATION_CODE_BACKFILL -> OrganizationCodeBackfillStep(uiState, viewModel)
            DeviceLoginStep.RECOVERY_IDENTITY -> RecoveryIdentityStep(uiState, viewModel)
            DeviceLoginStep.RECOVERY_OTP -> RecoveryOtpStep(uiState, viewModel)
            DeviceLoginStep.RECOVERY_NEW_PIN -> RecoveryNewPinStep(uiState, viewModel)
            DeviceLoginStep.PASSWORD_RESET_REQUEST -> PasswordResetRequestStep(uiState, viewModel)
            DeviceLoginStep.PASSWORD_RESET_CONFIRM -> PasswordResetConfirmStep(uiState, viewModel)
        }
    }
}

/**
 * Steps where system back is routed to viewModel.onBack. WELCOME, ORGANIZATION_SETUP,
 * STATION_SELECTION, PERMISSIONS_GUIDE, SIM_DETECTION, SECURITY_SETUP, PRODUCT_TOUR, READY,
 * ACCESS_PIN_UNLOCK, ORGANIZATION_CODE_BACKFILL and RECOVERY_NEW_PIN are absent, so back there is
 * not sent to the view model.
 */
private val BACKABLE_STEPS = setOf(
    DeviceLoginStep.AUTHENTICATION,
    DeviceLoginStep.EMAIL_VERIFICATION,
    DeviceLoginStep.AGENT_SETUP,
    DeviceLoginStep.PHONE_PERMISSION,
    DeviceLoginStep.ORGANIZATION,
    DeviceLoginStep.USER,
    DeviceLoginStep.RECOVERY_IDENTITY,
    DeviceLoginStep.RECOVERY_OTP,
    DeviceLoginStep.PASSWORD_RESET_REQUEST,
    DeviceLoginStep.PASSWORD_RESET_CONFIRM,
)

/**
 * Drives three things at once: PinInput truncates typed text to this many digits, the unlock and
 * new-PIN buttons enable only at exactly this length, and two subtitles print the number.
 */
private const val ACCESS_PIN_LENGTH = 4

// ── Shared pieces ────────────────────────────────────────

@Composable
private fun StepColumn(
    title: String,
    subtitle: String? = null,
    onBack: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Common step layout, which scrolls vertically as a whole. The order is: optional Back button,
    // bold title, optional subtitle, an extra 8dp spacer, then the step content. The 12dp spacing
    // is added between every pair of children.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The Back button appears only when the caller passes onBack. It calls the same view model
        // method that the BackHandler uses for back-enabled steps.
        if (onBack != null) {
            TextButton(onClick = onBack) { Text(stringResource(R.string.common_back)) }
        }
        Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        if (subtitle != null) {
            Text(subtitle, style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(8.dp))
        content()
    }
}

/**
 * Draws nothing for null, empty or whitespace-only messages, so callers pass nullable error fields
 * straight from the UI state without checking them first.
 */
@Composable
private fun ErrorText(message: String?) {
    if (!message.isNullOrBlank()) {
        Text(message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Same null and blank rule as ErrorText, drawn in the primary colour for success or info messages.
 */
@Composable
private fun InfoText(message: String?) {
    if (!message.isNullOrBlank()) {
        Text(message, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * The button is disabled while busy, even when enabled is true, so repeated taps during a
 * submission cannot fire onClick again. A small spinner replaces the label for that time.
 */
@Composable
private fun PrimaryButton(text: String, busy: Boolean = false, enabled: Boolean = true, onClick: () -> Unit) {
    Button(onClick = onClick, enabled = enabled && !busy, modifier = Modifier.fillMaxWidth()) {
        if (busy) {
            CircularProgressIndicator(Modifier.size(20.dp), color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
        } else {
            Text(text, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Single-line, full-width field. keyboardType only selects the soft keyboard layout; it does not
 * restrict which characters can be entered.
 */
@Composable
private fun TextInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * The visibility flag is a MutableState owned by the caller, so it survives recomposition at the
 * call site. The trailing icon flips it, and the caller supplies what the icon draws.
 */
@Composable
private fun PasswordInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    visible: MutableState<Boolean>,
    visibilityIcon: @Composable () -> Unit,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (visible.value) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        trailingIcon = { IconButton(onClick = { visible.value = !visible.value }) { visibilityIcon() } },
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * Keeps digits only and then truncates to ACCESS_PIN_LENGTH before passing the value up. For
 * example, typing or pasting "12a345" reports "1234". The text is always masked, whatever the
 * keyboard.
 */
@Composable
private fun PinInput(value: String, onValueChange: (String) -> Unit, label: String, enabled: Boolean = true) {
    OutlinedTextField(
        value = value,
        onValueChange = { typed -> onValueChange(typed.filter(Char::isDigit).take(ACCESS_PIN_LENGTH)) },
        label = { Text(label) },
        singleLine = true,
        enabled = enabled,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        modifier = Modifier.fillMaxWidth(),
    )
}

/** A full-width row that selects one item of a list. */
@Composable
internal fun SelectableRow(text: String, onClick: () -> Unit) {
    // The whole row is the click target, and a divider under each row separates consecutive items.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Text(text, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(vertical = 16.dp, horizontal = 8.dp))
        HorizontalDivider()
    }
}


// ── Steps ────────────────────────────────────────────────

@Composable
private fun WelcomeStep(uiState: DeviceLoginUiState, viewModel: DeviceLoginViewModel) {
    // The product name comes from resources, while the other labels in this file are inline French
    // strings.
    StepColumn(
        title = stringResource(R.string.app_name),
        subtitle = "Bienvenue ! Configurez cet appareil pour vos opérations Mobile Money.",
    ) {
        // Compared with false explicitly, so a null value (reachability not known yet) shows no
        // error.
        if (uiState.isBackendReachable == false) {
            ErrorText("Serveur injoignable. Vérifiez votre connexion Internet.")
        }
        // The resume button appears only when the state carries a step to resume. Sign-up and
        // login are always offered.
        if (uiState.resumableStep != null) {
            PrimaryButton("Reprendre la configuration", onClick = viewModel::onResumeOnboarding)
        }
        PrimaryButton("Créer un compte", onClick = viewModel::onStartSignUp)
        OutlinedButton(onClick = viewModel::onStartLogin, modifier = Modifier.fillMaxWidth()) {
            Text("J'ai déjà un compte")
        }
    }
}

/**
 * A single composable serves both sign-up and login; isLoginMode selects the labels, the error
 * field, the busy flag and the submit method.
 */
@Composable
private fun AuthenticationStep(uiState: DeviceLoginUiState, viewModel: DeviceLoginViewModel) {
    val resetMessage = uiState.passwordResetSuccessMessage
    // Keyed on the reset success message, so when that message appears or changes the email fields
    // are rebuilt. After a password reset they start from passwordResetEmail; otherwise they start
    // from the view model's last used email.
    var emails by remember(resetMessage) {
        mutableStateOf(
            AuthenticationEmailFields.initial(if (resetMessage != null) uiState.passwordResetEmail else viewModel.lastUsedEmail),
        )
    }
    // The password lives only in local state. Switching mode keeps whatever was typed, because
    // nothing resets it on a mode change.
    var password by remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    val isLogin = uiState.isLoginMode
    // The spinner and disabled state follow the submission flag of the active mode only.
    val busy = if (isLogin) uiState.isSubmittingLogin else uiState.isSubmittingAccount

    StepColumn(
        title = if (isLogin) "Connexion" else "Créer un compte",
        subtitle = if (isLogin) "Connectez-vous avec votre compte agent." else "Créez votre compte avec votre e-mail.",
        onBack = viewModel::onBack,
    ) {
        // The chips report the mode change to the view model instead of toggling local state, so
        // isLoginMode in the UI state stays the single source for the mode.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(selected = !isLogin, onClick = { viewModel.onAuthenticationModeChanged(false) }, label = { Text("Nouveau compte") })
            FilterChip(selected = isLogin, onClick = { viewModel.onAuthenticationModeChanged(true) }, label = { Text("Compte existant") })
        }
        // The reset confirmation is shown only in login mode, since that is where the user signs
        // in with the new password.
        if (isLogin) InfoText(resetMessage)
        // The field shows and edits the email belonging to the current mode, so each mode keeps
        // its own typed value.
        TextInput(emails.forMode(isLogin), { emails = emails.updated(isLogin, it) }, "E-mail", KeyboardType.Email)
        PasswordInput(password, { password = it }, "Mot de passe", passwordVisible) {
            PasswordResetVisibilityIcon(passwordVisible)()
        }
        // Each mode shows only its own error field, so an error from the other mode stays hidden.
        ErrorText(if (isLogin) uiState.loginError else uiState.accountError)
        PrimaryButton(
            text = if (isLogin) "Se connecter" else "Créer le compte",
            busy = busy,
            enabled = emails.forMode(isLogin).isNotBlank() && password.isNotEmpty(),
        ) {
            // The password is copied to a CharArray and the field cleared before the call, so the
            // text does not stay in composable state after submit. The array is handed to the view
            // model.
            val chars = password.toCharArray()
            password = ""
            if (isLogin) viewModel.onLoginSubmitted(emails.loginEmail, chars)
            else viewModel.onAccountSubmitted(emails.createAccountEmail, chars)
        }
        // The forgot-password link exists only in login mode.
        if (isLogin) {
            TextButton(onClick = viewModel::onForgotPassword) { Text("Mot de passe oublié ?") }
        }
    }
}

/**
 * The typed code is held in the UI state through onVerificationCodeChanged rather than in local
 * state, unlike the other code fields in this file.
 */
@Composable
private fun EmailVerificationStep(uiState: DeviceLoginUiState, viewModel: DeviceLoginViewModel) {
    StepColumn(
        title = "Vérifiez votre e-mail",
        subtitle = "Saisissez le code envoyé à ${uiState.pendingAccountEmail}.",
        onBack = viewModel::onBack,
    ) {
        TextInput(uiState.pendingCode, viewModel::onVerificationCodeChanged, "Code de vérification", KeyboardType.Number)
        ErrorText(uiState.verifyEmailError)
        PrimaryButton("Vérifier", busy = uiState.isVerifyingEmail, enabled = uiState.pendingCode.isNotBlank(), onClick = viewModel::onVerifyEmailSubmitted)
        // Disabled while a resend is in flight, and the label switches to a sending text. The
        // success and error messages for a resend appear below it.
        TextButton(onClick = viewModel::onResendVerificationCode, enabled = !uiState.isResendingCode) {
            Text(if (uiState.isResendingCode) "Envoi…" else "Renvoyer le code")
        }
        InfoText(uiState.resendSuccessMessage)
        ErrorText(uiState.resendError)
    }
}

/**
 * The name and country are local until submit. Country starts as null and may still be null when
 * submitted, because the button checks only that the name is not blank.
 */
@Composable
private fun OrganizationSetupStep(uiState: DeviceLoginUiState, viewModel: DeviceLoginViewModel) {
    var name by remember { mutableStateOf("") }
    var country by remember { mutableStateOf<Country?>(null) }
    StepColumn(
        title = "Votre organisation",
        subtitle = "Indiquez le nom de votre organisation et son pays d'activité.",
    ) {
        TextInput(name, { name = it }, "Nom de l'organisation")
        Text("Pays", style = MaterialTheme.typography.titleSmall)
        // One radio row per Country entry. Tapping the row or its radio button selects the same
        // entry, so only the remembered country decides which radio shows as selected.
        Country.entries.forEach { entry ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth().clickable { country = entry },
            ) {
                RadioButton(selected = country == entry, onClick = { country = entry })
                Text("${entry.flagEmoji} ${entry.localizedLabel()}")
            }
        }
        ErrorText(uiState.accountError)
        PrimaryButton("Continuer", enabled = name.isNotBlank()) { viewModel.onOrganizationSubmitted(name, country) }
    }
}

/**
 * The agent name is local until submit. Errors and the busy flag come from the shared account
 * fields of the UI state.
 */
@Composable
private fun AgentSetupStep(uiState: DeviceLoginUiState, viewModel: DeviceLoginViewModel) {
    var agentName by remember { mutableStateOf("") }
    StepColumn(
        title = "Votre profil d'agent",
        subtitle = "Ce nom apparaîtra sur vos opérations.",
        onBack = viewModel::onBack,
    ) {
        TextInput(agentName, { agentName = it }, "Nom de l'agent")
        ErrorText(uiState.accountError)
        PrimaryButton("Créer l'organisation", busy = uiState.isSubmittingAccount, enabled = agentName.isNotBlank()) {
            viewModel.onAgentSubmitted(agentName)
        }
    }
}

/**
 * The selected station lives in uiState.stationId. A tap reports the id to the view model, and the
 * radio reflects the id it stores.
 */
@Composable
private fun StationSelectionStep(uiState: DeviceLoginUiState, viewModel: DeviceLoginViewModel) {
    StepColumn(
        title = "Choisissez votre point de service",
        subtitle = "Cet appareil sera enregistré sur le point de service choisi.",
    ) {
        // With no stations the message is shown and the button stays disabled, since stationId can
        // only become non-blank by selecting a listed station.
        if (uiState.availableStations.isEmpty()) {
            Text("Aucun point de service n'est disponible pour votre compte.")
        }
        uiState.availableStations.forEach { station ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth().clickable { viewModel.onStationSelected(station.id) },
            ) {
                RadioButton(selected = uiState.stationId == station.id, onClick = { viewModel.onStationSelected(station.id) })
                Text(station.name)
            }
        }
        ErrorText(uiState.deviceIdentityError)
        // Enabled once a station id is stored. Registration errors appear through
        // deviceIdentityError, which the READY step also reads.
        PrimaryButton(
            "Enregistrer cet appareil",
            busy = uiState.isSubmittingAccount,
            enabled = uiState.stationId.isNotBlank(),
            onClick = viewModel::onStationConfirmed,
        )
    }
}

/**
 * Prefilled once from the selected organization's code, or empty when there is none.
 */
@Composable
private fun OrganizationCodeBackfillStep(uiState: DeviceLoginUiState, viewModel: DeviceLoginViewModel) {
    var code by remember { mutableStateOf(uiState.selectedOrganization?.organizationCode.orEmpty()) }
    StepColumn(
        title = "Code de l'organisation",
        subtitle = "Choisissez un code de 3 ou 4 lettres ou chiffres. Il préfixe les références de vos opérations.",
    ) {
        // Each edit is uppercased and cut to 4 characters, so typing "tgab1" gives "TGAB". The
        // button then needs at least 3 characters.
        TextInput(code, { code = it.uppercase().take(4) }, "Code (ex. TGA)")
        ErrorText(uiState.accountError)
        PrimaryButton("Enregistrer", busy = uiState.isSubmittingAccount, enabled = code.length >= 3) {
            viewModel.onOrganizationCodeSubmitted(code)
        }
    }
}

/**
 * The permission cards, in display order. The title and description are the texts shown on each
 * card.
 */
private enum class GuidedPermission(val title: String, val description: String) {
    SMS("SMS", "Réconciliation automatique des opérations par SMS."),
    PHONE("Téléphone", "Lecture des cartes SIM de l'appareil."),
    ACCESSIBILITY("Accessibilité", "Navigation automatique dans les menus USSD."),
    OVERLAY("Superposition", "Affichage des confirmations par-dessus les menus USSD."),
}

/**
 * Granted is checked first, so a permission that the system now grants shows as granted even if it
 * is still in the denied set from an earlier refusal. Only a permission that is not granted and
 * was refused here shows as denied.
 */
private fun permissionState(context: Context, permission: GuidedPermission, denied: Set<GuidedPermission>): PermissionState {
    val granted = when (permission) {
        GuidedPermission.SMS -> ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
        GuidedPermission.PHONE -> ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
        // The setting is read as a string; null becomes empty, and the service counts as enabled
        // when the string contains this app's package name anywhere.
        GuidedPermission.ACCESSIBILITY -> Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
        ).orEmpty().contains(context.packageName)
        GuidedPermission.OVERLAY -> Settings.canDrawOverlays(context)
    }
    return when {
        granted -> PermissionState.GRANTED
        permission in denied -> PermissionState.DENIED
        else -> PermissionState.PENDING
    }
}

/**
 * Accessibility and overlay can only be granted in system settings, so their state is re-read when
 * the user returns. SMS goes through a runtime prompt whose result is recorded in denied.
 */
@Composable
private fun PermissionsGuideStep(viewModel: DeviceLoginViewModel) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Bumped on every resume, so a grant made in system settings shows when the user comes back.
    var refresh by remember { mutableIntStateOf(0) }
    // Permissions refused in the SMS prompt during this composition. Entries are only ever added
    // to this set.
    var denied by remember { mutableStateOf(emptySet<GuidedPermission>()) }
    // The observer is added when the lifecycle owner is first composed or changes. The block's
    // last expression is the DisposableEffectResult used when the effect is disposed.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) refresh++ }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    // If any requested SMS permission is refused, the SMS card is marked denied. For example, if
    // READ_SMS is granted and RECEIVE_SMS refused, SMS joins the set, but permissionState checks
    // only READ_SMS, so the card still shows as granted.
    val smsLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (result.values.any { !it }) denied = denied + GuidedPermission.SMS
        refresh++
    }
    StepColumn(
        title = "Autorisations",
        subtitle = "L'application a besoin de ces autorisations pour exécuter et vérifier vos opérations.",
    ) {
        // Each card's state is remembered and recomputed only when refresh is bumped or the denied
        // set changes, so the system checks do not run on every recomposition.
        GuidedPermission.entries.forEach { permission ->
            val state = remember(refresh, denied) { permissionState(context, permission, denied) }
            Card(Modifier.fillMaxWidth()) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(permission.title, fontWeight = FontWeight.Bold)
                        Text(permission.description, style = MaterialTheme.typography.bodySmall)
                        // Cards that are already granted show no button. PHONE never gets one
                        // here, because PhonePermissionStep requests READ_PHONE_STATE separately.
                        if (state != PermissionState.GRANTED && permission != GuidedPermission.PHONE) {
                            TextButton(onClick = {
                                when (permission) {
                                    // SMS uses the runtime prompt for both SMS permissions.
                                    // Accessibility opens the general accessibility settings.
                                    // Overlay opens the overlay page for this package.
                                    GuidedPermission.SMS -> smsLauncher.launch(arrayOf(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS))
                                    GuidedPermission.ACCESSIBILITY -> context.openSettings(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
                                    GuidedPermission.OVERLAY -> context.openSettings(
                                        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}")),
                                    )
                                    GuidedPermission.PHONE -> Unit
                                }
                            }) { Text(stringResource(R.string.sim_authorize)) }
                        }
                    }
                    // The badge text follows the three-way state from permissionState.
                    PermissionBadgeText(
                        when (state) {
                            PermissionState.GRANTED -> "Accordée"
                            PermissionState.PENDING -> "À faire"
                            PermissionState.DENIED -> "Refusée"
                        },
                    )()
                }
            }
        }
        // Continue is always enabled, so the user can move on with permissions still pending or
        // refused.
        PrimaryButton("Continuer", onClick = viewModel::onPermissionsGuideContinue)
    }
}

/**
 * FLAG_ACTIVITY_NEW_TASK lets the intent start from any Context, including one that is not an
 * activity. Any exception from startActivity, such as no activity handling the intent, is caught
 * and ignored, so the tap then has no effect.
 */
private fun Context.openSettings(intent: Intent) {
    try {
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (_: Exception) {
    }
}

/**
 * Granted is re-read from the system on each recomposition. If already granted, Continue reports
 * true straight away without showing a prompt.
 */
@Composable
private fun PhonePermissionStep(viewModel: DeviceLoginViewModel) {
    val context = LocalContext.current
    // The prompt result, granted or not, goes to the same view model method that the
    // already-granted path calls with true.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        viewModel.onPhonePermissionResult(granted)
    }
    val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
    StepColumn(
        title = "Accès au téléphone",
        subtitle = stringResource(R.string.sim_permission_required),
        onBack = viewModel::onBack,
    ) {
        if (granted) {
            PrimaryButton("Continuer") { viewModel.onPhonePermissionResult(true) }
        } else {
            PrimaryButton(stringResource(R.string.sim_authorize)) { launcher.launch(Manifest.permission.READ_PHONE_STATE) }
        }
    }
}

/**
 * Runs detection only on the first entry into this step when no result exists yet, so returning to
 * the step keeps an earlier result. The detect button re-runs detection at any time.
 */
@Composable
private fun SimDetectionStep(
    uiState: DeviceLoginUiState,
    viewModel: DeviceLoginViewModel,
    countryProfileRepository: CountryProfileRepository,
) {
    LaunchedEffect(Unit) { if (uiState.simResult == null) viewModel.onDetectSims() }
    // Without a selected organization there is nothing to check against, so every card shows the
    // needs-confirmation status.
    val organization = uiState.selectedOrganization
    StepColumn(title = stringResource(R.string.sim_title), subtitle = "Détection des cartes SIM de l'appareil.") {
        // A null result means detection is still running. The other three cases are the permission
        // denied, no SIM and available outcomes.
        when (val result = uiState.simResult) {
            null -> CircularProgressIndicator()
            SimSelectionResult.PermissionDenied -> Text(stringResource(R.string.sim_permission_required))
            SimSelectionResult.NoSimDetected -> Text(stringResource(R.string.sim_none_detected))
            is SimSelectionResult.Available -> result.simCards.forEach { card ->
                val status = if (organization == null) {
                    stringResource(R.string.sim_status_needs_confirmation)
                } else {
                    // Compatibility is remembered per card and organization pair, so the
                    // repository is asked again only when either one changes.
                    val compatibility = remember(card, organization) { countryProfileRepository.resolveCompatibility(card, organization) }
                    when {
                        // A ready result wins. Then two specific reasons map to their own labels,
                        // and any other reason falls back to needs-confirmation.
                        compatibility.ready -> "Compatible"
                        compatibility.reason == CompatibilityReason.COUNTRY_NOT_ALLOWED -> "Pays non couvert"
                        compatibility.reason == CompatibilityReason.NO_COUNTRY_CONFIGURED -> stringResource(R.string.sim_network_not_configured)
                        else -> stringResource(R.string.sim_status_needs_confirmation)
                    }
                }
                Card(Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            // Slot ordinals count from 0, so the first slot is labelled "SIM 1". A
                            // blank carrier name shows the unknown-carrier text.
                            Text("SIM ${card.slot.ordinal + 1}", fontWeight = FontWeight.Bold)
                            Text(card.carrierName.ifBlank { stringResource(R.string.sim_carrier_unknown) })
                        }
                        SimStatusBadgeText(status)()
                    }
                }
            }
        }
        OutlinedButton(onClick = viewModel::onDetectSims, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.sim_detect)) }
        // Enabled as soon as any result exists, including permission denied or no SIM detected.
        PrimaryButton("Continuer", enabled = uiState.simResult != null, onClick = viewModel::onSimDetectionContinue)
    }
}

/**
 * Passes the screen's FragmentActivity, or null when the context has none, to the view model
 * together with the confirmed PIN.
 */
@Composable
private fun SecuritySetupStep(uiState: DeviceLoginUiState, viewModel: DeviceLoginViewModel) {
    val context = LocalContext.current
    // The user's name is appended after a comma only when pendingUserName is not blank; otherwise
    // nothing is added.
    StepColumn(
        title = "Code d'accès",
        subtitle = "Choisissez un code d'accès de $ACCESS_PIN_LENGTH chiffres pour ouvrir l'application${uiState.pendingUserName.takeIf { it.isNotBlank() }?.let { ", $it" } ?: ""}.",
    ) {
        NewAccessPinFields(uiState.accessPinError, uiState.isSubmittingAccessPin) { pin ->
            viewModel.onAccessPinCreated(context.fragmentActivityOrNull(), pin)
        }
    }
}

/** The new access PIN typed twice; [onSubmit] gets it once both entries match. */
@Composable
private fun NewAccessPinFields(error: String?, busy: Boolean, onSubmit: (CharArray) -> Unit) {
    // Both entries and the mismatch flag are local to this composable and start empty each time it
    // enters composition.
    var pin by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var mismatch by remember { mutableStateOf(false) }
    // Editing either field clears the mismatch flag, so the mismatch message disappears as soon as
    // the user corrects an entry.
    PinInput(pin, { pin = it; mismatch = false }, "Nouveau code")
    PinInput(confirm, { confirm = it; mismatch = false }, "Confirmer le code")
    // The local mismatch message takes precedence over the error passed in by the caller.
    ErrorText(if (mismatch) "Les codes ne correspondent pas." else error)
    // Enabled only when both fields hold exactly ACCESS_PIN_LENGTH digits.
    PrimaryButton(
        "Enregistrer le code",
        busy = busy,
        enabled = pin.length == ACCESS_PIN_LENGTH && confirm.length == ACCESS_PIN_LENGTH,
    ) {
        // Entries are compared only on tap. For example, "1234" and "1243" set mismatch and submit
        // nothing.
        if (pin != confirm) {
            mismatch = true
        } else {
            // On a match the PIN goes out as a CharArray and both fields are cleared.
            onSubmit(pin.toCharArray())
            pin = ""
            confirm = ""
        }
    }
}

/**
 * Each pair is a page's title and text. The list size sets the page counter and the index of the
 * last page.
 */
private val TOUR_PAGES = listOf(
    "Tableau de bord" to "Consultez le solde de chaque portefeuille et lancez une opération en un geste.",
    "Opérations USSD" to "L'application compose les menus USSD de l'opérateur pour vous et vérifie le résultat par SMS.",
    "Historique" to "Retrouvez chaque opération, sa référence et exportez vos rapports.",
    "Sécurité" to "Votre code d'accès protège l'application ; vos PIN Mobile Money restent chiffrés sur l'appareil.",
)

/**
 * The tour page index is local, starts at 0 and is not stored in the UI state.
 */
@Composable
private fun ProductTourStep(viewModel: DeviceLoginViewModel) {
    val currentPage = remember { mutableIntStateOf(0) }
    val page = currentPage.intValue
    // Created once with the page state object itself rather than its current value.
    val backLabel = remember { ProductTourBackLabel(currentPage) }
    StepColumn(title = TOUR_PAGES[page].first, subtitle = TOUR_PAGES[page].second) {
        Text("${page + 1} / ${TOUR_PAGES.size}", style = MaterialTheme.typography.labelMedium)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Off the first page this steps back one page; on page 0 it leaves the tour through
            // viewModel.onBack.
            TextButton(onClick = { if (page > 0) currentPage.intValue = page - 1 else viewModel.onBack() }) {
                with(backLabel) { invoke() }
            }
            // With four pages the indices run from 0 to 3. On pages 0 to 2 this advances; on page
            // 3 it finishes the tour and the label reads "Terminer".
            Button(onClick = {
                if (page < TOUR_PAGES.lastIndex) currentPage.intValue = page + 1 else viewModel.onProductTourFinished()
            }) {
                Text(if (page < TOUR_PAGES.lastIndex) "Suivant" else "Terminer")
            }
        }
        // Skip finishes the tour from any page.
        TextButton(onClick = viewModel::onProductTourFinished) { Text("Passer") }
    }
}

/**
 * The name is appended only when pendingUserName is not blank.
 */
@Composable
private fun ReadyStep(uiState: DeviceLoginUiState, viewModel: DeviceLoginViewModel) {
    StepColumn(
        title = "Tout est prêt !",
        subtitle = "Votre appareil est configuré${uiState.pendingUserName.takeIf { it.isNotBlank() }?.let { " pour $it" } ?: ""}.",
    ) {
        // A device identity error adds the replace-device option above the buttons. Going to the
        // dashboard stays available either way.
        if (uiState.deviceIdentityError != null) {
            ErrorText(uiState.deviceIdentityError)
            OutlinedButton(onClick = viewModel::onReplaceDevice, modifier = Modifier.fillMaxWidth()) {
                Text("Remplacer l'ancien appareil")
            }
        }
        PrimaryButton("Accéder au tableau de bord", onClick = viewModel::onReadyConfirmed)
        TextButton(onClick = viewModel::onOpenSettings) { Text("Ouvrir les paramètres") }
    }
}

/**
 * A plain Column is used here because StepColumn scrolls vertically, and a LazyColumn inside a
 * vertical scroll container gets unbounded height and throws when measured.
 */
@Composable
private fun OrganizationStep(uiState: DeviceLoginUiState, viewModel: DeviceLoginViewModel) {
    val organizations = uiState.organizations
    Column(Modifier.fillMaxSize().padding(24.dp)) {
        TextButton(onClick = viewModel::onBack) { Text(stringResource(R.string.common_back)) }
        Text("Choisissez l'organisation", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        if (organizations.isEmpty()) Text("Aucune organisation sur cet appareil.")
        // The item content is rebuilt only when the organizations list changes. Each item receives
        // its index and runs with the LazyItemScope receiver.
        val itemContent = remember(organizations) { OrganizationItemContent(organizations, viewModel::onOrganizationSelected) }
        LazyColumn(Modifier.fillMaxWidth()) {
            items(count = organizations.size, contentType = { index -> NullItemKey(organizations[index]) }) { index ->
                itemContent(this, index)
            }
        }
    }
}

/**
 * Same layout as OrganizationStep. The header shows the selected organization's name, or a generic
 * prompt when none is selected.
 */
@Composable
private fun UserStep(uiState: DeviceLoginUiState, viewModel: DeviceLoginViewModel) {
    val users = uiState.users
    Column(Modifier.fillMaxSize().padding(24.dp)) {
        TextButton(onClick = viewModel::onBack) { Text(stringResource(R.string.common_back)) }
        Text(
            uiState.selectedOrganization?.name ?: "Choisissez l'agent",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
        )
        if (users.isEmpty()) Text("Aucun agent pour cette organisation.")
        // The item content is rebuilt only when the users list changes. Selecting an item calls
        // viewModel.onUserSelected.
        val itemContent = remember(users) { UserItemContent(users, viewModel::onUserSelected) }
        LazyColumn(Modifier.fillMaxWidth()) {
            // Items are keyed by user id, so if the list changes each row's item state follows its
            // user rather than its position.
            items(
                count = users.size,
                key = UserItemKey({ user -> user.id }, users),
                contentType = UserItemContentType(NullItemKey, users),
            ) { index -> itemContent(this, index) }
        }
    }
}

/**
 * The PIN is local. It goes out as a CharArray on tap and is cleared when an error arrives rather
 * than on submit.
 */
@Composable
private fun AccessPinUnlockStep(uiState: DeviceLoginUiState, viewModel: DeviceLoginViewModel) {
    var pin by remember { mutableStateOf("") }
    // Keyed on the error text, so the field is cleared each time a different non-null error
    // appears. The same message arriving twice in a row does not clear it again.
    LaunchedEffect(uiState.accessPinError) { if (uiState.accessPinError != null) pin = "" }
    StepColumn(
        title = "Bonjour${uiState.pendingUserName.takeIf { it.isNotBlank() }?.let { ", $it" } ?: ""}",
        subtitle = "Saisissez votre code d'accès.",
    ) {
        // While the security lock is on, both the field and the button are disabled, whatever the
        // PIN length.
        PinInput(pin, { pin = it }, "Code d'accès", enabled = !uiState.accessPinSecurityLocked)
        ErrorText(uiState.accessPinError)
        PrimaryButton(
            "Déverrouiller",
            busy = uiState.isSubmittingAccessPin,
            enabled = pin.length == ACCESS_PIN_LENGTH && !uiState.accessPinSecurityLocked,
        ) {
            viewModel.onAccessPinSubmitted(pin.toCharArray())
        }
        // Both links stay active even while locked, so recovery or switching agent remains
        // possible.
        TextButton(onClick = viewModel::onForgotAccessPin) { Text("Code d'accès oublié ?") }
        TextButton(onClick = viewModel::onSwitchAgent) { Text("Changer d'agent") }
    }
}

/**
 * The email is prefilled from recoveryEmail only when the step enters composition. Later changes
 * to that state field do not overwrite what the user typed.
 */
@Composable
private fun RecoveryIdentityStep(uiState: DeviceLoginUiState, viewModel: DeviceLoginViewModel) {
    var email by remember { mutableStateOf(uiState.recoveryEmail) }
    var password by remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    StepColumn(
        title = "Récupération du compte",
        subtitle = "Confirmez votre identité pour recevoir un code de récupération.",
        onBack = viewModel::onBack,
    ) {
        TextInput(email, { email = it }, "E-mail", KeyboardType.Email)
        PasswordInput(password, { password = it }, "Mot de passe", passwordVisible) {
            RecoveryPasswordVisibilityIcon(passwordVisible)()
        }
        ErrorText(uiState.recoveryError)
        PrimaryButton("Recevoir le code", busy = uiState.isSubmittingRecovery, enabled = email.isNotBlank() && password.isNotEmpty()) {
            // Same pattern as login: copy to a CharArray, clear the field, then hand the array to
            // the view model.
            val chars = password.toCharArray()
            password = ""
            viewModel.onRecoveryIdentitySubmitted(email, chars)
        }
    }
}

/**
 * The code is local and accepts any text. The number keyboard only changes the layout.
 */
@Composable
private fun RecoveryOtpStep(uiState: DeviceLoginUiState, viewModel: DeviceLoginViewModel) {
    var code by remember { mutableStateOf("") }
    StepColumn(
        title = "Code de récupération",
        subtitle = "Saisissez le code envoyé à ${uiState.recoveryEmail}.",
        onBack = viewModel::onBack,
    ) {
        TextInput(code, { code = it }, "Code", KeyboardType.Number)
        ErrorText(uiState.recoveryError)
        PrimaryButton("Vérifier", busy = uiState.isSubmittingRecovery, enabled = code.isNotBlank()) {
            viewModel.onRecoveryCodeSubmitted(code)
        }
        // Disabled while a recovery code resend is in flight, with a sending label for that time.
        TextButton(onClick = viewModel::onResendRecoveryCode, enabled = !uiState.isResendingRecoveryCode) {
            Text(if (uiState.isResendingRecoveryCode) "Envoi…" else "Renvoyer le code")
        }
    }
}

/**
 * Uses the shared two-entry PIN fields with the recovery error and busy flag, and passes the
 * screen's FragmentActivity or null.
 */
@Composable
private fun RecoveryNewPinStep(uiState: DeviceLoginUiState, viewModel: DeviceLoginViewModel) {
    val context = LocalContext.current
    StepColumn(title = "Nouveau code d'accès", subtitle = "Choisissez un nouveau code d'accès de $ACCESS_PIN_LENGTH chiffres.") {
        NewAccessPinFields(uiState.recoveryError, uiState.isSubmittingRecovery) { pin ->
            viewModel.onRecoveryPinSubmitted(context.fragmentActivityOrNull(), pin)
        }
    }
}

/**
 * The email is prefilled once from passwordResetEmail, which AuthenticationStep also reads to
 * prefill the login email after a reset.
 */
@Composable
private fun PasswordResetRequestStep(uiState: DeviceLoginUiState, viewModel: DeviceLoginViewModel) {
    var email by remember { mutableStateOf(uiState.passwordResetEmail) }
    StepColumn(
        title = "Mot de passe oublié",
        subtitle = "Recevez un code de réinitialisation par e-mail.",
        onBack = viewModel::onBack,
    ) {
        TextInput(email, { email = it }, "E-mail", KeyboardType.Email)
        ErrorText(uiState.passwordResetRequestError)
        PrimaryButton("Envoyer le code", busy = uiState.isSubmittingPasswordResetRequest, enabled = email.isNotBlank()) {
            viewModel.onPasswordResetRequested(email)
        }
    }
}

/**
 * The code and new password are both local, and the button needs both to be filled.
 */
@Composable
private fun PasswordResetConfirmStep(uiState: DeviceLoginUiState, viewModel: DeviceLoginViewModel) {
    var code by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    StepColumn(
        title = "Nouveau mot de passe",
        subtitle = "Saisissez le code envoyé à ${uiState.passwordResetEmail} et votre nouveau mot de passe.",
        onBack = viewModel::onBack,
    ) {
        TextInput(code, { code = it }, "Code", KeyboardType.Number)
        PasswordInput(password, { password = it }, "Nouveau mot de passe", passwordVisible) {
            PasswordResetVisibilityIcon(passwordVisible)()
        }
        ErrorText(uiState.passwordResetConfirmError)
        PrimaryButton(
            "Réinitialiser",
            busy = uiState.isSubmittingPasswordResetConfirm,
            enabled = code.isNotBlank() && password.isNotEmpty(),
        ) {
            // The new password is copied to a CharArray and the field cleared before the confirm
            // call.
            val chars = password.toCharArray()
            password = ""
            viewModel.onPasswordResetConfirmed(code, chars)
        }
    }
}
