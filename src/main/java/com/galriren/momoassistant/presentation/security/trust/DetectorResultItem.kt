/*
 * Renders one entry of a lazy list of detector results by looking it up by index, drawing it as a
 * card, then adding 8 dp of spacing below.
 */
package com.galriren.momoassistant.presentation.security.trust

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galriren.momoassistant.core.security.trust.DetectorResult

class DetectorResultItem(private val items: List<Any?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
    	// Throws if the index is out of range or the entry is not a DetectorResult.
    	val result = items[index] as DetectorResult
        DetectorResultCard(result)
        Spacer(modifier = Modifier.height(8.dp))
    }
}
