/*
 * Checks that exactly five UssdSessionState values are terminal, and that UssdSessionManager
 * ignores a start while a session waits, holds its first terminal state and accepts a new start
 * afterwards.
 */
package com.galriren.momoassistant.service.accessibility

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class UssdSessionStateTest {

    @Test
    fun terminalStatesAreTheFiveOutcomes() {
        assertEquals(
            setOf(
                UssdSessionState.SESSION_COMPLETED,
                UssdSessionState.FAILED,
                UssdSessionState.TIMED_OUT,
                UssdSessionState.CANCELLED_BY_USER,
                UssdSessionState.SESSION_LOST,
            ),
            UssdSessionState.entries.filter { it.isTerminal() }.toSet(),
        )
    }

    @Test
    fun terminalStateAbsorbsLaterOutcomesAndAllowsANewSession() {
        val manager = UssdSessionManager()
        manager.start("first")
        // Ignored: the session is still WAITING_FOR_DIALOG.
        manager.start("ignored while waiting")
        assertEquals("first", manager.currentSessionId)

        manager.apply(UssdSessionCommand.Timeout)
        // After TIMED_OUT, a later cancel changes nothing.
        manager.apply(UssdSessionCommand.UserCancelled)
        assertEquals(UssdSessionState.TIMED_OUT, manager.currentState)

        // Starting from a terminal state resets to WAITING_FOR_DIALOG with the new id.
        manager.start("second")
        assertEquals(UssdSessionState.WAITING_FOR_DIALOG, manager.currentState)
        assertEquals("second", manager.currentSessionId)
    }
}
