/*
 * Holds host, api, upload api and path, set through Builder; build turns every unset field into an
 * empty string, so path is never null on a built instance though its type allows it.
 */
package com.dorverel.transfer.feature.feedback.network

data class UploadParams(
        val host: String,
        val api: String,
        val upLoadFileApi: String,
        val path: String?
) {
    class Builder {
        var host: String? = null
        var api: String? = null
        var upLoadFileApi:String? = null
        var path: String? = null

        fun host(host: String) = apply { this.host = host }

        fun api(api: String) = apply { this.api = api }

        fun upLoadFileApi(upLoadFileApi: String) = apply { this.upLoadFileApi =upLoadFileApi }

        fun path(path: String) = apply { this.path = path }

        fun build() = UploadParams(host ?: "", api ?: "", upLoadFileApi ?:"",path ?: "")
    }

}
