/*
 * Wraps a customer-portal license-key HTTP API with three public calls, activate, validate and
 * deactivate. Each one goes through post, which sends JSON that includes the organization id and
 * returns the status code and the parsed body. Replies are sorted into granted, refused or
 * unexpected, and every failure leaves as a PolarException carrying a Failure. When activate gets
 * a 403, or validate is refused, a second validate call without device conditions tells a key used
 * elsewhere from a revoked one. Each call blocks on network I/O, so callers must run it off the
 * main thread.
 */
package com.zenvonia.toodrive.license

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

/**
 * Talks to Polar's customer-portal license-key API.
 */
object Polar {

    /**
     * Added to every request body by post.
     */
    private const val ORGANIZATION = "YOUR_POLAR_ORGANIZATION_ID"

    /** The benefit a key must grant to unlock this app. */
    private const val BENEFIT = "YOUR_POLAR_BENEFIT_ID"

    /**
     * Shown by the lock screen next to its one-time payment note. SITE is also shown there, under
     * the QR code.
     */
    const val PRICE = "\$9.99"
    const val SITE = "buy-site.example"
    const val BUY_URL = "https://$SITE/buy"
    const val PORTAL_URL = "https://$SITE/license"

    /**
     * Endpoint names such as activate, validate and deactivate are appended to this, or to the
     * system property "toodrive.polar.api" when it is set (a run or a test on this machine).
     */
    private const val API = "https://api.polar.sh/v1/customer-portal/license-keys/"
    /**
     * Applies separately to connecting and to each read, so one call can take longer than this.
     */
    private const val TIMEOUT_MS = 10_000

    /** Why a key check failed. */
    enum class Failure {
        NOT_FOUND,
        OTHER_PRODUCT,
        OTHER_DEVICE,
        REVOKED,
        NO_INTERNET,
        SERVER,
    }

    /**
     * The failure's name becomes the exception message.
     */
    class PolarException(val failure: Failure) : Exception(failure.name)

    /**
     * Body is an empty object when the response has no text or its text is not JSON, so callers
     * can use opt accessors without null checks.
     */
    private class Reply(val status: Int, val body: JSONObject)

    /**
     * POST [params] to [path]; a network error becomes [Failure.NO_INTERNET].
     */
    private fun post(path: String, params: JSONObject): Reply {
        /**
         * Declared outside the try so that finally can disconnect even when a later step throws.
         */
        var connection: HttpURLConnection? = null
        try {
            connection = URL(System.getProperty("toodrive.polar.api", API) + path).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            // Never resend the key to wherever a redirect points.
            connection.instanceFollowRedirects = false
            connection.doOutput = true
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("Polar-Version", "2026-10")
            connection.setRequestProperty("User-Agent", "TooDrive")

            // This writes into the caller's object, so params itself gains organization_id.
            params.put("organization_id", ORGANIZATION)
            connection.outputStream.use { it.write(params.toString().toByteArray()) }

            // 4xx carries the answer just as much as 200 does.
            val status = connection.responseCode
            // If errorStream is null, raw is null and the body stays empty.
            val raw = (if (status < 400) connection.inputStream else connection.errorStream)
                ?.bufferedReader()?.use { it.readText() }
            val body = try {
                raw?.let(::JSONObject) ?: JSONObject()
            } catch (e: JSONException) {
                JSONObject()
            }
            return Reply(status, body)
        } catch (e: IOException) {
            throw PolarException(Failure.NO_INTERNET)
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Always called after granted has been checked, so a granted 200 never reaches the last case.
     * A 200 with status revoked counts as refused, while a 500, or a 200 without status, is
     * neither and becomes SERVER.
     */
    private fun refused(reply: Reply): Boolean =
        // An unknown key is a refusal, not an outage.
        reply.status == 404 && reply.body.optString("error") == "ResourceNotFound" ||
            reply.status == 422 ||
            // A 200 whose status is anything but granted.
            reply.status == 200 && reply.body.has("status")

    private fun granted(reply: Reply): Boolean =
        reply.status == 200 && reply.body.optString("status") == "granted"

    /** Whether the key itself is still granted, regardless of device: tells
     *  [Failure.OTHER_DEVICE] from [Failure.REVOKED]. */
    private fun isGranted(key: String): Boolean {
        // Sends no activation_id or conditions, so the answer concerns the key alone. This extra
        // request can itself throw NO_INTERNET or SERVER.
        val reply = post("validate", JSONObject().put("key", key).put("benefit_id", BENEFIT))
        return when {
            granted(reply) -> true
            refused(reply) -> false
            else -> throw PolarException(Failure.SERVER)
        }
    }

    /** Register this device as an activation of [key] and answer with its id. */
    fun activate(key: String, device: String): String {
        // The label uses the first six characters of device, or the whole string if it is shorter.
        val reply = post(
            "activate",
            JSONObject()
                .put("key", key)
                .put("label", "Android ${device.take(6)}")
                .put("conditions", JSONObject().put("device", device)),
        )
        when (reply.status) {
            200 -> {
                val id = reply.body.optString("id")
                if (id.isEmpty()) throw PolarException(Failure.SERVER)
                // A key for another benefit is released again and refused.
                val benefit = reply.body.optJSONObject("license_key")?.optString("benefit_id")
                if (!BENEFIT.equals(benefit, ignoreCase = true)) {
                    try {
                        // A failure to release is ignored, so the caller still gets OTHER_PRODUCT.
                        deactivate(key, id)
                    } catch (e: PolarException) {
                    }
                    throw PolarException(Failure.OTHER_PRODUCT)
                }
                return id
            }
            403 -> throw PolarException(if (isGranted(key)) Failure.OTHER_DEVICE else Failure.REVOKED)
            // An unknown key and a rejected request both surface as NOT_FOUND.
            404, 422 -> throw PolarException(Failure.NOT_FOUND)
            else -> throw PolarException(Failure.SERVER)
        }
    }

    /**
     * Checks that the activation is still valid for this device.
     */
    fun validate(key: String, activation: String, device: String) {
        // Returns normally only when the reply is granted; every other outcome throws.
        val reply = post(
            "validate",
            JSONObject()
                .put("key", key)
                .put("benefit_id", BENEFIT)
                .put("activation_id", activation)
                .put("conditions", JSONObject().put("device", device)),
        )
        when {
            granted(reply) -> return
            refused(reply) -> throw PolarException(if (isGranted(key)) Failure.OTHER_DEVICE else Failure.REVOKED)
            else -> throw PolarException(Failure.SERVER)
        }
    }

    fun deactivate(key: String, activation: String) {
        // 204 means released; any other status except 404 is SERVER.
        val reply = post("deactivate", JSONObject().put("key", key).put("activation_id", activation))
        // 404: the activation is already gone.
        if (reply.status != 204 && reply.status != 404) {
            throw PolarException(Failure.SERVER)
        }
    }
}
