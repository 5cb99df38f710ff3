/*
 * Maps each platform operation onto a blocking JSON-over-HTTP call. The public methods build a
 * JSONObject body or a path and pass it to post, get, getArray or delete. Those helpers build an
 * OkHttp request against the base URL, with an optional Bearer header, and all four route through
 * execute, which runs the call and throws PlatformApiException on any non-2xx status. Replies are
 * parsed by hand into PlatformApiClient result types, and the JSONObject extensions at the end are
 * shared by the member, invitation and replacement-request calls. User calls send an access token
 * and runtime, USSD and profile calls send a device token, both in the same Bearer header. No
 * state is kept between calls, and the base URL is read again on every request.
 */
package com.galriren.momoassistant.runtime.platform

import com.galriren.momoassistant.data.local.prefs.PlatformSessionStore
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implementation of PlatformApiClient using OkHttp.
 */
class PlatformApiClientImpl(
    private val okHttpClient: OkHttpClient,
    private val platformSessionPrefs: PlatformSessionStore,
) : PlatformApiClient {

    companion object {
        private const val TAG = "PlatformApi"
        /**
         * Parsed once and attached to every POST body built in post, so every request body is sent
         * as UTF-8 JSON.
         */
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

        /** System property that points the platform (and its token refresh) at another address. */
        const val BASE_URL_PROPERTY = "momo.platform.baseUrl"

        /** [BASE_URL_PROPERTY] when set, else [default]; trimEnd keeps joins with "/" paths from giving "//". */
        internal fun platformBaseUrl(default: String): String =
            (System.getProperty(BASE_URL_PROPERTY) ?: default).trimEnd('/')
    }

    /**
     * Evaluated on every request rather than stored, so setting BASE_URL_PROPERTY takes effect on
     * the next call without a new client. Every path passed in starts with "/", so the trimmed
     * base and, for example, "/api/v1/ready" join with exactly one slash.
     */
    private fun baseUrl(): String = platformBaseUrl("https://api.service.example")

    /**
     * Performs a POST request with JSON body and returns the response body as a JSONObject.
     */
    private fun post(
        path: String,
        body: JSONObject,
        accessToken: String? = null,
        logBody: JSONObject? = null,
        mobileReauthContext: String? = null,
    ): JSONObject {
        // The path is appended verbatim, so any query string a caller puts in it (catalog, version
        // policy) reaches OkHttp exactly as written.
        val url = "${baseUrl()}$path"
        val requestBody = body.toString().toRequestBody(JSON_MEDIA_TYPE)
        val requestBuilder = Request.Builder()
            .url(url)
            .post(requestBody)

        // The header is added only when a token is given, so calls such as register, refresh,
        // checkReady and checkVersionPolicy go out with no Authorization header at all.
        if (accessToken != null) {
            requestBuilder.addHeader("Authorization", "Bearer $accessToken")
        }
        if (mobileReauthContext != null) {
            // Stored as a String-typed tag on the request. Any interceptor of the shared
            // OkHttpClient can read it back with request.tag(String::class.java), and requests
            // without it return null there.
            requestBuilder.tag(String::class.java, mobileReauthContext)
        }

        val request = requestBuilder.build()
        // execute receives logBody when one is given and otherwise the real body. Callers with a
        // password use logBody to pass a copy with the secret masked.
        val responseBody = execute(request, "POST", path, logBody ?: body)

        // A blank success body becomes an empty object, so callers that ignore the result (logout,
        // heartbeat) accept empty replies. Callers that read fields will then fail with
        // JSONException on the first getString, as they will on any non-JSON body.
        return if (responseBody.isBlank()) JSONObject() else JSONObject(responseBody)
    }

    /**
     * Performs a GET request and returns the response body as a JSONObject.
     */
    private fun get(path: String, accessToken: String? = null): JSONObject {
        val url = "${baseUrl()}$path"
        val requestBuilder = Request.Builder()
            .url(url)
            .get()

        if (accessToken != null) {
            requestBuilder.addHeader("Authorization", "Bearer $accessToken")
        }

        val request = requestBuilder.build()
        val responseBody = execute(request, "GET", path, null)

        // Same blank-to-empty rule as post. A body that is a JSON array rather than an object
        // makes this constructor throw, which is why list endpoints use getArray.
        return if (responseBody.isBlank()) JSONObject() else JSONObject(responseBody)
    }

    /**
     * Performs a GET request and returns the response body as a JSONArray.
     */
    private fun getArray(path: String, accessToken: String? = null): JSONArray {
        val url = "${baseUrl()}$path"
        val requestBuilder = Request.Builder()
            .url(url)
            .get()
        if (accessToken != null) {
            requestBuilder.addHeader("Authorization", "Bearer $accessToken")
        }
        val responseBody = execute(requestBuilder.build(), "GET", path, null)
        // Used for endpoints whose top-level reply is a bare array. A blank body yields an empty
        // list for the callers rather than an error.
        return if (responseBody.isBlank()) JSONArray() else JSONArray(responseBody)
    }

    private fun delete(path: String, accessToken: String? = null) {
        val requestBuilder = Request.Builder()
            .url("${baseUrl()}$path")
            .delete()
        if (accessToken != null) {
            requestBuilder.addHeader("Authorization", "Bearer $accessToken")
        }
        // The reply body is read and then discarded, so a delete reports only failure, through the
        // exception thrown by execute.
        execute(requestBuilder.build(), "DELETE", path, null)
    }

    private fun execute(
        request: okhttp3.Request,
        method: String,
        path: String,
        payload: JSONObject?,
    ): String {
        // Runs synchronously and blocks the calling thread until the response arrives. Network
        // failures surface as IOException from OkHttp, not as PlatformApiException.
        val response = okHttpClient.newCall(request).execute()
        // string() reads the whole body into memory and closes it. A response with no body gives
        // "", which post, get and getArray treat as an empty result.
        val responseBody = response.body?.string().orEmpty()

        // isSuccessful covers codes 200 to 299. Redirects that OkHttp follows on its own arrive
        // here as their final status.
        if (!response.isSuccessful) {
            // Server error code from the JSON body, if the body is parseable and carries one
            val serverError = runCatching {
                // For example, a 409 with body {"error":"EMAIL_TAKEN"} yields "EMAIL_TAKEN". A
                // body without the key gives "" and becomes null. An HTML error page makes the
                // constructor throw, and runCatching turns that into null.
                JSONObject(responseBody).optString("error").ifBlank { null }
            }.getOrNull()
            // The message carries the status, the encoded path without its query, and the raw
            // body. The parsed error code travels separately, so callers can branch on it without
            // parsing text.
            throw PlatformApiException(
                response.code,
                "HTTP ${response.code} ${request.url.encodedPath}: $responseBody",
                serverError,
            )
        }

        return responseBody
    }

    // --- Registration ---

    override fun register(email: String, password: CharArray, deviceCode: String): String {
        // JSONObject only holds strings, so the CharArray is copied into a String to build the
        // request body.
        val passwordStr = String(password)
        val body = JSONObject()
            .put("email", email)
            .put("password", passwordStr)
            .put("deviceId", deviceCode)

        // The payload given to execute keeps the email but swaps the password for a mask and
        // leaves out deviceId.
        val response = post(
            "/api/v1/auth/register",
            body,
            logBody = JSONObject().put("email", email).put("password", "•••"),
        )
        // Only the new userId is read from the reply; a reply without it throws JSONException.
        return response.getString("userId")
    }

    override fun verifyEmail(email: String, code: String, deviceCode: String): PlatformApiClient.LoginResult {
        val body = JSONObject()
            .put("email", email)
            .put("code", code)
            .put("deviceId", deviceCode)

        val response = post("/api/v1/auth/verify-email", body)
        // Builds the same LoginResult shape as login. A missing or blank deviceId in the reply
        // becomes null, while missing tokens or securityLockEnabled throw.
        return PlatformApiClient.LoginResult(
            accessToken = response.getString("accessToken"),
            refreshToken = response.getString("refreshToken"),
            securityLockEnabled = response.getBoolean("securityLockEnabled"),
            deviceId = response.optString("deviceId", "").ifBlank { null },
        )
    }

    override fun resendVerificationCode(email: String) {
        val body = JSONObject().put("email", email)
        post("/api/v1/auth/resend-verification-code", body)
    }

    override fun requestRecoveryCode(accessToken: String) {
        // Identifies the user only through the Bearer token, so the body is an empty JSON object
        // "{}".
        post(
            path = "/api/v1/auth/request-recovery-code",
            body = JSONObject(),
            accessToken = accessToken,
        )
    }

    override fun verifyRecoveryCode(accessToken: String, code: String) {
        val body = JSONObject().put("code", code)
        post(
            path = "/api/v1/auth/verify-recovery-code",
            body = body,
            accessToken = accessToken,
        )
    }

    override fun forgotPassword(email: String) {
        val body = JSONObject().put("email", email)
        post("/api/v1/auth/forgot-password", body)
    }

    override fun resetPassword(email: String, code: String, newPassword: CharArray) {
        val body = JSONObject()
            .put("email", email)
            .put("code", code)
            .put("newPassword", String(newPassword))
        // The logged copy keeps the email and the code but masks newPassword.
        post(
            "/api/v1/auth/reset-password",
            body,
            logBody = JSONObject().put("email", email).put("code", code).put("newPassword", "•••"),
        )
    }

    override fun reportSecurityEvent(accessToken: String, eventType: String, attemptsAtLockout: Int?) {
        // attemptsAtLockout is sent only when non-null, so the server sees the key missing rather
        // than a JSON null.
        val body = JSONObject().put("eventType", eventType).apply {
            if (attemptsAtLockout != null) put("attemptsAtLockout", attemptsAtLockout)
        }
        post("/api/v1/auth/security-events", body, accessToken = accessToken)
    }

    // --- Login ---

    override fun login(email: String, password: CharArray, deviceCode: String): PlatformApiClient.LoginResult {
        val passwordStr = String(password)
        val body = JSONObject()
            .put("email", email)
            .put("password", passwordStr)
            .put("deviceId", deviceCode)

        // The logged copy masks the password and leaves out deviceId, the same pattern as
        // register.
        val response = post(
            "/api/v1/auth/login",
            body,
            logBody = JSONObject().put("email", email).put("password", "•••"),
        )
        return PlatformApiClient.LoginResult(
            accessToken = response.getString("accessToken"),
            refreshToken = response.getString("refreshToken"),
            securityLockEnabled = response.getBoolean("securityLockEnabled"),
            deviceId = response.optString("deviceId", "").ifBlank { null },
        )
    }

    // --- Token Refresh ---

    override fun refresh(refreshToken: String): PlatformApiClient.TokenPair {
        // Sends no Authorization header; the refresh token travels only in the body, so this works
        // after the access token has expired.
        val body = JSONObject().put("refreshToken", refreshToken)
        val response = post("/api/v1/auth/refresh", body)
        // Both tokens are read from the reply, so callers receive a full new pair rather than only
        // a new access token.
        return PlatformApiClient.TokenPair(
            accessToken = response.getString("accessToken"),
            refreshToken = response.getString("refreshToken"),
        )
    }

    // --- Logout ---

    override fun logout(accessToken: String) {
        post("/api/v1/auth/logout", JSONObject(), accessToken = accessToken)
    }

    // --- User Info ---

    override fun fetchMe(accessToken: String): PlatformApiClient.UserMeResult {
        // The reply is a single object. Organization and pendingReplacementRequest may be absent,
        // while stations, permissions, role and securityLockEnabled are required and throw
        // JSONException when missing.
        val response = get("/api/v1/users/me", accessToken)

        val org = response.optJSONObject("organization")
        // A user with no organization yet gets null here. When the object is present, all four of
        // its fields are required.
        val organization = org?.let {
            PlatformApiClient.OrganizationSummary(
                id = it.getString("id"),
                name = it.getString("name"),
                status = it.getString("status"),
                organizationCode = it.getString("organizationCode"),
            )
        }

        val stationsArray = response.getJSONArray("stations")
        // Keeps the server's order. An empty "stations" array gives an empty list, not null.
        val stations = (0 until stationsArray.length()).map { i ->
            val s = stationsArray.getJSONObject(i)
            PlatformApiClient.StationSummary(
                id = s.getString("id"),
                name = s.getString("name"),
            )
        }

        val permsArray = response.getJSONArray("permissions")
        val permissions = (0 until permsArray.length()).map { i ->
            permsArray.getString(i)
        }

        // Missing or JSON-null both give null here, so pendingReplacementRequest is null unless
        // the server sends an object.
        val pendingReplacementRequestJson = response.optJSONObject("pendingReplacementRequest")

        // role is read as the nested "code" string of the "role" object, not as a top-level field.
        return PlatformApiClient.UserMeResult(
            userId = response.getString("id"),
            displayName = response.getString("displayName"),
            organization = organization,
            stations = stations,
            role = response.getJSONObject("role").getString("code"),
            permissions = permissions,
            email = response.optString("email").ifBlank { null },
            pendingReplacementRequest = pendingReplacementRequestJson?.let {
                PlatformApiClient.PendingReplacementRequestSummary(
                    requestId = it.getString("requestId"),
                    status = it.getString("status"),
                    oldDeviceId = it.getString("oldDeviceId"),
                    newDeviceId = it.optString("newDeviceId").ifBlank { null },
                    expiresAt = it.getString("expiresAt"),
                    createdAt = it.getString("createdAt"),
                    approvedAt = it.optString("approvedAt").ifBlank { null },
                )
            },
            securityLockEnabled = response.getBoolean("securityLockEnabled"),
        )
    }

    // --- Health ---

    override fun checkReady(): Boolean {
        // Any failure counts as not ready: a non-2xx status, an unreachable host or an unparseable
        // body all end in false. Only a successful reply returns true, whatever its content.
        return try {
            get("/api/v1/ready")
            true
        } catch (_: Exception) {
            false
        }
    }

    // --- Onboarding ---

    override fun completeOnboarding(
        accessToken: String,
        tenantName: String,
        organizationName: String,
        agentName: String?,
    ): PlatformApiClient.OnboardingResult {
        // agentName is added only when non-null, so the key is left out rather than sent as JSON
        // null.
        val body = JSONObject()
            .put("tenantName", tenantName)
            .put("organizationName", organizationName)
            .apply {
                if (agentName != null) put("agentName", agentName)
            }

        // The third positional argument of post is accessToken, so this call is authenticated even
        // though the name is not given.
        val response = post("/api/v1/auth/complete-onboarding", body, accessToken)
        // Only the ids of the created organization and its default station are kept from the
        // reply.
        return PlatformApiClient.OnboardingResult(
            organizationId = response.getJSONObject("organization").getString("id"),
            stationId = response.getJSONObject("defaultStation").getString("id"),
        )
    }

    // --- Device Registration ---

    override fun registerDevice(
        accessToken: String,
        stationId: String,
        deviceCode: String,
        deviceName: String,
    ): PlatformApiClient.DeviceRegistrationResult {
        // Registers under a station, with the station id as a path segment. The reply carries a
        // device object and a separate device token that later runtime calls use as their Bearer
        // token.
        val body = JSONObject()
            .put("deviceCode", deviceCode)
            .put("deviceName", deviceName)

        val response = post("/api/v1/stations/$stationId/devices", body, accessToken)
        return PlatformApiClient.DeviceRegistrationResult(
            deviceId = response.getJSONObject("device").getString("id"),
            deviceToken = response.getString("deviceToken"),
        )
    }

    override fun linkDeviceSession(
        accessToken: String,
        deviceId: String,
        deviceToken: String,
    ): PlatformApiClient.LinkDeviceSessionResult {
        val body = JSONObject()
            .put("deviceToken", deviceToken)

        // Authenticated with the user access token, and also tagged so the OkHttp client can tell
        // this request apart from other posts.
        val response = post(
            "/api/v1/devices/$deviceId/link-session",
            body,
            accessToken,
            mobileReauthContext = "device-credential-link-session",
        )
        val relinked = response.getBoolean("relinked")
        // New tokens are read only when relinked is true. When it is false, the token fields are
        // not read and may be absent from the reply.
        val tokenPair = if (relinked) {
            PlatformApiClient.TokenPair(
                accessToken = response.getString("accessToken"),
                refreshToken = response.getString("refreshToken"),
            )
        } else {
            null
        }
        return PlatformApiClient.LinkDeviceSessionResult(
            relinked = relinked,
            tokens = tokenPair,
        )
    }

    // --- Runtime API ---

    override fun heartbeat(deviceToken: String) {
        // Sends an empty body; the device is identified only by the device token in the Bearer
        // header.
        post("/api/v1/runtime/heartbeat", JSONObject(), accessToken = deviceToken)
    }

    override fun syncBalance(
        deviceToken: String,
        logicalSlot: Int,
        verifiedBalance: String,
        confidence: String,
        verifiedAt: String,
    ): Boolean {
        // The balance and timestamp are sent as JSON strings exactly as given, so a value such as
        // "1500.00" reaches the server with no number conversion.
        val body = JSONObject()
            .put("logicalSlot", logicalSlot)
            .put("verifiedBalance", verifiedBalance)
            .put("confidence", confidence)
            .put("verifiedAt", verifiedAt)
        val response = post("/api/v1/runtime/balance", body, accessToken = deviceToken)
        // A reply without "updated", including an empty body, counts as false, so a 2xx alone does
        // not mean the value was stored.
        return response.optBoolean("updated", false)
    }

    override fun syncCommission(
        deviceToken: String,
        logicalSlot: Int,
        verifiedCommission: String,
        confidence: String,
        verifiedAt: String,
    ): Boolean {
        val body = JSONObject()
            .put("logicalSlot", logicalSlot)
            .put("verifiedCommission", verifiedCommission)
            .put("confidence", confidence)
            .put("verifiedAt", verifiedAt)
        // Same body shape and "updated" rule as syncBalance, with verifiedCommission in place of
        // verifiedBalance.
        val response = post("/api/v1/runtime/commission", body, accessToken = deviceToken)
        return response.optBoolean("updated", false)
    }

    // --- USSD Catalog ---

    // Device credential authenticated via `deviceToken` Bearer header.
    override fun getUssdCatalog(deviceToken: String, pairs: String): List<PlatformApiClient.UssdCatalogPair> {
        // pairs is inserted into the query without encoding, so the caller must pass it in the
        // form the endpoint expects.
        val response = get("/api/v1/ussd/catalog?pairs=$pairs", accessToken = deviceToken)
        val arr = response.getJSONArray("pairs")
        return (0 until arr.length()).map { i ->
            val obj = arr.getJSONObject(i)
            val flowsArr = obj.getJSONArray("flows")
            PlatformApiClient.UssdCatalogPair(
                country = obj.getString("country"),
                operator = obj.getString("operator"),
                status = obj.getString("status"),
                flows = (0 until flowsArr.length()).map { j ->
                    val flowObj = flowsArr.getJSONObject(j)
                    // The "definition" array is turned back into a JSON string and not parsed, so
                    // its structure is left to whoever consumes definitionJson. version must be an
                    // integer or the parse throws.
                    PlatformApiClient.UssdCatalogFlow(
                        operation = flowObj.getString("operation"),
                        flowId = flowObj.getString("flowId"),
                        version = flowObj.getInt("version"),
                        checksum = flowObj.getString("checksum"),
                        definitionJson = flowObj.getJSONArray("definition").toString(),
                    )
                },
            )
        }
    }

    // --- Communication Profiles ---

    // Device credential authenticated via `deviceToken` Bearer header.
    override fun syncCommunicationProfiles(
        deviceToken: String,
        profiles: List<PlatformApiClient.CommunicationProfileReport>,
    ) {
        // Builds {"profiles":[...]}, keeping the list order, and an empty list sends an empty
        // array.
        val body = JSONObject().put(
            "profiles",
            JSONArray().apply {
                profiles.forEach { profile ->
                    put(
                        JSONObject()
                            .put("type", profile.type)
                            .put("operatorId", profile.operatorId)
                            .put("countryId", profile.countryId)
                            .apply {
                                // Each optional field is written only when non-null, so absent
                                // values are left out instead of being sent as null.
                                profile.iccid?.let { put("iccid", it) }
                                profile.eid?.let { put("eid", it) }
                                profile.logicalSlot?.let { put("logicalSlot", it) }
                                profile.physicalSlot?.let { put("physicalSlot", it) }
                            },
                    )
                }
            },
        )
        post("/api/v1/runtime/communication-profiles", body, accessToken = deviceToken)
    }

    // --- Team ---

    override fun listMembers(accessToken: String, organizationId: String): List<PlatformApiClient.MemberSummary> {
        // The endpoint replies with a bare array, which is why getArray is used. Each element must
        // have user and role objects, or toMemberSummary throws.
        val array = getArray("/api/v1/organizations/$organizationId/members", accessToken)
        return (0 until array.length()).map { i -> array.getJSONObject(i).toMemberSummary() }
    }

    override fun removeMember(accessToken: String, organizationId: String, memberId: String) {
        delete("/api/v1/organizations/$organizationId/members/$memberId", accessToken)
    }

    override fun listInvitations(accessToken: String, organizationId: String): List<PlatformApiClient.InvitationSummary> {
        val array = getArray("/api/v1/organizations/$organizationId/invitations", accessToken)
        return (0 until array.length()).map { i -> array.getJSONObject(i).toInvitationSummary() }
    }

    override fun inviteMember(
        accessToken: String,
        organizationId: String,
        email: String,
        roleCode: String,
    ): PlatformApiClient.InvitationSummary {
        val body = JSONObject()
            .put("email", email)
            .put("role", roleCode)
        // The role code is sent under the key "role". The created invitation comes back as the
        // top-level object and is parsed directly.
        return post("/api/v1/organizations/$organizationId/invitations", body, accessToken)
            .toInvitationSummary()
    }

    override fun revokeInvitation(accessToken: String, organizationId: String, invitationId: String) {
        delete("/api/v1/organizations/$organizationId/invitations/$invitationId", accessToken)
    }

    override fun resendInvitation(accessToken: String, organizationId: String, invitationId: String): PlatformApiClient.ResendInvitationResult {
        // The reply is an invitation object with an extra emailDelivered flag, so the same object
        // feeds both toInvitationSummary and the flag.
        val response = post("/api/v1/organizations/$organizationId/invitations/$invitationId/resend", JSONObject(), accessToken)
        return PlatformApiClient.ResendInvitationResult(
            invitation = response.toInvitationSummary(),
            emailDelivered = response.getBoolean("emailDelivered"),
        )
    }

    // --- App Release Policy ---

    override fun checkVersionPolicy(versionCode: Int, channel: String): PlatformApiClient.VersionPolicyResult {
        // Unauthenticated. channel is inserted into the query without encoding.
        val response = get("/api/v1/app-releases/version-policy?channel=$channel&versionCode=$versionCode")

        // Missing optional fields fall back to "", 0 or false. minimumSupportedVersionCode is null
        // when the key is absent, JSON null or -1, and otherwise its integer value; for example 42
        // gives 42 and -1 gives null.
        return PlatformApiClient.VersionPolicyResult(
            status = response.getString("status"),
            latestVersion = response.optString("latestVersion", ""),
            latestVersionCode = response.optInt("latestVersionCode", 0),
            minimumSupportedVersionCode = if (response.isNull("minimumSupportedVersionCode") ||
                response.optInt("minimumSupportedVersionCode", -1) == -1) null
            else response.optInt("minimumSupportedVersionCode", 0),
            downloadEnabled = response.optBoolean("downloadEnabled", false),
            mandatoryUpdate = response.optBoolean("mandatoryUpdate", false),
            expiresAt = response.optString("expiresAt", "").ifBlank { null },
            title = response.optString("title", ""),
            message = response.optString("message", ""),
            buttonText = response.optString("buttonText", ""),
        )
    }

    override fun syncTransactions(
        deviceToken: String,
        transactions: List<PlatformApiClient.TransactionSyncItem>,
    ): List<PlatformApiClient.TransactionSyncResult> {
        // Builds {"transactions":[...]}, one object per item in list order. The results come back
        // keyed by transactionUid, so callers match them by uid and not by position.
        val body = JSONObject()
            .put(
                "transactions",
                JSONArray().apply {
                    transactions.forEach { transaction ->
                        put(
                            JSONObject()
                                .put("transactionUid", transaction.transactionUid)
                                .put("organizationId", transaction.organizationId)
                                .put("status", transaction.status)
                                .put("transactionType", transaction.transactionType)
                                .put("amount", transaction.amount)
                                .put("reference", transaction.reference)
                                .put("country", transaction.country)
                                .put("currency", transaction.currency)
                                .put("operator", transaction.operator)
                                .put("createdAt", transaction.createdAt)
                                .apply {
                                    // These optional fields are left out entirely when null.
                                    transaction.userId?.let { put("userId", it) }
                                    transaction.stationId?.let { put("stationId", it) }
                                    transaction.nodeId?.let { put("nodeId", it) }
                                    transaction.fee?.let { put("fee", it) }
                                    transaction.commission?.let { put("commission", it) }
                                    transaction.sourceSimSlot?.let { put("sourceSimSlot", it) }
                                    transaction.checkResult?.let { put("checkResult", it) }
                                    // With org.json, putting a Kotlin null would remove the key,
                                    // so JSONObject.NULL is used. That keeps these three keys
                                    // always present with an explicit null.
                                    put("counterpartyName", transaction.counterpartyName ?: JSONObject.NULL)
                                    put("counterpartyPhone", transaction.counterpartyPhone ?: JSONObject.NULL)
                                    put("externalSubtype", transaction.externalSubtype ?: JSONObject.NULL)
                                },
                        )
                    }
                },
            )

        val response = post("/api/v1/runtime/transactions/sync", body, accessToken = deviceToken)
        // A reply without "results" throws JSONException. A blank reason in a result becomes null.
        val results = response.getJSONArray("results")
        return (0 until results.length()).map { index ->
            val item = results.getJSONObject(index)
            PlatformApiClient.TransactionSyncResult(
                transactionUid = item.getString("transactionUid"),
                outcome = item.getString("outcome"),
                reason = item.optString("reason", "").ifBlank { null },
            )
        }
    }

    // --- Replacement Request Workflow ---

    override fun createReplacementRequest(accessToken: String, oldDeviceId: String): PlatformApiClient.ReplacementRequestSummary {
        val body = JSONObject().put("oldDeviceId", oldDeviceId)
        // Each call in this workflow returns the request's current state through the shared
        // toReplacementRequestSummary parser.
        return post("/api/v1/replacement-requests", body, accessToken).toReplacementRequestSummary()
    }

    override fun verifyReplacementOtp(accessToken: String, requestId: String, code: String): PlatformApiClient.ReplacementRequestSummary {
        val body = JSONObject().put("code", code)
        return post("/api/v1/replacement-requests/$requestId/verify-otp", body, accessToken).toReplacementRequestSummary()
    }

    override fun resendReplacementOtp(accessToken: String, requestId: String): PlatformApiClient.ReplacementRequestSummary {
        return post("/api/v1/replacement-requests/$requestId/resend-otp", JSONObject(), accessToken).toReplacementRequestSummary()
    }

    override fun getReplacementRequest(accessToken: String, requestId: String): PlatformApiClient.ReplacementRequestSummary {
        return get("/api/v1/replacement-requests/$requestId", accessToken).toReplacementRequestSummary()
    }

    override fun completeReplacementEnrollment(
        accessToken: String,
        requestId: String,
        deviceCode: String,
        deviceName: String,
        osVersion: String?,
        appVersion: String?,
        imei: String?,
        androidId: String?,
        model: String?,
        manufacturer: String?,
        androidLegacyId: String?,
    ): PlatformApiClient.CompleteEnrollmentResult {
        // Device details are optional; each one is sent only when non-null, and deviceCode and
        // deviceName are always sent.
        val body = JSONObject()
            .put("deviceCode", deviceCode)
            .put("deviceName", deviceName)
            .apply {
                if (osVersion != null) put("osVersion", osVersion)
                if (appVersion != null) put("appVersion", appVersion)
                if (imei != null) put("imei", imei)
                if (androidId != null) put("androidId", androidId)
                if (model != null) put("model", model)
                if (manufacturer != null) put("manufacturer", manufacturer)
                if (androidLegacyId != null) put("androidLegacyId", androidLegacyId)
            }

        val response = post("/api/v1/replacement-requests/$requestId/complete-enrollment", body, accessToken)
        // The updated request is nested under "request", while the new device id, code and token
        // sit at the top level of the reply.
        return PlatformApiClient.CompleteEnrollmentResult(
            request = response.getJSONObject("request").toReplacementRequestSummary(),
            newDeviceId = response.getString("newDeviceId"),
            deviceCode = response.getString("deviceCode"),
            deviceToken = response.getString("deviceToken"),
        )
    }

    /**
     * Fields that may be missing map blank to null through optString, while requestId,
     * requesterId, oldDeviceId, status, createdAt and expiresAt are required and throw when
     * absent.
     */
    private fun JSONObject.toReplacementRequestSummary(): PlatformApiClient.ReplacementRequestSummary {
        return PlatformApiClient.ReplacementRequestSummary(
            requestId = getString("requestId"),
            requesterId = getString("requesterId"),
            oldDeviceId = getString("oldDeviceId"),
            newDeviceId = optString("newDeviceId").ifBlank { null },
            status = getString("status"),
            createdAt = getString("createdAt"),
            expiresAt = getString("expiresAt"),
            otpVerifiedAt = optString("otpVerifiedAt").ifBlank { null },
            approvedBy = optString("approvedBy").ifBlank { null },
            approvedAt = optString("approvedAt").ifBlank { null },
            rejectedBy = optString("rejectedBy").ifBlank { null },
            rejectedAt = optString("rejectedAt").ifBlank { null },
            rejectionReason = optString("rejectionReason").ifBlank { null },
        )
    }

    /**
     * The display name and email come from the nested user object and the role from the nested
     * role object. Only the email may be missing, and then it becomes null.
     */
    private fun JSONObject.toMemberSummary(): PlatformApiClient.MemberSummary {
        val user = getJSONObject("user")
        val role = getJSONObject("role")
        return PlatformApiClient.MemberSummary(
            id = getString("id"),
            userId = getString("userId"),
            displayName = user.getString("displayName"),
            email = user.optString("email").ifBlank { null },
            roleCode = role.getString("code"),
            roleName = role.getString("name"),
            status = getString("status"),
        )
    }

    /**
     * Shared by listInvitations, inviteMember and resendInvitation. Every field is required, so a
     * missing role object or expiresAt throws JSONException.
     */
    private fun JSONObject.toInvitationSummary(): PlatformApiClient.InvitationSummary {
        val role = getJSONObject("role")
        return PlatformApiClient.InvitationSummary(
            id = getString("id"),
            email = getString("email"),
            roleCode = role.getString("code"),
            roleName = role.getString("name"),
            status = getString("status"),
            expiresAt = getString("expiresAt"),
        )
    }
}
