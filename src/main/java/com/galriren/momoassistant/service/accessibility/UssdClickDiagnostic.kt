/*
 * Reports one click-target check; the fields after the two flags default to null, so a result can
 * carry just the flags.
 */
package com.galriren.momoassistant.service.accessibility

data class UssdClickDiagnostic(
    val rootFound: Boolean,
    val buttonFound: Boolean,
    val className: String? = null,
    val text: String? = null,
    val contentDescription: String? = null,
    val clickResult: Boolean? = null,
)
