/*
 * Checks that an expired access token is renewed through the refresh token, and that a failed
 * refresh ends the session. The test points PlatformApiClientImpl at a local PlatformServerStandIn
 * through a system property, and gives it an OkHttp client with a PlatformAuthenticator attached.
 * It logs in, expires the sessions on the server, and inspects the stored tokens and the
 * invalidation flow after each fetchMe call.
 */
package com.galriren.momoassistant.runtime

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galriren.momoassistant.data.local.prefs.PlatformSessionPrefs
import com.galriren.momoassistant.runtime.platform.PlatformApiClientImpl
import com.galriren.momoassistant.runtime.platform.PlatformApiException
import com.galriren.momoassistant.runtime.platform.PlatformAuthenticator
import com.galriren.momoassistant.stubs.PlatformServerStandIn
import com.galriren.momoassistant.stubs.StubAndroidKeyStore
import kotlinx.coroutines.flow.MutableSharedFlow
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A platform 401 is refreshed once against the refresh host; a failed refresh clears the session. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class PlatformSessionRefreshTest {
    /**
     * The server starts when the test instance is built and is closed in tearDown.
     */
    private val server = PlatformServerStandIn().start()

    @Before fun setUp() {
        StubAndroidKeyStore.install()
        // The client reads its base URL from this property. It is cleared afterwards so later
        // tests do not reach this server.
        System.setProperty(PlatformApiClientImpl.BASE_URL_PROPERTY, server.baseUrl)
    }

    @After fun tearDown() {
        System.clearProperty(PlatformApiClientImpl.BASE_URL_PROPERTY)
        server.close()
    }

    @Test fun unauthorizedIsRefreshedOnceThenTheSessionIsCleared() {
        val prefs = PlatformSessionPrefs(ApplicationProvider.getApplicationContext())
        // With replay = 1, replayCache shows whether the authenticator emitted an invalidation,
        // and how many times, without a collector.
        val invalidated = MutableSharedFlow<Unit>(replay = 1)
        val plain = OkHttpClient()
        // The authenticator gets the plain client, which has no authenticator of its own. The API
        // client gets a copy with the authenticator attached.
        val client = PlatformApiClientImpl(plain.newBuilder().authenticator(PlatformAuthenticator(plain, prefs, invalidated)).build(), prefs)
        server.createAccount("agent@example.com", "secret")
        val login = client.login("agent@example.com", "secret".toCharArray(), "dev-1")
        prefs.saveAccessToken(login.accessToken)
        prefs.saveRefreshToken(login.refreshToken)

        // Only the access token expires here. fetchMe with the old token still succeeds, and new
        // access and refresh tokens replace the stored ones.
        server.expireSessions()
        assertTrue(invalidated.replayCache.isEmpty())
        assertEquals("agent@example.com", client.fetchMe(login.accessToken).email)
        assertNotEquals(login.accessToken, prefs.getAccessToken())
        assertNotEquals(login.refreshToken, prefs.getRefreshToken())

        // Once the refresh token expires too, the refresh fails. The 401 surfaces as
        // PlatformApiException, the stored access token is cleared, and exactly one invalidation
        // is emitted.
        server.expireSessions(refreshToo = true)
        try {
            client.fetchMe(prefs.getAccessToken()!!)
            fail("expected 401")
        } catch (e: PlatformApiException) {
            assertEquals(401, e.code)
        }
        assertNull(prefs.getAccessToken())
        assertEquals(1, invalidated.replayCache.size)
    }
}
