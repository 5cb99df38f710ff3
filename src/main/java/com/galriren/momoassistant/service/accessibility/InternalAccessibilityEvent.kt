/*
 * Models accessibility activity as a sealed set of variants, so a `when` over them can be
 * exhaustive without an else branch. Every variant except UnknownEvent carries a nullable package
 * name, and all captured text is nullable.
 */
package com.galriren.momoassistant.service.accessibility

sealed interface InternalAccessibilityEvent {

    data class DialogAppeared(
        val packageName: String?,
        val screenText: String? = null,
        val hasInputField: Boolean = false
    ) : InternalAccessibilityEvent

    data class DialogDismissed(
        val packageName: String? = null
    ) : InternalAccessibilityEvent

    data class InputFieldDetected(
        val nodeText: String?,
        val screenText: String? = null,
        val packageName: String? = null
    ) : InternalAccessibilityEvent

    data class TextChanged(
        val text: String?,
        val packageName: String? = null
    ) : InternalAccessibilityEvent

    data class ButtonDetected(
        val nodeText: String?,
        val screenText: String? = null,
        val packageName: String? = null
    ) : InternalAccessibilityEvent

    data class WindowChanged(
        val packageName: String?
    ) : InternalAccessibilityEvent

    /**
     * A single shared instance with no payload, for events that fit none of the variants above.
     */
    data object UnknownEvent : InternalAccessibilityEvent
}
