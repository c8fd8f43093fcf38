/*
 * Retrofit interface that posts a file name as a form field.
 */
package com.dorverel.transfer.feature.feedback.network

import com.dorverel.transfer.feature.feedback.model.CheckUploadEntity
import com.dorverel.transfer.library.base.entity.BaseRequestEntity
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * @Filename:  IFeedbackRequesetApi
 */
interface IFeedbackRequesetApi {
    @FormUrlEncoded
    @POST("")
    fun getUploadTempPath(
            @Url url: String,
            @Field("filename") filename: String
    ): Call<BaseRequestEntity<CheckUploadEntity>>

}
