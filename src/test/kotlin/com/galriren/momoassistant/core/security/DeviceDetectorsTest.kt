package com.galriren.momoassistant.core.security

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.ProxyInfo
import androidx.test.core.app.ApplicationProvider
import com.galriren.momoassistant.core.security.detectors.integrity.ApkSignatureVerifier
import com.galriren.momoassistant.core.security.detectors.integrity.PlayIntegrityDetector
import com.galriren.momoassistant.core.security.detectors.network.VpnProxyDetector
import com.galriren.momoassistant.core.security.detectors.root.RootDetector
import com.galriren.momoassistant.core.security.trust.ThreatSignal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSigningInfo
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceDetectorsTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val pm get() = shadowOf(app.packageManager)

    @Test
    fun rootDetectorFlagsTestKeysAndRootManagers() = runBlocking {
        ShadowBuild.setTags("release-keys")
        assertEquals(emptyList<ThreatSignal>(), RootDetector(app).detect())
        ShadowBuild.setTags("test-keys")
        assertEquals(listOf(ThreatSignal.DEVICE_ROOTED), RootDetector(app).detect())
        ShadowBuild.setTags("release-keys")
        pm.installPackage(PackageInfo().apply { packageName = "com.topjohnwu.magisk" })
        assertEquals(listOf(ThreatSignal.DEVICE_ROOTED), RootDetector(app).detect())
    }

    @Test
    fun signatureVerifierAcceptsOnlyTheEmbeddedCertificate() = runBlocking {
        val cert = "release-certificate".toByteArray()
        val fingerprint = MessageDigest.getInstance("SHA-256").digest(cert).joinToString(":") { "%02X".format(it) }
        // Under Robolectric the package carries no signing certificate at all
        assertEquals(listOf(ThreatSignal.SIGNATURE_TAMPERED), ApkSignatureVerifier(app, fingerprint).detect())

        signWith(cert)
        assertEquals(emptyList<ThreatSignal>(), ApkSignatureVerifier(app, fingerprint).detect())
        signWith("other-certificate".toByteArray())
        assertEquals(listOf(ThreatSignal.SIGNATURE_TAMPERED), ApkSignatureVerifier(app, fingerprint).detect())
    }

    @Test
    fun playIntegrityNeedsPlayStoreAndPlayServices() = runBlocking {
        assertEquals(listOf(ThreatSignal.PLAY_INTEGRITY_FAILED), PlayIntegrityDetector(app).detect())
        install("com.android.vending")
        assertEquals(listOf(ThreatSignal.PLAY_INTEGRITY_FAILED), PlayIntegrityDetector(app).detect())
        install("com.google.android.gms")
        assertEquals(emptyList<ThreatSignal>(), PlayIntegrityDetector(app).detect())
    }

    @Test
    fun vpnProxyDetectorReadsTheActiveNetwork() = runBlocking {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val network = cm.activeNetwork!!
        val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        shadowOf(cm).setNetworkCapabilities(network, wifi)
        assertEquals(emptyList<ThreatSignal>(), VpnProxyDetector(app).detect())

        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        assertEquals(listOf(ThreatSignal.VPN_OR_PROXY_ACTIVE), VpnProxyDetector(app).detect())

        shadowOf(wifi).removeTransportType(NetworkCapabilities.TRANSPORT_VPN)
        shadowOf(cm).setProxyForNetwork(network, ProxyInfo.buildDirectProxy("10.0.0.8", 3128))
        assertEquals(listOf(ThreatSignal.VPN_OR_PROXY_ACTIVE), VpnProxyDetector(app).detect())
    }

    private fun signWith(cert: ByteArray) {
        val signing = Shadow.newInstanceOf(SigningInfo::class.java)
        Shadow.extract<ShadowSigningInfo>(signing).setSignatures(arrayOf(Signature(cert)))
        pm.getInternalMutablePackageInfo(app.packageName).signingInfo = signing
    }

    private fun install(name: String) = pm.installPackage(PackageInfo().apply {
        packageName = name
        applicationInfo = ApplicationInfo().apply { packageName = name; enabled = true }
    })
}
