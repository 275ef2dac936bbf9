package io.bravovia.identifier.source

import android.content.Context
import io.bravovia.extensions.PreferenceStore
import io.bravovia.identifier.Identifier
import io.bravovia.identifier.provider.IdentifierProvider

object PreferenceProvider : IdentifierProvider {

    override fun identify(context: Context): Identifier {
        val sharedPreferences = context.getSharedPreferences("io.bravovia", Context.MODE_PRIVATE)
        // The uuid key is read from the private "io.bravovia" preferences. It is generated only
        // when absent, so the same id is returned across calls.
        val id = PreferenceStore.getOrCreate(sharedPreferences, "uuid", UuidGenerator.instance)

        // A locally generated id never carries a limit-tracking flag.
        return Identifier(id, false)
    }
}
