/*
 * Supplies a fresh random UUID string on each call through one shared instance.
 */
package io.bravovia.identifier.source

import java.util.UUID

internal class UuidGenerator private constructor(): () -> String {

    companion object {
        val instance = UuidGenerator()
    }

    override fun invoke(): String = UUID.randomUUID().toString()
}
