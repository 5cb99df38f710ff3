/*
 * Requests handed to an execution engine; the kind shown runs a USSD flow for a transaction inside
 * a host activity, optionally tagged with a trace id.
 */
package com.galriren.momoassistant.runtime.v2.engine

import androidx.fragment.app.FragmentActivity
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.ussd.UssdFlow

sealed interface ExecutionAction {
    data class RunUssdFlow(
        val host: FragmentActivity,
        val flow: UssdFlow,
        val transaction: Transaction,
        val traceId: String? = null
    ) : ExecutionAction
}
