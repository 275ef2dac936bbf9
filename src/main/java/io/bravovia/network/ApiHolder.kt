/*
 * Creates the ApiService on the first getApi call and reuses it; the function is visible only
 * within this module.
 */
@file:JvmName("ApiHolder")

package io.bravovia.network

private val apiLazy = lazy { ServiceFactory.create(ApiService::class) }

internal fun getApi() = apiLazy.value
