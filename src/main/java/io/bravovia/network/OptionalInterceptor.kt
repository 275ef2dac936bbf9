package io.bravovia.network

import android.util.Log
import io.bravovia.Bravovia
import okhttp3.Interceptor

/**
 * Logs each call and its reply code when the SDK was initialised in debug mode, else null.
 */
internal fun getOptionalInterceptor(): Interceptor? = if (!Bravovia.debug) null else Interceptor { chain ->
    chain.proceed(chain.request()).also {
        Log.d("Bravovia", "${it.request().method()} ${it.request().url()} -> ${it.code()}")
    }
}
