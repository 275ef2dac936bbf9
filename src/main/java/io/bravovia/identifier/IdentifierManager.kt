package io.bravovia.identifier

import android.content.Context
import io.bravovia.identifier.source.PlayServicesProvider
import io.bravovia.identifier.source.PreferenceProvider
import io.bravovia.identifier.source.SettingsProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

object IdentifierManager {

    /**
     * The advertising id from Play Services, else the one in the system settings, else a stored
     * random UUID, which is always there.
     */
    private val providers = listOf(PlayServicesProvider, SettingsProvider, PreferenceProvider)

    fun fetchAsync(context: Context): Deferred<Identifier?> = CoroutineScope(Dispatchers.IO).async {
        providers.asSequence().mapNotNull { runCatching { it.identify(context) }.getOrNull() }.firstOrNull()
    }
}
