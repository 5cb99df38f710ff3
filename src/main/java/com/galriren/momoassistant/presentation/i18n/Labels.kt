/*
 * Turns domain and screen enums into user-visible text from Android string resources. Each
 * function is an exhaustive when expression that maps every constant to one resource, or, for
 * SimFilter, partly to fixed literals. All are @Composable because stringResource reads the
 * composition's current configuration, so they can run only inside composable code and follow its
 * locale. ContactType has five functions, for its type name, picker title and empty-state texts,
 * and FailureReasonCode has three, for title, description and suggested action. Callers pick the
 * function that matches where the text is shown.
 */
package com.galriren.momoassistant.presentation.i18n

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.galriren.momoassistant.R
import com.galriren.momoassistant.domain.model.AirtimePackageType
import com.galriren.momoassistant.domain.model.ContactType
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.FailureReasonCode
import com.galriren.momoassistant.domain.model.Operator
import com.galriren.momoassistant.domain.model.RuntimeStatus
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.WalletCategory
import com.galriren.momoassistant.domain.model.security.BiometricAvailability
import com.galriren.momoassistant.domain.model.security.PinVaultStatus
import com.galriren.momoassistant.presentation.contacts.ContactFilter
import com.galriren.momoassistant.presentation.contacts.ContactSort
import com.galriren.momoassistant.presentation.history.HistoryFilter
import com.galriren.momoassistant.presentation.history.SimFilter

// ── Domain enum → localized label ────────────────────────────────────────────

@Composable
fun TransactionType.localizedLabel(): String = when (this) {
    // Because the when is the function's expression body, Kotlin needs it to cover every
    // TransactionType constant. A new constant breaks compilation here until a branch and a string
    // are added, and the same holds for every function below.
    TransactionType.CASH_IN -> stringResource(R.string.type_cash_in)
    TransactionType.CASH_OUT -> stringResource(R.string.type_cash_out)
    TransactionType.MONEY_TRANSFER -> stringResource(R.string.type_money_transfer)
    TransactionType.AIRTIME_TRANSFER -> stringResource(R.string.type_airtime_transfer)
    TransactionType.AGENT_PAYMENT -> stringResource(R.string.type_agent_payment)
    TransactionType.MERCHANT_PAYMENT -> stringResource(R.string.type_merchant_payment)
    TransactionType.BALANCE_CHECK -> stringResource(R.string.type_balance_check)
    TransactionType.COMMISSION_CHECK -> stringResource(R.string.type_commission_check)
    TransactionType.INCOMING_TRANSFER -> stringResource(R.string.type_incoming_transfer)
    TransactionType.EXTERNAL_TRANSACTION -> stringResource(R.string.type_external_transaction)
}

@Composable
fun TransactionStatus.localizedLabel(): String = when (this) {
    // Status labels are separate strings from type labels, so the same word can be translated
    // differently in each role.
    TransactionStatus.PENDING -> stringResource(R.string.status_pending)
    TransactionStatus.SUCCESS -> stringResource(R.string.status_success)
    TransactionStatus.FAILED -> stringResource(R.string.status_failed)
    TransactionStatus.CANCELLED -> stringResource(R.string.status_cancelled)
}

@Composable
fun HistoryFilter.localizedLabel(): String = when (this) {
    // ALL is a real filter value with its own string, not an absence of filter, so it needs a
    // label like the others.
    HistoryFilter.ALL -> stringResource(R.string.hist_filter_all)
    HistoryFilter.CASH_IN -> stringResource(R.string.hist_filter_cash_in)
    HistoryFilter.CASH_OUT -> stringResource(R.string.hist_filter_cash_out)
}

@Composable
fun SimFilter.localizedLabel(): String = when (this) {
    // ALL is the only SimFilter label read from resources, so it is the only one that changes with
    // locale.
    SimFilter.ALL -> stringResource(R.string.hist_filter_sim_all)
    // The SIM slots show fixed literals from code, so they look the same in every language.
    // UNKNOWN shows a question mark.
    SimFilter.SIM_1 -> "1"
    SimFilter.SIM_2 -> "2"
    SimFilter.UNKNOWN -> "?"
}

@Composable
fun Country.localizedLabel(): String = when (this) {
    // Country names come from resources so each locale can spell them its own way, for example
    // COTE_DIVOIRE through country_cote_divoire.
    Country.GHANA -> stringResource(R.string.country_ghana)
    Country.BENIN -> stringResource(R.string.country_benin)
    Country.TOGO -> stringResource(R.string.country_togo)
    Country.COTE_DIVOIRE -> stringResource(R.string.country_cote_divoire)
    Country.BURKINA_FASO -> stringResource(R.string.country_burkina_faso)
}

@Composable
fun WalletCategory.localizedLabel(): String = when (this) {
    // Only two wallet categories exist, so this when has two branches.
    WalletCategory.AGENT -> stringResource(R.string.wallet_category_agent)
    WalletCategory.MERCHANT -> stringResource(R.string.wallet_category_merchant)
}

@Composable
fun PinVaultStatus.localizedLabel(): String = when (this) {
    // This status is two-valued, configured or not, and each value gets a full phrase rather than
    // a yes/no flag.
    PinVaultStatus.CONFIGURED -> stringResource(R.string.pin_status_configured)
    PinVaultStatus.NOT_CONFIGURED -> stringResource(R.string.pin_status_not_configured)
}

@Composable
fun BiometricAvailability.localizedLabel(): String = when (this) {
    // Each of the six availability states has its own text. DEVICE_CREDENTIAL_ONLY is kept apart
    // from AVAILABLE, so the screen can tell the user which kind of unlock is possible.
    BiometricAvailability.AVAILABLE -> stringResource(R.string.biometric_available)
    BiometricAvailability.NO_HARDWARE -> stringResource(R.string.biometric_no_hardware)
    BiometricAvailability.HARDWARE_UNAVAILABLE -> stringResource(R.string.biometric_hardware_unavailable)
    BiometricAvailability.NONE_ENROLLED -> stringResource(R.string.biometric_none_enrolled)
    BiometricAvailability.DEVICE_CREDENTIAL_ONLY -> stringResource(R.string.biometric_device_credential_only)
    BiometricAvailability.UNSUPPORTED -> stringResource(R.string.biometric_unsupported)
}

@Composable
fun ContactType.localizedLabel(): String = when (this) {
    // This is the plain type name. The four ContactType functions that follow use other resource
    // families for the same three constants.
    ContactType.CLIENT -> stringResource(R.string.contact_type_client)
    ContactType.AGENT -> stringResource(R.string.contact_type_agent)
    ContactType.MERCHANT -> stringResource(R.string.contact_type_merchant)
}

@Composable
fun ContactType.contactPickerTitle(): String = when (this) {
    // Picker headers are worded per type, separately from the type name, so a translation can
    // phrase a whole title rather than insert a noun.
    ContactType.CLIENT -> stringResource(R.string.contact_picker_title_client)
    ContactType.AGENT -> stringResource(R.string.contact_picker_title_agent)
    ContactType.MERCHANT -> stringResource(R.string.contact_picker_title_merchant)
}

@Composable
fun ContactType.emptyStateTitle(): String = when (this) {
    // emptyStateTitle, emptyStateSubtitle and emptyStateAddLabel form one set for a contact list
    // with no entries of a type. Adding a ContactType means adding a string to all three families.
    ContactType.CLIENT -> stringResource(R.string.contacts_empty_title_client)
    ContactType.AGENT -> stringResource(R.string.contacts_empty_title_agent)
    ContactType.MERCHANT -> stringResource(R.string.contacts_empty_title_merchant)
}

@Composable
fun ContactType.emptyStateSubtitle(): String = when (this) {
    ContactType.CLIENT -> stringResource(R.string.contacts_empty_subtitle_client)
    ContactType.AGENT -> stringResource(R.string.contacts_empty_subtitle_agent)
    ContactType.MERCHANT -> stringResource(R.string.contacts_empty_subtitle_merchant)
}

@Composable
fun ContactType.emptyStateAddLabel(): String = when (this) {
    // This is the add-button text shown in the empty state, chosen by the type whose list is
    // empty.
    ContactType.CLIENT -> stringResource(R.string.contacts_add_client)
    ContactType.AGENT -> stringResource(R.string.contacts_add_agent)
    ContactType.MERCHANT -> stringResource(R.string.contacts_add_merchant)
}

@Composable
fun Operator.localizedLabel(): String = when (this) {
    // Operator names still go through resources, so a locale can change how a brand is written.
    Operator.MTN -> stringResource(R.string.operator_mtn)
    Operator.MOOV -> stringResource(R.string.operator_moov)
    Operator.TELECEL -> stringResource(R.string.operator_telecel)
    Operator.CELTIS -> stringResource(R.string.operator_celtis)
    Operator.ORANGE -> stringResource(R.string.operator_orange)
}

@Composable
fun RuntimeStatus.localizedLabel(): String = when (this) {
    // Each runtime state has its own string, so the status line can tell apart, for example,
    // REGISTERED and ONLINE.
    RuntimeStatus.UNREGISTERED -> stringResource(R.string.runtime_status_unregistered)
    RuntimeStatus.PROVISIONING_REQUIRED -> stringResource(R.string.runtime_status_provisioning_required)
    RuntimeStatus.REGISTERED -> stringResource(R.string.runtime_status_registered)
    RuntimeStatus.ONLINE -> stringResource(R.string.runtime_status_online)
    RuntimeStatus.OFFLINE -> stringResource(R.string.runtime_status_offline)
    RuntimeStatus.BUSY -> stringResource(R.string.runtime_status_busy)
}

@Composable
fun ContactFilter.localizedLabel(): String = when (this) {
    // ContactFilter puts favorites, contact types and operators in one enum. Its labels use their
    // own contact_filter_* strings rather than calling ContactType or Operator localizedLabel, so
    // filter chips can be worded apart from the type and operator names.
    ContactFilter.ALL -> stringResource(R.string.contact_filter_all)
    ContactFilter.FAVORITES -> stringResource(R.string.contact_filter_favorites)
    ContactFilter.CLIENT -> stringResource(R.string.contact_filter_client)
    ContactFilter.AGENT -> stringResource(R.string.contact_filter_agent)
    ContactFilter.MERCHANT -> stringResource(R.string.contact_filter_merchant)
    ContactFilter.MTN -> stringResource(R.string.contact_filter_mtn)
    ContactFilter.MOOV -> stringResource(R.string.contact_filter_moov)
    ContactFilter.TELECEL -> stringResource(R.string.contact_filter_telecel)
    ContactFilter.CELTIS -> stringResource(R.string.contact_filter_celtis)
}

@Composable
fun ContactSort.localizedLabel(): String = when (this) {
    // The three sort orders map one-to-one to strings, and their order here matches the enum's
    // order in this file.
    ContactSort.MOST_USED -> stringResource(R.string.contact_sort_most_used)
    ContactSort.RECENT -> stringResource(R.string.contact_sort_recent)
    ContactSort.ALPHABETICAL -> stringResource(R.string.contact_sort_alphabetical)
}

@Composable
fun AirtimePackageType.localizedLabel(): String = when (this) {
    // Package labels describe what the airtime purchase contains, one string per combination of
    // voice, data and credit.
    AirtimePackageType.VOICE_ONLY -> stringResource(R.string.package_voice_only)
    AirtimePackageType.VOICE_AND_DATA -> stringResource(R.string.package_voice_and_data)
    AirtimePackageType.CREDIT_ONLY -> stringResource(R.string.package_credit_only)
    AirtimePackageType.DATA_ONLY -> stringResource(R.string.package_data_only)
}

// ── Failure reason ───────────────────────────────────────────────────────────

@Composable
fun FailureReasonCode.title(): String = when (this) {
    // A failure's title, description and action come from three parallel families, *_title,
    // *_description and *_action. When a code is added, each of the three functions needs its own
    // branch.
    FailureReasonCode.INSUFFICIENT_BALANCE -> stringResource(R.string.failure_insufficient_balance_title)
    FailureReasonCode.INVALID_PIN -> stringResource(R.string.failure_invalid_pin_title)
    FailureReasonCode.INVALID_NUMBER -> stringResource(R.string.failure_invalid_number_title)
    FailureReasonCode.NOT_ALLOWED -> stringResource(R.string.failure_not_allowed_title)
    // UNKNOWN still gets a specific title and description, so an unrecognised failure always shows
    // text.
    FailureReasonCode.UNKNOWN -> stringResource(R.string.failure_unknown_title)
}

@Composable
fun FailureReasonCode.description(): String = when (this) {
    // Descriptions follow the same code-to-resource mapping as the titles, with one string per
    // code.
    FailureReasonCode.INSUFFICIENT_BALANCE -> stringResource(R.string.failure_insufficient_balance_description)
    FailureReasonCode.INVALID_PIN -> stringResource(R.string.failure_invalid_pin_description)
    FailureReasonCode.INVALID_NUMBER -> stringResource(R.string.failure_invalid_number_description)
    FailureReasonCode.NOT_ALLOWED -> stringResource(R.string.failure_not_allowed_description)
    FailureReasonCode.UNKNOWN -> stringResource(R.string.failure_unknown_description)
}

@Composable
fun FailureReasonCode.userAction(): String = when (this) {
    // INSUFFICIENT_BALANCE, INVALID_PIN and INVALID_NUMBER each suggest their own action to the
    // user.
    FailureReasonCode.INSUFFICIENT_BALANCE -> stringResource(R.string.failure_insufficient_balance_action)
    FailureReasonCode.INVALID_PIN -> stringResource(R.string.failure_invalid_pin_action)
    FailureReasonCode.INVALID_NUMBER -> stringResource(R.string.failure_invalid_number_action)
    // NOT_ALLOWED and UNKNOWN share one branch and resolve to failure_view_original_message, so
    // both point the user to the original message rather than a code-specific step.
    FailureReasonCode.NOT_ALLOWED, FailureReasonCode.UNKNOWN ->
        stringResource(R.string.failure_view_original_message)
}
