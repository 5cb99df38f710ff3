// Stands in for the two outside servers the app talks to and that can't be had here: the platform
// backend (PlatformApiClientImpl at https://api.service.example, PlatformAuthenticator's refresh at
// https://api.platform.example; both reach this server through the system property
// PlatformApiClientImpl.BASE_URL_PROPERTY) and the execution runtime server (HustlerPayV2ApiClient
// REST and RuntimeWebSocketClient, base URL typed on the Runtime screen). One HTTP + WebSocket
// server on 127.0.0.1 (OkHttp MockWebServer with a dispatcher) keeps in memory what the app sends and
// answers every /api/v1 endpoint from that state. Runs in-process (start/close) or standalone (main).
package com.galriren.momoassistant.stubs

import java.net.InetAddress
import java.security.MessageDigest
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps fake platform and runtime state in plain maps and lists, and serves it over HTTP and
 * WebSocket. `start` installs a dispatcher that handles each request while holding this object's
 * lock, and turns any exception into a 400 BAD_REQUEST. `route` takes the path segments after "v1"
 * and first serves the calls that need no user session: readiness, version policy, public auth,
 * the WebSocket upgrade, and calls that need a device token. Everything else needs a bearer access
 * token that maps to an account, and is handed to the auth, organization, replacement or runtime
 * handlers, which read and change the shared state. The public synchronized methods change the
 * same state from outside, and `enqueueJob` also sends JOB_ASSIGNED to the sockets opened by the
 * node's owner.
 */
class PlatformServerStandIn : AutoCloseable {

    class Account(val id: String, val email: String, var password: String) {
        var verified = false
        var displayName: String = email.substringBefore('@')
        var securityLockEnabled = false
    }
    class Member(val id: String, val userId: String, val organizationId: String, var role: String, var status: String = "ACTIVE")
    class Organization(val id: String, val name: String, val code: String, var status: String = "ACTIVE")
    class Station(val id: String, val organizationId: String, val name: String)
    class Device(val id: String, val stationId: String, val code: String, val name: String, var token: String) {
        var status = "ACTIVE"
        var lastHeartbeatAt: Long? = null
        var profiles = JSONArray()
    }
    class Invitation(val id: String, val organizationId: String, val email: String, val role: String) {
        var status = "PENDING"
        val expiresAt: String = Instant.now().plusSeconds(7 * 86_400L).toString()
    }
    class Replacement(val id: String, val requesterId: String, val oldDeviceId: String, var otp: String) {
        var status = "PENDING_OTP"
        val createdAt: String = Instant.now().toString()
        var expiresAt: Instant = Instant.now().plusSeconds(3_600L)
        var otpAttempts = 0
        var resends = 0
        var otpVerifiedAt: String? = null
        var approvedBy: String? = null
        var approvedAt: String? = null
        var rejectedBy: String? = null
        var rejectedAt: String? = null
        var rejectionReason: String? = null
        var newDeviceId: String? = null
    }
    class Node(val id: String, val code: String, val ownerUserId: String, val body: JSONObject)
    class Runtime(val id: String, val nodeId: String, var version: String) {
        val sims = mutableListOf<JSONObject>()
        var status = "REGISTERED"
        var lastHeartbeat: JSONObject? = null
    }
    class Release(val versionName: String, val versionCode: Int, val title: String, val message: String, val buttonText: String)
    /** A release channel: its published releases, the oldest build it still serves, when its beta ends. */
    class ReleaseChannel(val releases: MutableList<Release>, var minimumSupportedVersionCode: Int? = null, var expiresAt: Instant? = null)
    class Job(val id: String, val runtimeId: String, val type: String, val payload: JSONObject) {
        var status = "QUEUED"
        var report: JSONObject? = null
    }

    // ── State (everything the app sent, plus what this server's own calls put in) ──────────────
    val accounts = mutableMapOf<String, Account>()               // by e-mail
    val emailCodes = mutableMapOf<String, String>()              // last code mailed, by e-mail
    val organizations = mutableMapOf<String, Organization>()
    val stations = mutableMapOf<String, Station>()
    val members = mutableListOf<Member>()
    val invitations = mutableMapOf<String, Invitation>()
    val devices = mutableMapOf<String, Device>()
    val replacements = mutableMapOf<String, Replacement>()
    val securityEvents = mutableListOf<JSONObject>()
    val transactions = mutableMapOf<String, JSONObject>()        // synced, by transactionUid
    val transactionBatches = mutableListOf<Int>()                // size of each sync request
    val balances = mutableMapOf<String, JSONObject>()            // "deviceId:slot"
    val commissions = mutableMapOf<String, JSONObject>()
    val nodes = mutableMapOf<String, Node>()
    val runtimes = mutableMapOf<String, Runtime>()
    val sims = mutableMapOf<String, JSONObject>()
    val jobs = mutableMapOf<String, Job>()                       // insertion order = queue order
    val runtimeEvents = mutableMapOf<String, JSONObject>()       // by eventId
    /** Catalog pairs "GH:MTN" → flows by operation; filled by [publishFlow]. */
    val catalog = mutableMapOf<String, MutableMap<String, JSONObject>>()
    /** Release table by channel; the app's own build is the one published. */
    val releaseChannels = mutableMapOf("BETA" to ReleaseChannel(mutableListOf(Release("1.0.0-beta.9", 10009, "", "", ""))))

    private val accessTokens = mutableMapOf<String, String>()    // token → user id
    private val refreshTokens = mutableMapOf<String, String>()
    private val sockets = mutableMapOf<WebSocket, String>()      // open runtime sockets → user id
    private val ids = AtomicInteger(0)
    private val server = MockWebServer()

    val baseUrl: String get() = server.url("/").toString().trimEnd('/')

    fun start(port: Int = 0): PlatformServerStandIn = apply {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@PlatformServerStandIn) {
                try {
                    route(request)
                } catch (e: Exception) {
                    err(400, "BAD_REQUEST", e.message ?: e.toString())
                }
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
    }

    override fun close() = server.shutdown()

    // ── Own calls: what an operator or the platform's back office would do ──────────────────────

    /** A verified account that owns an organization with one station, as after onboarding. */
    @Synchronized
    fun createAccount(email: String, password: String, organizationName: String = "Org ${email.substringBefore('@')}"): Account {
        val account = Account(newId("usr"), email, password).also { it.verified = true; accounts[email] = it }
        onboard(account, organizationName, null)
        return account
    }

    /** Signs every issued access token out (as on expiry); with [refreshToo] the session can't be renewed. */
    @Synchronized
    fun expireSessions(refreshToo: Boolean = false) {
        accessTokens.clear()
        if (refreshToo) refreshTokens.clear()
    }

    @Synchronized
    fun revokeDevice(deviceId: String) { devices.getValue(deviceId).status = "REVOKED" }

    @Synchronized
    fun approveReplacement(requestId: String, approvedBy: String = "admin") = replacements.getValue(requestId).run {
        status = "APPROVED"; this.approvedBy = approvedBy; approvedAt = Instant.now().toString()
    }

    @Synchronized
    fun rejectReplacement(requestId: String, reason: String) = replacements.getValue(requestId).run {
        status = "REJECTED"; rejectedBy = "admin"; rejectedAt = Instant.now().toString(); rejectionReason = reason
    }

    @Synchronized
    fun publishRelease(channel: String, release: Release) {
        releaseChannels.getOrPut(channel) { ReleaseChannel(mutableListOf()) }.releases += release
    }

    /** Publishes a flow definition; the checksum is the server's sha256 unless one is forced. */
    @Synchronized
    fun publishFlow(country: String, operator: String, operation: String, version: Int, definition: JSONArray, checksum: String? = null) {
        catalog.getOrPut("$country:$operator") { mutableMapOf() }[operation] = JSONObject()
            .put("operation", operation)
            .put("flowId", "flow-$country-$operator-$operation-v$version")
            .put("version", version)
            .put("checksum", checksum ?: "sha256:" + sha256(canonical(definition)))
            .put("definition", definition)
    }

    /** Queues a job for [runtimeId] and tells its open sockets with JOB_ASSIGNED. */
    @Synchronized
    fun enqueueJob(runtimeId: String, type: String, providerCode: String, phoneNumber: String, amount: Double, beneficiaryDisplayName: String? = null): String {
        val job = Job(newId("job"), runtimeId, type, JSONObject()
            .put("type", type).put("providerCode", providerCode).put("phoneNumber", phoneNumber).put("amount", amount)
            .put("transactionId", newId("trx")).put("beneficiaryDisplayName", beneficiaryDisplayName ?: JSONObject.NULL))
        jobs[job.id] = job
        val node = nodes[runtimes[runtimeId]?.nodeId]
        val message = JSONObject().put("type", "JOB_ASSIGNED").put("nodeId", node?.id ?: JSONObject.NULL).toString()
        sockets.filterValues { it == node?.ownerUserId }.keys.forEach { it.send(message) }
        return job.id
    }

    // ── Routing ─────────────────────────────────────────────────────────────────────────────────

    private fun route(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val p = url.pathSegments.dropWhile { it != "v1" }.drop(1)
        val method = request.method!!
        val body = request.body.readUtf8().let { if (it.isBlank()) JSONObject() else JSONObject(it) }
        val bearer = request.getHeader("Authorization")?.removePrefix("Bearer ")
        val user = bearer?.let { accessTokens[it] }?.let { id -> accounts.values.firstOrNull { it.id == id } }
        val device = bearer?.let { t -> devices.values.firstOrNull { it.token == t && it.status == "ACTIVE" } }
        val key = "$method ${p.joinToString("/")}"

        when {
            key == "GET ready" -> return ok(JSONObject().put("status", "UP"))
            key == "GET app-releases/version-policy" -> return versionPolicy(url.queryParameter("channel"), url.queryParameter("versionCode")?.toInt() ?: 0)
            p.firstOrNull() == "auth" && p.getOrNull(1) in PUBLIC_AUTH -> return auth(p[1], body)
            key == "GET execution/ws" -> return webSocket(url.queryParameter("token"))
            p.firstOrNull() == "runtime" && p.getOrNull(1) != "events" ->
                return if (device == null) err(401, "INVALID_DEVICE_TOKEN") else deviceCall(p.drop(1), body, device)
            key == "GET ussd/catalog" ->
                return if (device == null) err(401, "INVALID_DEVICE_TOKEN") else catalogFor(url.queryParameter("pairs").orEmpty())
        }
        user ?: return err(401, "UNAUTHORIZED", "Access token missing or expired")
        return when {
            p.firstOrNull() == "auth" -> auth(p[1], body, user, bearer)
            key == "GET users/me" -> ok(me(user))
            p.firstOrNull() == "stations" && p.getOrNull(2) == "devices" && method == "POST" -> registerDevice(user, p[1], body)
            p.firstOrNull() == "devices" && p.getOrNull(2) == "link-session" -> linkSession(user, p[1], body)
            p.firstOrNull() == "organizations" -> organizationCall(user, method, p.drop(1), body)
            p.firstOrNull() == "replacement-requests" -> replacementCall(user, method, p.drop(1), body)
            else -> runtimeCall(user, method, p, body, url.queryParameter("nodeId") ?: url.queryParameter("deviceId"))
        }
    }

    // ── Platform: accounts and sessions ─────────────────────────────────────────────────────────

    private fun auth(action: String, body: JSONObject, user: Account? = null, bearer: String? = null): MockResponse {
        val email = body.optString("email")
        val account = accounts[email]
        return when (action) {
            "register" -> {
                if (account != null) return err(409, "EMAIL_ALREADY_REGISTERED", "Email already registered")
                val created = Account(newId("usr"), email, body.getString("password"))
                accounts[email] = created
                mailCode(email, "verification")
                ok(JSONObject().put("userId", created.id), 201)
            }
            "resend-verification-code" -> if (account == null) err(404, "ACCOUNT_NOT_FOUND") else { mailCode(email, "verification"); ok() }
            "verify-email" -> when {
                account == null -> err(404, "ACCOUNT_NOT_FOUND")
                emailCodes[email] != body.optString("code") -> err(400, "INVALID_CODE", "Invalid code")
                else -> {
                    account.verified = true
                    emailCodes.remove(email)
                    invitations.values.filter { it.email == email && it.status == "PENDING" }.forEach { inv ->
                        inv.status = "ACCEPTED"
                        members += Member(newId("mbr"), account.id, inv.organizationId, inv.role)
                    }
                    ok(session(account, body.optString("deviceId")))
                }
            }
            "login" -> when {
                account == null || account.password != body.optString("password") -> err(401, "INVALID_CREDENTIALS", "Invalid email or password")
                !account.verified -> err(403, "EMAIL_NOT_VERIFIED", "Email not verified")
                else -> ok(session(account, body.optString("deviceId")))
            }
            "refresh" -> {
                val userId = refreshTokens.remove(body.optString("refreshToken")) ?: return err(401, "INVALID_REFRESH_TOKEN")
                ok(session(accounts.values.first { it.id == userId }, null))
            }
            "forgot-password" -> { if (account != null) mailCode(email, "password reset"); ok() }
            "reset-password" -> if (account == null || emailCodes[email] != body.optString("code")) {
                err(400, "INVALID_CODE", "Invalid code")
            } else {
                account.password = body.getString("newPassword"); emailCodes.remove(email); ok()
            }
            "logout" -> { accessTokens.remove(bearer); refreshTokens.values.removeAll { it == user!!.id }; ok() }
            "request-recovery-code" -> { mailCode(user!!.email, "recovery"); ok() }
            "verify-recovery-code" ->
                if (emailCodes[user!!.email] == body.optString("code")) { emailCodes.remove(user.email); ok() } else err(400, "INVALID_CODE", "Invalid code")
            "security-events" -> { securityEvents += body.put("userId", user!!.id); ok(status = 201) }
            "complete-onboarding" -> {
                if (membership(user!!) != null) return err(409, "ALREADY_ONBOARDED")
                val (org, station) = onboard(user, body.getString("organizationName"), body.optString("agentName").ifBlank { null })
                ok(JSONObject().put("organization", orgJson(org)).put("defaultStation", JSONObject().put("id", station.id).put("name", station.name)), 201)
            }
            else -> err(404, "NOT_FOUND")
        }
    }

    private fun session(account: Account, deviceCode: String?): JSONObject {
        val membership = membership(account)
        val access = jwt(account.id, membership?.role, membership?.organizationId)
        val refresh = "rt-" + UUID.randomUUID()
        accessTokens[access] = account.id
        refreshTokens[refresh] = account.id
        val device = devices.values.firstOrNull { it.code == deviceCode && it.status == "ACTIVE" }
        return JSONObject().put("accessToken", access).put("refreshToken", refresh)
            .put("securityLockEnabled", account.securityLockEnabled).put("deviceId", device?.id ?: JSONObject.NULL)
    }

    private fun onboard(account: Account, organizationName: String, agentName: String?): Pair<Organization, Station> {
        val org = Organization(newId("org"), organizationName, organizationName.uppercase().filter { it.isLetterOrDigit() }.take(6).ifEmpty { "ORG" })
        val station = Station(newId("stn"), org.id, "Station principale")
        organizations[org.id] = org
        stations[station.id] = station
        members += Member(newId("mbr"), account.id, org.id, "ORG_ADMIN")
        agentName?.let { account.displayName = it }
        return org to station
    }

    private fun me(user: Account): JSONObject {
        val membership = membership(user)
        val org = organizations[membership?.organizationId]
        val pending = replacements.values.lastOrNull { it.requesterId == user.id && it.status in OPEN_REPLACEMENT }
        return JSONObject().put("id", user.id).put("displayName", user.displayName).put("email", user.email)
            .put("organization", org?.let(::orgJson) ?: JSONObject.NULL)
            .put("stations", JSONArray(stations.values.filter { it.organizationId == org?.id }.map { JSONObject().put("id", it.id).put("name", it.name) }))
            .put("role", JSONObject().put("code", membership?.role ?: "AGENT").put("name", ROLE_NAMES[membership?.role ?: "AGENT"]))
            .put("permissions", JSONArray(PERMISSIONS[membership?.role].orEmpty()))
            .put("pendingReplacementRequest", pending?.let {
                JSONObject().put("requestId", it.id).put("status", it.status).put("oldDeviceId", it.oldDeviceId)
                    .put("newDeviceId", it.newDeviceId ?: JSONObject.NULL).put("expiresAt", it.expiresAt.toString())
                    .put("createdAt", it.createdAt).put("approvedAt", it.approvedAt ?: JSONObject.NULL)
            } ?: JSONObject.NULL)
            .put("securityLockEnabled", user.securityLockEnabled)
    }

    // ── Platform: devices and device-token calls ────────────────────────────────────────────────

    private fun registerDevice(user: Account, stationId: String, body: JSONObject): MockResponse {
        val station = stations[stationId] ?: return err(404, "STATION_NOT_FOUND")
        if (membership(user)?.organizationId != station.organizationId) return err(403, "FORBIDDEN")
        val code = body.getString("deviceCode")
        val device = devices.values.firstOrNull { it.code == code && it.stationId == stationId && it.status == "ACTIVE" }
            ?.apply { token = "dt-" + UUID.randomUUID() }
            ?: Device(newId("dev"), stationId, code, body.optString("deviceName"), "dt-" + UUID.randomUUID()).also { devices[it.id] = it }
        return ok(JSONObject().put("device", JSONObject().put("id", device.id).put("code", device.code).put("name", device.name)).put("deviceToken", device.token), 201)
    }

    private fun linkSession(user: Account, deviceId: String, body: JSONObject): MockResponse {
        val device = devices[deviceId] ?: return err(404, "DEVICE_NOT_FOUND")
        if (device.token != body.optString("deviceToken") || device.status != "ACTIVE") return ok(JSONObject().put("relinked", false))
        return ok(session(user, device.code).put("relinked", true))
    }

    private fun deviceCall(p: List<String>, body: JSONObject, device: Device): MockResponse = when (p.joinToString("/")) {
        "heartbeat" -> { device.lastHeartbeatAt = System.currentTimeMillis(); ok() }
        "balance", "commission" -> {
            val store = if (p[0] == "balance") balances else commissions
            val previous = store.put("${device.id}:${body.getInt("logicalSlot")}", body)
            ok(JSONObject().put("updated", previous?.toString() != body.toString()))
        }
        "communication-profiles" -> { device.profiles = body.getJSONArray("profiles"); ok() }
        "transactions/sync" -> {
            val orgId = stations[device.stationId]?.organizationId
            val items = body.getJSONArray("transactions")
            transactionBatches += items.length()
            val results = JSONArray()
            for (i in 0 until items.length()) {
                val tx = items.getJSONObject(i)
                val uid = tx.optString("transactionUid")
                val known = transactions[uid]
                val (outcome, reason) = when {
                    REQUIRED_TX_FIELDS.any { tx.optString(it).isBlank() } -> "REJECTED" to "MISSING_FIELD"
                    tx.getString("organizationId") != orgId -> "REJECTED" to "ORGANIZATION_MISMATCH"
                    known != null && known.optString("status") == tx.optString("status") -> "DUPLICATE_IGNORED" to null
                    else -> { transactions[uid] = tx.put("deviceId", device.id); "ACCEPTED" to null }
                }
                results.put(JSONObject().put("transactionUid", uid).put("outcome", outcome).put("reason", reason ?: JSONObject.NULL))
            }
            ok(JSONObject().put("results", results))
        }
        else -> err(404, "NOT_FOUND")
    }

    private fun catalogFor(pairs: String): MockResponse = ok(JSONObject().put("pairs", JSONArray(
        pairs.split(',').filter { it.contains(':') }.distinct().map { pair ->
            val flows = catalog[pair]
            JSONObject().put("country", pair.substringBefore(':')).put("operator", pair.substringAfter(':'))
                .put("status", if (flows.isNullOrEmpty()) "UNKNOWN" else "KNOWN")
                .put("flows", JSONArray(flows?.values.orEmpty()))
        },
    )))

    private fun versionPolicy(channel: String?, versionCode: Int): MockResponse {
        val table = releaseChannels[channel] ?: return err(404, "CHANNEL_NOT_FOUND")
        val latest = table.releases.maxByOrNull { it.versionCode } ?: return err(404, "NO_RELEASE")
        val minimum = table.minimumSupportedVersionCode
        val status = when {
            table.expiresAt?.isBefore(Instant.now()) == true -> "BETA_EXPIRED"
            minimum != null && versionCode < minimum -> "SECURITY_UPDATE_REQUIRED"
            versionCode < latest.versionCode -> "UPDATE_AVAILABLE"
            else -> "UP_TO_DATE"
        }
        val texts = latest.takeIf { status != "UP_TO_DATE" }
        return ok(JSONObject().put("status", status)
            .put("latestVersion", latest.versionName).put("latestVersionCode", latest.versionCode)
            .put("minimumSupportedVersionCode", minimum ?: JSONObject.NULL).put("downloadEnabled", true)
            .put("mandatoryUpdate", status != "UP_TO_DATE" && status != "UPDATE_AVAILABLE")
            .put("expiresAt", table.expiresAt?.toString() ?: JSONObject.NULL)
            .put("title", texts?.title.orEmpty()).put("message", texts?.message.orEmpty()).put("buttonText", texts?.buttonText.orEmpty()))
    }

    // ── Platform: members and invitations ───────────────────────────────────────────────────────

    private fun organizationCall(user: Account, method: String, p: List<String>, body: JSONObject): MockResponse {
        val orgId = p[0]
        val me = membership(user)?.takeIf { it.organizationId == orgId } ?: return err(403, "NOT_A_MEMBER")
        val admin = me.role == "ORG_ADMIN"
        val target = p.getOrNull(2)
        return when ("$method ${p.drop(1).firstOrNull()}${if (p.size > 3) "/" + p[3] else ""}") {
            "GET members" -> ok(JSONArray(members.filter { it.organizationId == orgId && it.status == "ACTIVE" }.map { m ->
                val account = accounts.values.first { it.id == m.userId }
                JSONObject().put("id", m.id).put("userId", m.userId).put("status", m.status)
                    .put("user", JSONObject().put("displayName", account.displayName).put("email", account.email))
                    .put("role", JSONObject().put("code", m.role).put("name", ROLE_NAMES[m.role]))
            }))
            "DELETE members" -> {
                val m = members.firstOrNull { it.id == target && it.organizationId == orgId && it.status == "ACTIVE" } ?: return err(404, "MEMBER_NOT_FOUND")
                if (!admin) return err(403, "FORBIDDEN")
                if (m.role == "ORG_ADMIN" && members.count { it.organizationId == orgId && it.role == "ORG_ADMIN" && it.status == "ACTIVE" } == 1) {
                    return err(409, "LAST_ADMIN", "Cannot remove the last administrator")
                }
                m.status = "REMOVED"; ok(status = 204)
            }
            "GET invitations" -> ok(JSONArray(invitations.values.filter { it.organizationId == orgId }.map(::invitationJson)))
            "POST invitations" -> {
                if (!admin) return err(403, "FORBIDDEN")
                val email = body.getString("email")
                if (invitations.values.any { it.organizationId == orgId && it.email == email && it.status == "PENDING" }) return err(409, "INVITATION_EXISTS")
                val inv = Invitation(newId("inv"), orgId, email, body.getString("role")).also { invitations[it.id] = it }
                println("[stand-in] invitation mailed to $email for ${organizations[orgId]?.name}")
                ok(invitationJson(inv), 201)
            }
            "DELETE invitations", "POST invitations/resend" -> {
                val inv = invitations[target]?.takeIf { it.organizationId == orgId } ?: return err(404, "INVITATION_NOT_FOUND")
                if (!admin) return err(403, "FORBIDDEN")
                if (inv.status != "PENDING") return err(409, "INVITATION_NOT_PENDING")
                if (method == "DELETE") { inv.status = "REVOKED"; ok(status = 204) } else {
                    println("[stand-in] invitation mailed again to ${inv.email}")
                    ok(invitationJson(inv).put("emailDelivered", true))
                }
            }
            else -> err(404, "NOT_FOUND")
        }
    }

    // ── Platform: device replacement ────────────────────────────────────────────────────────────

    private fun replacementCall(user: Account, method: String, p: List<String>, body: JSONObject): MockResponse {
        if (p.isEmpty() && method == "POST") {
            val old = devices[body.optString("oldDeviceId")] ?: return err(404, "DEVICE_NOT_FOUND")
            if (old.status != "REVOKED") return err(409, "OLD_DEVICE_NOT_ELIGIBLE")
            if (membership(user)?.organizationId != stations[old.stationId]?.organizationId) return err(403, "REQUESTER_NOT_ELIGIBLE")
            if (replacements.values.any { it.oldDeviceId == old.id && it.status in OPEN_REPLACEMENT }) return err(409, "ACTIVE_REPLACEMENT_REQUEST_EXISTS")
            val r = Replacement(newId("rep"), user.id, old.id, code()).also { replacements[it.id] = it }
            println("[stand-in] replacement OTP for ${user.email}: ${r.otp}")
            return ok(replacementJson(r), 201)
        }
        val r = replacements[p.firstOrNull()] ?: return err(404, "REPLACEMENT_REQUEST_NOT_FOUND")
        if (r.requesterId != user.id) return err(403, "NOT_REQUESTER_OF_REPLACEMENT_REQUEST")
        if (r.status in OPEN_REPLACEMENT && Instant.now().isAfter(r.expiresAt)) r.status = "EXPIRED"
        val action = p.getOrNull(1) ?: return ok(replacementJson(r))
        if (r.status == "EXPIRED") return err(410, "REPLACEMENT_REQUEST_EXPIRED", "Replacement request expired")
        return when (action) {
            "verify-otp" -> when {
                r.status != "PENDING_OTP" -> err(409, "REPLACEMENT_REQUEST_NOT_ELIGIBLE")
                r.otpAttempts >= MAX_OTP_ATTEMPTS -> err(429, "OTP_ATTEMPTS_EXHAUSTED")
                body.optString("code") != r.otp -> { r.otpAttempts++; err(400, "INVALID_OTP", "Invalid code") }
                else -> { r.status = "PENDING_APPROVAL"; r.otpVerifiedAt = Instant.now().toString(); ok(replacementJson(r)) }
            }
            "resend-otp" -> when {
                r.status != "PENDING_OTP" -> err(409, "REPLACEMENT_REQUEST_NOT_ELIGIBLE")
                r.resends >= MAX_RESENDS -> err(429, "TOO_MANY_RESENDS", "Too many resend requests")
                else -> {
                    r.resends++; r.otpAttempts = 0; r.otp = code()
                    println("[stand-in] replacement OTP for ${user.email}: ${r.otp}")
                    ok(replacementJson(r))
                }
            }
            "complete-enrollment" -> {
                if (r.status != "APPROVED") return err(409, "REPLACEMENT_REQUEST_NOT_ELIGIBLE")
                val old = devices.getValue(r.oldDeviceId)
                val device = Device(newId("dev"), old.stationId, body.getString("deviceCode"), body.optString("deviceName"), "dt-" + UUID.randomUUID())
                devices[device.id] = device
                r.status = "COMPLETED"; r.newDeviceId = device.id
                ok(JSONObject().put("request", replacementJson(r)).put("newDeviceId", device.id).put("deviceCode", device.code).put("deviceToken", device.token))
            }
            else -> err(404, "NOT_FOUND")
        }
    }

    // ── Runtime server: nodes, runtimes, SIMs, heartbeats, jobs, events ─────────────────────────

    private fun runtimeCall(user: Account, method: String, p: List<String>, body: JSONObject, query: String?): MockResponse {
        val runtime = runtimes[p.getOrNull(1)]
        return when ("$method ${p.getOrNull(0)}/${if (runtime != null) "{id}" else p.getOrNull(1)}/${p.getOrNull(2)}") {
            "POST execution-nodes/register/null" -> {
                val node = nodes.values.firstOrNull { it.code == body.getString("code") }
                    ?: Node(newId("node"), body.getString("code"), user.id, body).also { nodes[it.id] = it }
                ok(JSONObject().put("id", node.id), 201)
            }
            "POST execution-runtimes/register/null" -> {
                if (body.optString("nodeId") !in nodes) return err(404, "NODE_NOT_FOUND")
                val created = Runtime(newId("rt"), body.getString("nodeId"), body.getString("version")).also { runtimes[it.id] = it }
                ok(runtimeJson(created), 201)
            }
            "GET execution-runtimes/null/null" -> ok(JSONArray(runtimes.values.filter { it.nodeId == query }.map(::runtimeJson)))
            "PATCH execution-runtimes/{id}/null" -> { runtime!!.version = body.getString("version"); ok(runtimeJson(runtime)) }
            "POST execution-runtimes/{id}/heartbeat" -> {
                runtime!!.lastHeartbeat = body
                runtime.status = if (jobs.values.any { it.runtimeId == runtime.id && it.status == "DISPATCHED" }) "BUSY" else "ONLINE"
                ok(JSONObject().put("status", runtime.status))
            }
            "GET execution-runtime-configurations/{id}/null" -> ok(JSONObject().put("configurationVersion", 1)
                .put("heartbeatIntervalMs", 30_000).put("heartbeatTimeoutMs", 60_000).put("maxConcurrentJobs", 1)
                .put("ussdTimeoutMs", 120_000).put("pinTimeoutMs", 30_000)
                .put("retryPolicy", JSONObject().put("maxRetries", 3).put("backoffMs", 5_000))
                .put("featureFlags", JSONObject()))
            "GET execution-runtime-configurations/${p.getOrNull(1)}/null" -> err(404, "RUNTIME_NOT_FOUND")
            "POST merchant-sims/register/null" -> {
                val owner = runtimes[body.optString("runtimeId")] ?: return err(404, "RUNTIME_NOT_FOUND")
                val sim = JSONObject(body.toString()).put("id", newId("sim")).put("status", "REGISTERED")
                sims[sim.getString("id")] = sim
                owner.sims += sim
                ok(sim, 201)
            }
            "PATCH merchant-sims/${p.getOrNull(1)}/null" ->
                sims[p[1]]?.let { ok(it.put("displayName", body.getString("displayName"))) } ?: err(404, "SIM_NOT_FOUND")
            "POST merchant-sims/${p.getOrNull(1)}/heartbeat" ->
                sims[p[1]]?.let { ok(it.put("status", "ACTIVE").put("lastHeartbeatAt", Instant.now().toString())) } ?: err(404, "SIM_NOT_FOUND")
            "GET jobs/next/null" -> {
                val job = jobs.values.firstOrNull { it.runtimeId == query && it.status == "QUEUED" } ?: return ok(status = 204)
                job.status = "DISPATCHED"
                ok(JSONObject().put("id", job.id).put("type", job.type).put("payload", job.payload))
            }
            "PATCH jobs/${p.getOrNull(1)}/status" -> {
                val job = jobs[p[1]] ?: return err(404, "JOB_NOT_FOUND")
                job.status = body.getString("status"); job.report = body
                ok(JSONObject().put("id", job.id).put("status", job.status))
            }
            "POST runtime/events/null" -> { runtimeEvents.putIfAbsent(body.getString("eventId"), body); ok(status = 202) }
            else -> err(404, "NOT_FOUND")
        }
    }

    private fun webSocket(token: String?): MockResponse {
        val userId = accessTokens[token] ?: return err(401, "UNAUTHORIZED")
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) { synchronized(this@PlatformServerStandIn) { sockets[webSocket] = userId } }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null) }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { synchronized(this@PlatformServerStandIn) { sockets.remove(webSocket) } }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { synchronized(this@PlatformServerStandIn) { sockets.remove(webSocket) } }
        })
    }

    // ── Helpers ─────────────────────────────────────────────────────────────────────────────────

    private fun membership(account: Account) = members.firstOrNull { it.userId == account.id && it.status == "ACTIVE" }

    private fun mailCode(email: String, purpose: String) {
        emailCodes[email] = code()
        println("[stand-in] $purpose code for $email: ${emailCodes[email]}")
    }

    private fun code() = (100_000 + (Math.random() * 900_000).toInt()).toString()

    private fun newId(prefix: String) = "$prefix-${ids.incrementAndGet()}-${UUID.randomUUID().toString().take(8)}"

    private fun jwt(userId: String, role: String?, organizationId: String?): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val payload = JSONObject().put("sub", userId).put("role", role ?: "AGENT").put("organizationId", organizationId ?: "")
            .put("exp", Instant.now().plusSeconds(86_400L).epochSecond).put("jti", UUID.randomUUID().toString())
        return listOf("""{"alg":"none","typ":"JWT"}""", payload.toString()).joinToString(".") { enc.encodeToString(it.toByteArray()) } + ".stand-in"
    }

    private fun orgJson(org: Organization) = JSONObject().put("id", org.id).put("name", org.name).put("status", org.status).put("organizationCode", org.code)

    private fun invitationJson(inv: Invitation) = JSONObject().put("id", inv.id).put("email", inv.email).put("status", inv.status)
        .put("expiresAt", inv.expiresAt).put("role", JSONObject().put("code", inv.role).put("name", ROLE_NAMES[inv.role] ?: inv.role))

    private fun replacementJson(r: Replacement) = JSONObject().put("requestId", r.id).put("requesterId", r.requesterId)
        .put("oldDeviceId", r.oldDeviceId).put("newDeviceId", r.newDeviceId ?: JSONObject.NULL).put("status", r.status)
        .put("createdAt", r.createdAt).put("expiresAt", r.expiresAt.toString()).put("otpVerifiedAt", r.otpVerifiedAt ?: JSONObject.NULL)
        .put("approvedBy", r.approvedBy ?: JSONObject.NULL).put("approvedAt", r.approvedAt ?: JSONObject.NULL)
        .put("rejectedBy", r.rejectedBy ?: JSONObject.NULL).put("rejectedAt", r.rejectedAt ?: JSONObject.NULL)
        .put("rejectionReason", r.rejectionReason ?: JSONObject.NULL)

    private fun runtimeJson(r: Runtime) = JSONObject().put("id", r.id).put("nodeId", r.nodeId).put("version", r.version)
        .put("status", r.status).put("merchantSims", JSONArray(r.sims.map { JSONObject().put("id", it.getString("id")).put("slotIndex", it.opt("slotIndex") ?: JSONObject.NULL).put("displayName", it.getString("displayName")) }))

    private fun ok(body: Any = JSONObject(), status: Int = 200) = MockResponse().setResponseCode(status).apply {
        if (status != 204) setHeader("Content-Type", "application/json").setBody(body.toString())
    }

    private fun err(status: Int, error: String, message: String = error) =
        ok(JSONObject().put("error", error).put("message", message), status)

    /** The server's canonical form of a flow definition: keys sorted, no whitespace. */
    private fun canonical(value: Any?): String = when (value) {
        is JSONObject -> value.keys().asSequence().sorted().joinToString(",", "{", "}") { JSONObject.quote(it) + ":" + canonical(value.get(it)) }
        is JSONArray -> (0 until value.length()).joinToString(",", "[", "]") { canonical(value.get(it)) }
        is String -> JSONObject.quote(value)
        null, JSONObject.NULL -> "null"
        else -> value.toString()
    }

    private fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    companion object {
        private val PUBLIC_AUTH = setOf("register", "resend-verification-code", "verify-email", "login", "refresh", "forgot-password", "reset-password")
        private val OPEN_REPLACEMENT = setOf("PENDING_OTP", "PENDING_APPROVAL", "APPROVED")
        private val REQUIRED_TX_FIELDS = listOf("transactionUid", "organizationId", "status", "transactionType", "amount", "reference", "currency", "createdAt")
        private val ROLE_NAMES = mapOf("ORG_ADMIN" to "Administrateur", "STATION_MANAGER" to "Gestionnaire de station", "AGENT" to "Agent")
        private val PERMISSIONS = mapOf(
            "ORG_ADMIN" to listOf("members:read", "members:delete", "invitations:read", "invitations:write", "invitations:delete", "devices:write"),
            "STATION_MANAGER" to listOf("members:read", "invitations:read", "devices:write"),
            "AGENT" to listOf("transactions:write"),
        )
        private const val MAX_OTP_ATTEMPTS = 5
        private const val MAX_RESENDS = 3

        /** Standalone: `PlatformServerStandIn [port]`; e-mail codes and OTPs are printed here. */
        @JvmStatic
        fun main(args: Array<String>) {
            val standIn = PlatformServerStandIn().start(args.firstOrNull()?.toInt() ?: 8089)
            println("[stand-in] platform and runtime server at ${standIn.baseUrl} (set -Dmomo.platform.baseUrl=${standIn.baseUrl})")
            val stop = CountDownLatch(1)
            java.lang.Runtime.getRuntime().addShutdownHook(Thread { standIn.close(); stop.countDown() })
            stop.await()
        }
    }
}
