package com.galriren.momoassistant.service.accessibility

/** États de la session USSD tenue par [UssdSessionManager]. */
enum class UssdSessionState {
    IDLE,
    WAITING_FOR_DIALOG,
    WAITING_FOR_SIM_SELECTION,
    WAITING_FOR_INPUT,
    WAITING_FOR_NETWORK_RESPONSE,
    WAITING_FOR_RESULT,
    SESSION_COMPLETED,
    FAILED,
    TIMED_OUT,
    CANCELLED_BY_USER,
    SESSION_LOST;

    /** Vrai pour les issues finales d'une session ; IDLE n'en fait pas partie. */
    fun isTerminal(): Boolean = when (this) {
        SESSION_COMPLETED, FAILED, TIMED_OUT, CANCELLED_BY_USER, SESSION_LOST -> true
        else -> false
    }
}
