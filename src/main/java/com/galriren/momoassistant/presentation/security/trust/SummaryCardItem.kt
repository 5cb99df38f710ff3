/*
 * Wraps a trust report so that a lazy list item can draw the summary card for the whole report.
 */
package com.galriren.momoassistant.presentation.security.trust

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.galriren.momoassistant.core.security.trust.DeviceTrustReport

internal class SummaryCardItem(private val currentReport: DeviceTrustReport) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
    	SummaryCard(currentReport)
    }
}
