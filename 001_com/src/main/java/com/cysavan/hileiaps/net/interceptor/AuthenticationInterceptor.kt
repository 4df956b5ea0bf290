/*
 * Adds signing query parameters to every request before passing it down the OkHttp chain.
 * SignatureUtils.getCommonParams() is read by position: index 0 as appKey, 1 as nonce, 2 as
 * timestamp and 3 as signature. The device GUID is always added as uuid, and the stored token is
 * added only when hasToken() is true. The multipart helper builds a new form body.
 */
package com.cysavan.hileiaps.net.interceptor

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.utils.DeviceIdentifier
import com.cysavan.hileiaps.utils.hasToken
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Response

class AuthenticationInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var originalRequest = chain.request()
        // The array must hold at least four entries, or the index reads below throw.
        val commonParams = SignatureUtils.getCommonParams()
        val uuid = DeviceIdentifier.getGUID()
        var url: HttpUrl? = null
        // The two branches differ only in the trailing token parameter.
        if (hasToken()) {
            url = originalRequest.url
                    .newBuilder()
                    .addQueryParameter("appKey", commonParams[0])
                    .addQueryParameter("nonce", commonParams[1])
                    .addQueryParameter("timestamp", commonParams[2])
                    .addQueryParameter("signature", commonParams[3])
                    .addQueryParameter("uuid", uuid)
                    .addQueryParameter("token", MiriRenPS.SDKConfig.token)
                    .build()
        } else {
            url = originalRequest.url
                    .newBuilder()
                    .addQueryParameter("appKey", commonParams[0])
                    .addQueryParameter("nonce", commonParams[1])
                    .addQueryParameter("timestamp", commonParams[2])
                    .addQueryParameter("signature", commonParams[3])
                    .addQueryParameter("uuid", uuid)
                    .build()
        }

        // Rebuild the request with the signed query parameters
        originalRequest = originalRequest.newBuilder()
                .url(url)
                .build()
        // The original method, headers and body are kept; only the URL changes.
        return chain.proceed(originalRequest)
    }


    /**
     * Builds a FORM multipart body with a fixed beautician_id part first, then copies every part
     * of the given body in order after it.
     */
    private fun addParamsToMultipartBody(body: MultipartBody): MultipartBody {
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart("beautician_id", "id")
        for (i in 0 until body.size) {
            builder.addPart(body.part(i))
        }
        return builder.build()
    }


}
