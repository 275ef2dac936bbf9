package io.bravovia.consent.service

import io.bravovia.api.models.Response
import io.bravovia.consent.models.ConsentData
import io.bravovia.consent.models.ConsentRequest
import io.bravovia.consent.models.ConsentSettings
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ConsentApi {

    @GET("consent/settings")
    suspend fun getSettings(@Query("key") key: String): Response<ConsentSettings>

    /**
     * Stores the user's answer; the reply holds the answer as the server keeps it.
     */
    @POST("consent")
    suspend fun send(@Body request: ConsentRequest): Response<ConsentData>
}
