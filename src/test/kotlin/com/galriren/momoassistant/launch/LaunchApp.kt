package com.galriren.momoassistant.launch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import com.galriren.momoassistant.MainActivity
import com.galriren.momoassistant.service.accessibility.TgaAccessibilityService
import com.galriren.momoassistant.stubs.DialerUssdStandIn
import com.galriren.momoassistant.stubs.PlatformServerStandIn
import com.galriren.momoassistant.stubs.SmsInboxStandIn
import com.galriren.momoassistant.stubs.StubBiometricPrompt
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess
import com.galriren.momoassistant.startAppStandIns

/**
 * The start: `mvn -q test-compile exec:exec@launch` (its own JVM; `-Dscreenshot=<file>` picks the
 * PNG, target/launch.png by default). main() runs this class through JUnitCore, which boots the
 * Robolectric sandbox. The platform/runtime stand-in server and the keystore come up first; then
 * Android creates TgaMomoApplication; the SMS inbox and the dialer/USSD network stand-ins are
 * installed and the accessibility service is connected, as the agent would have enabled it; then
 * MainActivity starts. Once the first screen has settled it is saved and the process ends.
 * (Not picked up by surefire: the name does not end in Test.)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [StubBiometricPrompt::class, DialerUssdStandIn.ShadowDialerNode::class], qualifiers = "w411dp-h891dp-xhdpi")
class LaunchApp {

    @Test
    fun launchAndCapture() {
        SmsInboxStandIn.install()
        val dialer = DialerUssdStandIn(Robolectric.setupService(TgaAccessibilityService::class.java), pin = "1234").start()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // The splash holds its logo a little over a second (a real-time delay), then hands over to
            // the next screen: let both clocks run for a few seconds.
            repeat(80) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(50)
            }
            scenario.onActivity { activity ->
                val root = activity.window.decorView
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                val out = File(System.getProperty("screenshot", "target/launch.png")).absoluteFile
                out.parentFile.mkdirs()
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("[launch] saved ${bitmap.width}x${bitmap.height} screenshot of ${activity.javaClass.name} to $out")
            }
        }
        dialer.stop()
    }

    companion object {
        private var server: PlatformServerStandIn? = null

        // Inside the sandbox, before Android creates the Application, whose container opens the
        // keystore-backed preferences and calls the platform as it starts.
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            val standIn = startAppStandIns()
            server = standIn
            println("[launch] platform and runtime stand-in at ${standIn.baseUrl}")
        }

        @AfterClass
        @JvmStatic
        fun stopStandIns() {
            server?.close()
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(LaunchApp::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            // Room, WorkManager, OkHttp and Robolectric leave non-daemon threads: exit explicitly.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
