/*
 * Checks at run time that the package is signed by the expected certificate. detect normalizes the
 * embedded fingerprint, reads the current signers through PackageManager, hashes each one, and
 * returns one SIGNATURE_TAMPERED signal unless a digest matches. The API used to read the signers
 * is chosen by SDK level.
 */
package com.galriren.momoassistant.core.security.detectors.integrity

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import com.galriren.momoassistant.core.security.integrity.ThreatDetector
import com.galriren.momoassistant.core.security.trust.DetectorPriority
import com.galriren.momoassistant.core.security.trust.DetectorType
import com.galriren.momoassistant.core.security.trust.ThreatSignal
import java.security.MessageDigest

/**
 * Detector for a repackaged app.
 *
 * Compares the SHA-256 digest of the certificate that signed this package with
 * [embeddedFingerprint] (64 hex characters, case and ':' separators ignored). A package whose
 * signing certificate cannot be read counts as tampered, like one signed with another key.
 */
class ApkSignatureVerifier(
    private val context: Context,
    private val embeddedFingerprint: String
) : ThreatDetector {

    override val detectorType: DetectorType = DetectorType.SIGNATURE

    override val priority: DetectorPriority = DetectorPriority.CRITICAL

    override suspend fun detect(): List<ThreatSignal> {
        // Turns "AB:CD:…" into "abcd…", the same form that sha256Hex produces.
        val expected = embeddedFingerprint.replace(":", "").lowercase()
        // A failed lookup yields an empty list, so the match below fails.
        val digests = try {
            signingCertificates().map { sha256Hex(it.toByteArray()) }
        } catch (e: Exception) {
            emptyList()
        }
        // A match with any one of several signers is enough to pass.
        return if (expected in digests) {
            emptyList()
        } else {
            listOf(ThreatSignal.SIGNATURE_TAMPERED)
        }
    }

    private fun signingCertificates(): List<Signature> {
        val pm = context.packageManager
        // From API 28, signingInfo is read. When it is null, the list is empty and detect reports
        // the package as tampered.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val info = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            info.signingInfo?.apkContentsSigners?.toList().orEmpty()
        } else {
            @Suppress("DEPRECATION")
            val info = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            @Suppress("DEPRECATION")
            info.signatures?.toList().orEmpty()
        }
    }

    /**
     * Writes each byte as two lower-case hex digits, so 0x0A becomes "0a" and a negative byte such
     * as -1 becomes "ff". A SHA-256 digest therefore gives 64 characters.
     */
    private fun sha256Hex(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
}
