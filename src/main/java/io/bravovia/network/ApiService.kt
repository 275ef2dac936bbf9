package io.bravovia.network

import io.bravovia.api.models.Config
import io.bravovia.api.models.ConfigRequest
import io.bravovia.api.models.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface ApiService {

    @POST("config")
    suspend fun getConfig(@Body request: ConfigRequest): Response<Config>
}
