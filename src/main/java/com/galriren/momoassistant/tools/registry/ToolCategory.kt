/*
 * Groups tools into categories; each ToolModule carries exactly one.
 */
package com.galriren.momoassistant.tools.registry

enum class ToolCategory {
    FINANCE,
    TREASURY,
    REPORT,
    PRODUCTIVITY,
    HUSTLERPAY
}
