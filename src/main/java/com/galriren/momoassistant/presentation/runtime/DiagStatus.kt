/*
 * The three levels a diagnostic check in DiagnosticState can report.
 */
package com.galriren.momoassistant.presentation.runtime

enum class DiagStatus { GREEN, ORANGE, RED }
