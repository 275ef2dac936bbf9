/*
 * Creates the ConsentApi service on the first getApi call, then keeps returning that same
 * instance.
 */
@file:JvmName("ConsentApiHolder")

package io.bravovia.consent.service

import io.bravovia.network.ServiceFactory

private val apiLazy = lazy { ServiceFactory.create(ConsentApi::class) }

fun getApi() = apiLazy.value
