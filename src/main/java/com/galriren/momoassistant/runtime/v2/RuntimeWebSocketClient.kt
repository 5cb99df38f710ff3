/*
 * Keeps one OkHttp WebSocket open to a runtime execution endpoint, passes every text frame to the
 * event dispatcher and reconnects with exponential backoff. The public entry is connectWithRetry,
 * which calls the private connect. connect builds the ws/wss URL, replaces any earlier socket and
 * returns a deferred that the listener completes on open, closing or failure. Unplanned closes and
 * failures go through scheduleReconnect, which restarts connectWithRetry with the saved URL and
 * token unless disconnect has set the intentional flag. A compare-and-set guard stops a second
 * retry loop from starting while one is running.
 */
package com.galriren.momoassistant.runtime.v2

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class RuntimeWebSocketClient(
    private val okHttpClient: OkHttpClient,
    private val scope: CoroutineScope,
    val eventDispatcher: WebSocketEventDispatcher,
) {
    private val _connected = AtomicBoolean(false)
    private val _reconnectCount = AtomicInteger(0)
    @Volatile private var _lastConnectedAt: Long = 0L
    /**
     * True while a connectWithRetry loop runs, so concurrent callers return at once instead of
     * opening more sockets.
     */
    private val connecting = AtomicBoolean(false)
    /**
     * The current socket. onFailure compares against it to ignore callbacks from sockets that have
     * been replaced.
     */
    private var webSocket: WebSocket? = null

    /** Whether the WebSocket is currently connected. */
    val isConnected: Boolean get() = _connected.get()

    /**
     * Counts every successful open, including the first one, since onOpen increments it each time.
     */
    val reconnectCount: Int get() = _reconnectCount.get()
    val lastConnectedAt: Long get() = _lastConnectedAt

    /** Optional callback launched in [scope] when the WebSocket opens. */
    var onConnected: (() -> Unit)? = null

    private fun connect(baseUrl: String, jwtToken: String): CompletableDeferred<Boolean> {
        lastBaseUrl = baseUrl; lastJwtToken = jwtToken; intentionalDisconnect = false
        // Cancelling the old socket can still fire its onFailure, which the identity check there
        // ignores.
        webSocket?.cancel()
        val wsUrl = baseUrl.trimEnd('/')
            .replace("https://", "wss://")
            .replace("http://", "ws://") +
            "/api/v1/execution/ws?token=$jwtToken&ns=runtime"
        val request = Request.Builder().url(wsUrl).build()
        val result = CompletableDeferred<Boolean>()
        webSocket = okHttpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(ws: WebSocket, response: Response) {
                _connected.set(true)
                _reconnectCount.incrementAndGet()
                _lastConnectedAt = System.currentTimeMillis()
                Log.i(TAG, "WebSocket connected: ${response.code}")
                result.complete(true)
                onConnected?.let { cb -> scope.launch { cb() } }
            }
            override fun onMessage(ws: WebSocket, text: String) {
                Log.d(TAG, "event: $text")
                eventDispatcher.dispatch(text)
            }
            override fun onClosing(ws: WebSocket, code: Int, reason: String) {
                _connected.set(false)
                // Replies with a normal close code to finish the closing handshake.
                ws.close(NORMAL_CLOSURE, null)
                Log.i(TAG, "WebSocket closing: $code $reason")
                // Has no effect if onOpen already completed the deferred, so a close after a
                // successful open only leads to scheduleReconnect.
                result.complete(false)
                scheduleReconnect()
            }
            override fun onFailure(ws: WebSocket, t: Throwable, response: Response?) {
                // A socket already replaced by a newer connect must not touch the shared state.
                if (ws !== webSocket) return
                _connected.set(false)
                Log.w(TAG, "WebSocket failure: ${t.message}")
                result.complete(false)
                scheduleReconnect()
            }
        })
        return result
    }

    /**
     * Attempts to automatically reconnect after the WS closes/fails unexpectedly.
     * Delegates to [connectWithRetry] for exponential backoff. Fire-and-forget.
     */
    private fun scheduleReconnect() {
        if (intentionalDisconnect) return
        // No reconnect happens before connect has stored parameters.
        val url = lastBaseUrl ?: return
        val token = lastJwtToken ?: return
        scope.launch {
            Log.i(TAG, "Unexpected disconnect — attempting automatic reconnect")
            connectWithRetry(url, token)
        }
    }

    fun disconnect() {
        // The flag is set before cancelling, so the resulting failure callback does not schedule a
        // reconnect.
        intentionalDisconnect = true
        webSocket?.cancel(); webSocket = null; _connected.set(false)
    }

    /** Last connection parameters, used for automatic reconnection. */
    @Volatile private var lastBaseUrl: String? = null
    @Volatile private var lastJwtToken: String? = null

    /** Whether the current disconnection was intentional (caller-initiated) or accidental. */
    @Volatile private var intentionalDisconnect: Boolean = false

    /** Connect with exponential backoff retry. Returns true if connected, false if all retries exhausted. */
    suspend fun connectWithRetry(baseUrl: String, jwtToken: String): Boolean {
        // Returns the current state without waiting for the loop that is already running.
        if (!connecting.compareAndSet(false, true)) return isConnected
        try {
            intentionalDisconnect = false
            for (attempt in 0 until MAX_RETRIES) {
                // A disconnect during a backoff delay ends the loop before the next attempt.
                if (intentionalDisconnect) return false
                val deferred = connect(baseUrl, jwtToken)
                // A timeout gives null and counts as a failed attempt. The next connect call
                // cancels the socket left pending.
                val connected = withTimeoutOrNull(CONNECT_TIMEOUT_MS) { deferred.await() }
                if (connected == true) return true
                if (attempt < MAX_RETRIES - 1) {
                    // The delays are 2000 ms, then 4000 ms. There is no delay after the last
                    // attempt, so the worst case is about 3×8000 + 6000 = 30000 ms.
                    val delayMs = RETRY_BASE_MS * (1L shl attempt)
                    Log.w(TAG, "Retry ${attempt + 1}/$MAX_RETRIES in ${delayMs}ms")
                    delay(delayMs)
                }
            }
            // Can be true if a late onOpen arrived after its attempt timed out.
            return isConnected
        } finally {
            connecting.set(false)
        }
    }

    companion object {
        private const val TAG = "RuntimeWebSocketClient"
        const val MAX_RETRIES = 3
        internal val RETRY_BASE_MS = 2000L
        const val CONNECT_TIMEOUT_MS = 8000L
        private const val NORMAL_CLOSURE = 1000
    }
}
