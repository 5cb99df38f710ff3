// Stand-in for the device's hardware keystore: the "AndroidKeyStore" JCA provider, which does not
// exist under Robolectric. Keys are software AES keys kept in memory by this provider instance;
// like keystore keys they never expose their bytes and only this provider's ciphers accept them.
// A key created with user authentication required is usable only after the user authenticated
// (see StubBiometricPrompt): within its validity window, or, for a per-use key (window 0), once a
// prompt bound to a CryptoObject succeeded after the cipher was initialised.
// As on a device, the ciphers for these keys sit in a second provider ("AndroidKeyStoreBCWorkaround")
// ahead of all others. Registered by tests (and the start) through install(); app code uses it
// unchanged through KeyStore / KeyGenerator / Cipher, and so do MasterKey and
// EncryptedSharedPreferences.
package com.galriren.momoassistant.stubs

import android.os.SystemClock
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.UserNotAuthenticatedException
import java.nio.ByteBuffer
import java.security.AlgorithmParameters
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Cipher
import javax.crypto.CipherSpi
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class StubAndroidKeyStore : Provider(NAME, "1.0", "Software stand-in for AndroidKeyStore") {

    internal class Entry(
        val alias: String,
        val material: ByteArray,
        val authRequired: Boolean,
        val validitySeconds: Int,
        val randomizedEncryption: Boolean,
        val createdAt: Date,
    )

    /** A keystore key: opaque, usable only by this provider's ciphers. */
    class KeystoreKey internal constructor(val alias: String) : SecretKey {
        override fun getAlgorithm() = "AES"
        override fun getFormat(): String? = null
        override fun getEncoded(): ByteArray? = null
    }

    internal val storedKeys = ConcurrentHashMap<String, Entry>()
    @Volatile private var lastUserAuthAt: Long? = null
    private val cryptoAuthorizations = AtomicLong()

    init {
        putService(service(this, "KeyStore", NAME) { KeyStoreImpl() })
        putService(service(this, "KeyGenerator", "AES") { KeyGeneratorImpl() })
    }

    /**
     * The ciphers for keystore keys, in a provider of their own ahead of all others, as on a
     * device: JCA then tries them first, so when a key is refused (user not authenticated) it is
     * their exception that reaches the caller.
     */
    private inner class CipherProvider : Provider(CIPHER_PROVIDER_NAME, "1.0", "Ciphers for AndroidKeyStore keys") {
        init {
            CIPHERS.forEach { transformation -> putService(service(this, "Cipher", transformation) { CipherImpl(transformation) }) }
        }
    }

    private val cipherProvider = CipherProvider()

    /** Called when the user passes a prompt; [boundToCrypto] when the prompt carried a CryptoObject. */
    fun onUserAuthenticated(boundToCrypto: Boolean) {
        lastUserAuthAt = SystemClock.elapsedRealtime()
        if (boundToCrypto) cryptoAuthorizations.incrementAndGet()
    }

    private fun service(provider: Provider, type: String, algorithm: String, factory: () -> Any): Service =
        object : Service(provider, type, algorithm, "${javaClass.name}\$$type", null, null) {
            override fun newInstance(constructorParameter: Any?): Any = factory()
            override fun supportsParameter(parameter: Any?): Boolean = type != "Cipher" || parameter is KeystoreKey
        }

    private inner class KeyStoreImpl : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? =
            if (storedKeys.containsKey(alias)) KeystoreKey(alias) else null
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = storedKeys[alias]?.createdAt
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) =
            throw KeyStoreException("Import not supported")
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw KeyStoreException("Import not supported")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw KeyStoreException("Certificates not supported")
        override fun engineDeleteEntry(alias: String) { storedKeys.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(storedKeys.keys.toList())
        override fun engineContainsAlias(alias: String) = storedKeys.containsKey(alias)
        override fun engineSize() = storedKeys.size
        override fun engineIsKeyEntry(alias: String) = storedKeys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: java.io.OutputStream?, password: CharArray?) =
            throw UnsupportedOperationException("AndroidKeyStore cannot be stored")
        override fun engineLoad(stream: java.io.InputStream?, password: CharArray?) {}
    }

    private inner class KeyGeneratorImpl : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var random: SecureRandom = SecureRandom()

        override fun engineInit(random: SecureRandom?) =
            throw UnsupportedOperationException("A KeyGenParameterSpec is required")
        override fun engineInit(keysize: Int, random: SecureRandom?) =
            throw UnsupportedOperationException("A KeyGenParameterSpec is required")
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec
                ?: throw InvalidAlgorithmParameterException("KeyGenParameterSpec required")
            random?.let { this.random = it }
        }

        override fun engineGenerateKey(): SecretKey {
            val s = spec ?: throw IllegalStateException("Not initialised")
            val bits = if (s.keySize > 0) s.keySize else 128
            val material = ByteArray(bits / 8).also(random::nextBytes)
            storedKeys[s.keystoreAlias] = Entry(
                alias = s.keystoreAlias,
                material = material,
                authRequired = s.isUserAuthenticationRequired,
                validitySeconds = s.userAuthenticationValidityDurationSeconds,
                randomizedEncryption = s.isRandomizedEncryptionRequired,
                createdAt = Date(),
            )
            return KeystoreKey(s.keystoreAlias)
        }
    }

    private inner class CipherImpl(transformation: String) : CipherSpi() {
        private var mode = transformation.split('/')[1]
        private var padding = transformation.split('/')[2]
        private lateinit var delegate: Cipher
        private var perUseAuthSerial: Long? = null

        private fun entryFor(opmode: Int, key: Key?, hasParams: Boolean): Entry {
            val alias = (key as? KeystoreKey)?.alias ?: throw InvalidKeyException("Not an AndroidKeyStore key")
            val entry = storedKeys[alias] ?: throw InvalidKeyException("Key $alias no longer exists")
            if (opmode == Cipher.ENCRYPT_MODE && hasParams && entry.randomizedEncryption) {
                throw InvalidAlgorithmParameterException("Caller-provided IV not permitted")
            }
            perUseAuthSerial = null
            if (entry.authRequired) {
                if (entry.validitySeconds > 0) {
                    val at = lastUserAuthAt
                    if (at == null || SystemClock.elapsedRealtime() - at > entry.validitySeconds * 1000L) {
                        throw UserNotAuthenticatedException()
                    }
                } else {
                    perUseAuthSerial = cryptoAuthorizations.get()
                }
            }
            return entry
        }

        private fun checkAuthorized() {
            val serial = perUseAuthSerial ?: return
            if (cryptoAuthorizations.get() <= serial) {
                throw IllegalBlockSizeException("Key user not authenticated")
                    .apply { initCause(KeyStoreException("Key user not authenticated")) }
            }
        }

        private fun Entry.rawKey(): SecretKeySpec {
            // SunJCE names PKCS#7 padding for AES "PKCS5Padding"
            val jcePadding = if (padding.equals("PKCS7Padding", ignoreCase = true)) "PKCS5Padding" else padding
            delegate = Cipher.getInstance("AES/$mode/$jcePadding", "SunJCE")
            return SecretKeySpec(material, "AES")
        }

        override fun engineInit(opmode: Int, key: Key?, random: SecureRandom?) {
            val raw = entryFor(opmode, key, false).rawKey()
            delegate.init(opmode, raw, random ?: SecureRandom())
        }
        override fun engineInit(opmode: Int, key: Key?, params: AlgorithmParameterSpec?, random: SecureRandom?) {
            val raw = entryFor(opmode, key, params != null).rawKey()
            delegate.init(opmode, raw, params, random ?: SecureRandom())
        }
        override fun engineInit(opmode: Int, key: Key?, params: AlgorithmParameters?, random: SecureRandom?) {
            val raw = entryFor(opmode, key, params != null).rawKey()
            delegate.init(opmode, raw, params, random ?: SecureRandom())
        }

        override fun engineSetMode(mode: String) { this.mode = mode }
        override fun engineSetPadding(padding: String) { this.padding = padding }
        override fun engineGetBlockSize() = delegate.blockSize
        override fun engineGetOutputSize(inputLen: Int) = delegate.getOutputSize(inputLen)
        override fun engineGetIV(): ByteArray? = delegate.iv
        override fun engineGetParameters(): AlgorithmParameters? = delegate.parameters
        override fun engineUpdateAAD(src: ByteArray, offset: Int, len: Int) = delegate.updateAAD(src, offset, len)
        override fun engineUpdateAAD(src: ByteBuffer) = delegate.updateAAD(src)

        override fun engineUpdate(input: ByteArray, inputOffset: Int, inputLen: Int): ByteArray? {
            checkAuthorized()
            return delegate.update(input, inputOffset, inputLen)
        }
        override fun engineUpdate(input: ByteArray, inputOffset: Int, inputLen: Int, output: ByteArray, outputOffset: Int): Int {
            checkAuthorized()
            return delegate.update(input, inputOffset, inputLen, output, outputOffset)
        }
        override fun engineDoFinal(input: ByteArray?, inputOffset: Int, inputLen: Int): ByteArray {
            checkAuthorized()
            return delegate.doFinal(input, inputOffset, inputLen)
        }
        override fun engineDoFinal(input: ByteArray?, inputOffset: Int, inputLen: Int, output: ByteArray, outputOffset: Int): Int {
            checkAuthorized()
            return delegate.doFinal(input, inputOffset, inputLen, output, outputOffset)
        }
    }

    companion object {
        const val NAME = "AndroidKeyStore"
        private val CIPHERS = listOf("AES/CBC/PKCS7Padding", "AES/GCM/NoPadding")

        private const val CIPHER_PROVIDER_NAME = "AndroidKeyStoreBCWorkaround"

        /** Registers a fresh, empty keystore in place of any earlier one. */
        fun install(): StubAndroidKeyStore {
            Security.removeProvider(NAME)
            Security.removeProvider(CIPHER_PROVIDER_NAME)
            return StubAndroidKeyStore().also {
                Security.addProvider(it)
                Security.insertProviderAt(it.cipherProvider, 1)
            }
        }

        fun current(): StubAndroidKeyStore? = Security.getProvider(NAME) as? StubAndroidKeyStore
    }
}
