/*
 * Turns a USSD session snapshot and debug steps into a processing step; only the snapshot's state
 * reaches deriveProcessingStep, together with the steps.
 */
package com.galriren.momoassistant.presentation.transaction

import com.galriren.momoassistant.core.ussd.UssdDebugStep
import com.galriren.momoassistant.service.accessibility.UssdSessionSnapshot

internal fun currentProcessingStep(
    snapshot: UssdSessionSnapshot,
    steps: List<UssdDebugStep>,
): UssdProcessingStep {
                    return deriveProcessingStep(
                        snapshot.state,
                        steps,
                    )
                }
