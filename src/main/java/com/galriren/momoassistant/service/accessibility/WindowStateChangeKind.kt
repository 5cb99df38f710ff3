package com.galriren.momoassistant.service.accessibility

/** Issue de [classifyWindowStateChange] pour un événement WINDOW_STATE_CHANGED. */
enum class WindowStateChangeKind {
    DIALOG_APPEARED,
    DIALOG_DISMISSED,
    WINDOW_CHANGED,
}
