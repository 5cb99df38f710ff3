/*
 * Wraps a trust report so that a lazy list item can draw the report's active threats as a card.
 */
package com.galriren.momoassistant.presentation.security.trust

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.galriren.momoassistant.core.security.trust.DeviceTrustReport

internal class ActiveThreatsCardItem(private val currentReport: DeviceTrustReport) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
    	// Only the report's activeThreats list reaches the card.
    	ActiveThreatsCard(currentReport.activeThreats)
    }
}
