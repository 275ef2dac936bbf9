/*
 * Builds Retrofit service implementations that all share one lazily created OkHttp client and one
 * Retrofit instance configured with the Moshi converter.
 */
package io.bravovia.network

import io.bravovia.json.getMoshi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import kotlin.reflect.KClass

object ServiceFactory {

    private val clientLazy = lazy {
        OkHttpClient.Builder().apply {
            // RequestInterceptor is added before the optional one, so it sees each request first.
            addInterceptor(RequestInterceptor)
            getOptionalInterceptor()?.also { addInterceptor(it) }
        }.build()
    }

    private val retrofitLazy = lazy {
        Retrofit.Builder().apply {
            addConverterFactory(MoshiConverterFactory.create(getMoshi()))
            // The io.bravovia.base system property is read only once, when the first service is
            // created, so setting it later has no effect.
            baseUrl(System.getProperty("io.bravovia.base") ?: "https://api.service.example/")
            client(getClient())
        }.build()
    }

    private fun getClient() = clientLazy.value
    private fun getRetrofit() = retrofitLazy.value

    fun <T : Any> create(clazz: KClass<T>) = getRetrofit().create(clazz.java)
}
