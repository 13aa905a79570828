/*
 * Retrofit endpoints for account, address and location calls; each method takes its URL at call
 * time through @Url, so the caller supplies the path per request. Every method returns an
 * unexecuted Call that must be enqueued or executed.
 */
package com.daldanor.eshop.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface ZooAPI {

    /**
     * Only login sends an Accept: application/json header.
     */
    @Headers("Accept: application/json")
    @POST
    fun login(@Url url: String, @Body request: LoginRequest) : Call<UserResponse>

    @POST
    fun register(@Url url: String, @Body request: RegisterRequest) : Call<UserResponse>

    @POST
    fun checkEmail(@Url url: String, @Body request: EmailRequest) : Call<CheckResponse>

    @POST
    fun forgotPassword(@Url url: String, @Body request: EmailRequest) : Call<SuccessResponse>


    @POST
    fun createAddress(@Url url: String, @Body request: AddressRequest) : Call<AddressResponse>

    /**
     * Returns the raw ResponseBody, so no converter parses the reply.
     */
    @GET
    fun logout(@Url url: String) : Call<ResponseBody>

    @GET
    fun getCountries(@Url url: String) : Call<Countries>

    @GET
    fun getCities(@Url url: String) : Call<Cities>

}
