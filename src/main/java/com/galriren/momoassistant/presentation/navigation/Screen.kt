package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Stable
import com.galriren.momoassistant.domain.model.ContactType
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Operator
import com.galriren.momoassistant.domain.model.TransactionType

/**
 * Sealed class defining all navigation destinations.
 * Using sealed class provides type-safe navigation.
 */
sealed class Screen(val route: String) {
    
    /**
     * Splash screen (app entry point).
     */
    @Stable
    data object Splash : Screen("splash")

    /**
     * Dashboard/Home screen.
     */
    @Stable
    data object Dashboard : Screen("dashboard")

    /**
     * Transaction form screen. Missing repeat id and seed amount are encoded as -1.
     */
    @Stable
    data object TransactionForm : Screen("transaction_form/{transactionType}?repeatFromId={repeatFromId}&seedAmount={seedAmount}") {
        /**
         * These keys must match the placeholders in the route string exactly, or the argument
         * lookups will not find them.
         */
        const val ARG_TRANSACTION_TYPE = "transactionType"
        const val ARG_REPEAT_FROM_ID = "repeatFromId"
        const val ARG_SEED_AMOUNT = "seedAmount"

        fun createRoute(
            transactionType: TransactionType,
            repeatFromTransactionId: Long? = null,
            seedAmount: Double? = null
        ): String = buildString {
            // The type is sent as its enum name, so the reading side must rebuild it with
            // TransactionType.valueOf.
            append("transaction_form/${transactionType.name}?")
            // The query arguments are always written, so a missing repeat id becomes -1 and a
            // missing seed amount becomes -1.0. Readers must treat those values as absent. For
            // example, createRoute(type) with no other arguments gives
            // "transaction_form/<TYPE>?repeatFromId=-1&seedAmount=-1.0".
            append("$ARG_REPEAT_FROM_ID=${repeatFromTransactionId ?: -1L}&")
            append("$ARG_SEED_AMOUNT=${seedAmount ?: -1.0}")
        }
    }

    /**
     * Transaction history screen.
     */
    @Stable
    data object History : Screen("history")

    /**
     * Agent tools screen.
     */
    @Stable
    data object AgentTools : Screen("agent_tools")

    /**
     * Agent audit screen.
     */
    @Stable
    data object AgentAudit : Screen("agent_audit")

    /**
     * Backup & Restore screen.
     */
    @Stable
    data object BackupRestore : Screen("backup_restore")

    // ==================== Contacts Ledger ====================

    /**
     * Contacts screen.
     */
    @Stable
    data object Contacts : Screen("contacts")

    // ==================== Contact Picker (for transaction form) ====================

    /**
     * Contact picker navigation. Absent filters are encoded as [NONE] in the route.
     *
     * @param country Optional country filter
     * @param operator Optional operator filter
     * @param allowedTypes Optional set of contact types to include; null means all types
     */
    @Stable
    data object ContactPicker : Screen("contact_picker/{country}/{operator}/{types}") {
        /**
         * The route uses three required path segments, so an absent filter is written as this
         * literal instead of being left out.
         */
        private const val NONE = "_none_"

        fun createRoute(
            country: Country?,
            operator: Operator?,
            allowedTypes: Set<ContactType>? = null
        ): String {
            val countryArg = country?.name ?: NONE
            val operatorArg = operator?.name ?: NONE
            // An empty set is written as NONE, like a null set, so an empty set comes back as all
            // types. setOf(A, B) is encoded as "A,B".
            val typesArg = allowedTypes?.takeIf { it.isNotEmpty() }?.joinToString(",") { it.name } ?: NONE
            return "contact_picker/$countryArg/$operatorArg/$typesArg"
        }

        fun parseCountry(value: String?): Country? {
            // A value that names no Country gives null, which means no country filter, instead of
            // throwing.
            return if (value == null || value == NONE) null else runCatching { Country.valueOf(value) }.getOrNull()
        }

        fun parseOperator(value: String?): Operator? {
            // A value that names no Operator gives null, which means no operator filter, instead
            // of throwing.
            return if (value == null || value == NONE) null else runCatching { Operator.valueOf(value) }.getOrNull()
        }

        /** Parse allowed types from nav arg; returns null when all types should be included */
        fun parseAllowedTypes(value: String?): Set<ContactType>? {
            if (value == null || value == NONE) return null
            // Unknown or blank names are dropped one at a time, so one bad entry does not discard
            // the valid ones.
            val parsed = value.split(",")
                .mapNotNull { runCatching { ContactType.valueOf(it) }.getOrNull() }
                .toSet()
            // If no entry names a known ContactType, the result is null (all types), not an empty
            // filter that would match nothing.
            return parsed.ifEmpty { null }
        }
    }

    /**
     * Settings screen hub for app preferences and configuration.
     */
    @Stable
    data object Settings : Screen("settings")

    /** Settings sub-screen: Account & Data. */
    @Stable
    data object SettingsAccount : Screen("settings_account")

    /** Settings sub-screen: Security & Devices. */
    @Stable
    data object SettingsSecurity : Screen("settings_security")

    /** Settings sub-screen: Networks & SIM. */
    @Stable
    data object SettingsNetworksSim : Screen("settings_networks_sim")

    /** Settings sub-screen: Preferences. */
    @Stable
    data object SettingsPreferences : Screen("settings_preferences")

    /** Settings sub-screen: Support. */
    @Stable
    data object SettingsSupport : Screen("settings_support")

    /**
     * Runtime screen.
     */
    @Stable
    data object Runtime : Screen("runtime")

    /**
     * Runtime diagnostics screen.
     */
    @Stable
    data object RuntimeDiagnostics : Screen("runtime_diagnostics")

    /**
     * PIN access setup screen.
     */
    @Stable
    data object PinSetup : Screen("pin_setup")

    /**
     * PIN change screen for changing the access PIN.
     */
    @Stable
    data object ChangeAccessPin : Screen("change_access_pin")

    /**
     * Device login screen; [ARG_FORCE_SHOW] requests showing it explicitly.
     */
    @Stable
    data object DeviceLogin : Screen("device_login?forceShow={forceShow}") {
        const val ARG_FORCE_SHOW = "forceShow"

        /**
         * forceShow is always written, so the default false is explicit in the route.
         */
        fun createRoute(forceShow: Boolean = false): String = "device_login?forceShow=$forceShow"
    }

    /**
     * Device health screen.
     */
    @Stable
    data object DeviceHealth : Screen("device_health")

    /**
     * Network profile management screen.
     */
    @Stable
    data object NetworkProfiles : Screen("network_profiles")

    /**
     * Imported USSD flow management screen.
     */
    @Stable
    data object UssdFlows : Screen("ussd_flows")

    /**
     * USSD flow editor. [transactionType] is passed as a [TransactionType] enum name.
     */
    @Stable
    data object UssdFlowEditor : Screen("ussd_flow_editor/{networkProfileId}/{transactionType}") {
        const val ARG_NETWORK_PROFILE_ID = "networkProfileId"
        const val ARG_TRANSACTION_TYPE = "transactionType"

        /**
         * The id goes into a path segment as a decimal number, and the type goes in as its enum
         * name.
         */
        fun createRoute(networkProfileId: Long, transactionType: TransactionType): String =
            "ussd_flow_editor/$networkProfileId/${transactionType.name}"
    }

    /**
     * Diagnostic traces screen.
     */
    @Stable
    data object DiagnosticTraces : Screen("diagnostic_traces")

    /**
     * SIM Management screen.
     */
    @Stable
    data object SimManagement : Screen("sim_management")

    /**
     * Station management screen.
     */
    @Stable
    data object StationManagement : Screen("station_management")

    /**
     * Organization management screen.
     */
    @Stable
    data object Organizations : Screen("organizations")

    /**
     * Member management screen.
     */
    @Stable
    data object MemberManagement : Screen("member_management")

    /**
     * Device replacement screen.
     */
    @Stable
    data object DeviceReplacement : Screen("device_replacement")

    /**
     * Device trust detail screen.
     */
    @Stable
    data object DeviceTrustDetail : Screen("device_trust_detail")

    /**
     * Users screen.
     */
    @Stable
    data object Users : Screen("users")

    /**
     * USSD debug screen.
     */
    @Stable
    data object UssdDebug : Screen("ussd_debug")

    /**
     * About screen.
     */
    @Stable
    data object About : Screen("about")

    /**
     * Import screen (backup and configuration import).
     */
    @Stable
    data object Import : Screen("import")
}
