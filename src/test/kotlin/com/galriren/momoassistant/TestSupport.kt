package com.galriren.momoassistant

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import com.galriren.momoassistant.core.di.AppContainer
import com.galriren.momoassistant.domain.model.DeviceOwner
import com.galriren.momoassistant.domain.model.Organization
import com.galriren.momoassistant.domain.model.User
import com.galriren.momoassistant.runtime.platform.PlatformApiClientImpl
import com.galriren.momoassistant.stubs.PlatformServerStandIn
import com.galriren.momoassistant.stubs.StubAndroidKeyStore
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Starts the platform stand-in, points the app at it and installs the keystore stand-in. */
fun startAppStandIns(): PlatformServerStandIn {
    StubAndroidKeyStore.install()
    return PlatformServerStandIn().start().also { System.setProperty(PlatformApiClientImpl.BASE_URL_PROPERTY, it.baseUrl) }
}

/**
 * Class rule for tests that launch MainActivity: the stand-ins are up before Android creates the
 * Application, whose container opens keystore-backed preferences and asks for the version policy.
 */
class AppStandIns : ExternalResource() {
    lateinit var server: PlatformServerStandIn
    override fun before() { server = startAppStandIns() }
    override fun after() = server.close()
}

/** What onboarding leaves: Ama Mensah owns this device for "Agence Test", her access PIN verified. */
fun signInOwner(container: AppContainer) = runBlocking {
    val orgId = container.organizationRepository.insert(Organization(name = "Agence Test"))
    val userId = container.userRepository.insert(User(organizationId = orgId, displayName = "Ama Mensah"))
    container.deviceOwnerRepository.insert(DeviceOwner(organizationId = orgId, userId = userId))
    container.accessPinSessionRepository.markVerified()
}

/** Runs [block] on the main thread, letting the looper deliver the prompt's callbacks. */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> onMain(block: suspend () -> T): T {
    val result = CoroutineScope(Dispatchers.Main).async { block() }
    var rounds = 0
    while (!result.isCompleted && rounds++ < 200) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (!result.isCompleted) Thread.sleep(5)
    }
    return result.getCompleted()
}

/** View-model coroutines resume on the main looper, which the test thread drives here. */
fun ComposeTestRule.waitFor(rounds: Int = 1000, condition: () -> Boolean) {
    repeat(rounds) {
        waitForIdle()
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    error("condition not reached")
}
