/*
 * Holds the counts from one USSD configuration import and lists the profiles it skipped.
 */
package com.galriren.momoassistant.presentation.settings

data class UssdConfigImportResult(
    val profilesImported: Int,
    val profilesSkipped: List<String>,
    val flowsImported: Int,
    val simAssociationsImported: Int
)
