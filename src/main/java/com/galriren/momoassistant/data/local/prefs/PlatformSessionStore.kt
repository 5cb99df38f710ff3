package com.galriren.momoassistant.data.local.prefs

/**
 * Port (au sens hexagonal) -- abstraction sur la couche de persistance des
 * secrets de session de la plate-forme (AccessToken, RefreshToken,
 * DeviceToken, IDs d'organisation/poste/appareil, e-mail en attente de
 * vérification, contexte d'inscription).
 */
interface PlatformSessionStore {
    /**
     * Getters return null when a value was never saved or has been cleared.
     */
    fun getAccessToken(): String?
    fun getUserId(): String?
    fun getOrganizationId(): String?
    fun getPendingEmail(): String?
    fun savePendingRegistration(userId: String, email: String)

    /**
     * Horodatage (epoch millis) du dernier envoi de code de vérification,
     * ou null si aucun envoi n'a été enregistré.
     */
    fun getVerificationCodeSentAt(): Long?
    fun saveVerificationCodeSentAt(epochMillis: Long)
    fun saveAccessToken(accessToken: String)
    fun getRefreshToken(): String?
    fun saveRefreshToken(refreshToken: String)
    fun saveOrganizationId(organizationId: String)
    fun getStationId(): String?
    fun saveStationId(stationId: String)
    /**
     * This is stored under its own key, separate from getDeviceId().
     */
    fun getGeneratedDeviceId(): String?
    fun saveGeneratedDeviceId(deviceId: String)

    /**
     * Written either by saveDeviceCredentials() or on its own by saveDeviceId().
     */
    fun getDeviceId(): String?
    fun getDeviceToken(): String?

    /**
     * Id de l'organisation associée à l'enregistrement de l'appareil, stocké
     * séparément de `organizationId` (organisation de la session utilisateur).
     */
    fun getDeviceEnrollmentOrganizationUuid(): String?
    fun saveDeviceCredentials(deviceId: String, deviceToken: String, enrollmentOrganizationUuid: String?)
    /**
     * Replaces only the id and does not touch the device token.
     */
    fun saveDeviceId(deviceId: String)

    fun getEnrollmentDeviceCode(): String?
    fun saveEnrollmentDeviceCode(deviceCode: String)
    /**
     * Removes the device id and token, so isPlatformOnboardingComplete() returns false afterwards.
     */
    fun clearDeviceCredentials()
    /**
     * Removes the access and station ids but not device credentials.
     * isPlatformOnboardingComplete() also returns false after this call.
     */
    fun clearUserSession()

    /**
     * Dernière adresse e-mail utilisée, conservée par `clearUserSession()`.
     */
    fun getLastUsedEmail(): String?
    fun saveLastUsedEmail(email: String)

    /**
     * Indique si le verrouillage de sécurité est activé (false par défaut).
     */
    fun getSecurityLockEnabled(): Boolean
    fun saveSecurityLockEnabled(enabled: Boolean)

    /**
     * Vrai quand le jeton d'accès, le poste, l'id et le jeton de l'appareil
     * sont tous présents.
     */
    fun isPlatformOnboardingComplete(): Boolean =
        getAccessToken() != null && getStationId() != null &&
            getDeviceId() != null && getDeviceToken() != null
}
