package io.bravovia.json

import android.os.Bundle
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import java.util.Date

/**
 * One Moshi for the SDK: the models' generated adapters, plus Bundle extras and RFC 3339 dates.
 */
private val moshiLazy = lazy {
    Moshi.Builder()
        .add(Bundle::class.java, BundleJsonAdapter())
        .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
        .build()
}

fun getMoshi(): Moshi = moshiLazy.value
