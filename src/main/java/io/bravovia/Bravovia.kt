package io.bravovia

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.util.Log
import io.bravovia.api.models.Config
import io.bravovia.api.models.ConfigRequest
import io.bravovia.api.models.Network
import io.bravovia.api.models.Response
import io.bravovia.consent.models.ConsentData
import io.bravovia.consent.models.ConsentRequest
import io.bravovia.consent.models.ConsentSettings
import io.bravovia.network.getApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.Date
import kotlin.coroutines.resume
import io.bravovia.consent.service.getApi as getConsentApi

/**
 * The SDK's entry: initialize fetches this device's config, Consent asks the user, start and stop
 * run the config's networks while the consent allows it.
 */
object Bravovia {

    internal var debug = false

    private lateinit var assetKey: String
    private var setup: Job? = null
    private var config: Config? = null
    private var consentData: ConsentData? = null
    private var consentSettings: ConsentSettings? = null
    private var running: List<Network> = emptyList()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Keeps the app's key and fetches its config in the background; debug logs each call.
     */
    @JvmStatic
    fun initialize(context: Context, key: String, debug: Boolean) {
        val appContext = context.applicationContext
        assetKey = key
        this.debug = debug
        // What was kept belongs to the key before, until this key's config says otherwise.
        config = null
        consentData = null
        setup = scope.launch {
            val config = fetch { getApi().getConfig(ConfigRequest.create(appContext, key)) } ?: return@launch
            this@Bravovia.config = config
            // The server keeps an earlier answer; it counts as given here.
            config.consent.granted?.let { consentData = ConsentData(it, config.consent.lastChange ?: Date()) }
        }
    }

    /**
     * Runs the config's networks when the config doesn't require consent or the user gave it.
     */
    @JvmStatic
    fun start(activity: Activity) {
        val config = config ?: return
        if (config.consent.required == true && consentData?.granted != true) {
            return
        }
        running = config.networks
        log("started ${running.map { it.id }}")
    }

    @JvmStatic
    fun stop(activity: Activity) {
        running = emptyList()
        log("stopped")
    }

    object Consent {

        /**
         * Answers callback with the user's choice: the one already given, unless force asks again
         * with the server's consent dialog. The choice is sent to the server before callback runs.
         */
        @JvmStatic
        fun request(activity: Activity, force: Boolean, callback: (Boolean) -> Unit) {
            scope.launch {
                setup?.join()
                val known = consentData
                if (known != null && !force) {
                    callback(known.granted)
                    return@launch
                }
                val settings = fetch { getConsentApi().getSettings(assetKey) } ?: consentSettings ?: ConsentSettings()
                consentSettings = settings
                val data = ConsentData(ask(activity, settings))
                consentData = fetch {
                    getConsentApi().send(ConsentRequest.create(activity.applicationContext, assetKey, data))
                } ?: data
                callback(data.granted)
            }
        }

        private suspend fun ask(activity: Activity, settings: ConsentSettings) =
            suspendCancellableCoroutine<Boolean> { continuation ->
                AlertDialog.Builder(activity)
                    .setMessage(settings.message)
                    .setPositiveButton(settings.allowText) { _, _ -> continuation.resume(true) }
                    .setNegativeButton(settings.denyText) { _, _ -> continuation.resume(false) }
                    .setOnCancelListener { continuation.resume(false) }
                    .setCancelable(!settings.required)
                    .show()
            }
    }

    /**
     * The reply's result, or null (logged) when the call fails or the server refuses it.
     */
    private suspend fun <T> fetch(call: suspend () -> Response<T>): T? = try {
        val response = call()
        if (response.success) response.result else null.also { log("refused: ${response.error}") }
    } catch (e: Exception) {
        log("failed: $e")
        null
    }

    private fun log(message: String) {
        if (debug) {
            Log.d("Bravovia", message)
        }
    }
}
