/*
 * Enumerates the stages of device login, onboarding, recovery and password reset as plain
 * constants with no fields; ordinals follow declaration order, so inserting or reordering entries
 * changes them.
 */
package com.galriren.momoassistant.presentation.devicelogin

/**
 * Steps of the device login and onboarding flow.
 */
enum class DeviceLoginStep {
    WELCOME,
    AUTHENTICATION,
    EMAIL_VERIFICATION,
    ORGANIZATION_SETUP,
    AGENT_SETUP,
    STATION_SELECTION,
    PERMISSIONS_GUIDE,
    PHONE_PERMISSION,
    SIM_DETECTION,
    SECURITY_SETUP,
    PRODUCT_TOUR,
    READY,
    ORGANIZATION,
    USER,
    ACCESS_PIN_UNLOCK,
    ORGANIZATION_CODE_BACKFILL,
    RECOVERY_IDENTITY,
    RECOVERY_OTP,
    RECOVERY_NEW_PIN,
    PASSWORD_RESET_REQUEST,
    PASSWORD_RESET_CONFIRM;
}
