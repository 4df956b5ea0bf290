/*
 * Adds signing and device query parameters to each request that passes through this OkHttp
 * interceptor. The common signature values and the device GUID are always appended. The stored
 * token is added only while ExtUtils.hasToken() is true. The request is then rebuilt with the new
 * URL and sent down the chain.
 */
package com.cysavan.hileiaps.net.interceptor

import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.utils.DeviceIdentifier
import com.cysavan.hileiaps.utils.ExtUtils
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Response

class AuthenticationInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The values are read by position: indices 0 to 3 become appKey, nonce, timestamp and
        // signature, so the returned list needs at least four entries.
        val signatureParams = SignatureUtils.getCommonParams()
        var url: HttpUrl?
        val uuid = DeviceIdentifier.getGUID()
        url = if (ExtUtils.hasToken()) {
            request.url.newBuilder()
                .addQueryParameter("appKey", signatureParams[0])
                .addQueryParameter("nonce", signatureParams[1])
                .addQueryParameter("timestamp", signatureParams[2])
                .addQueryParameter("signature", signatureParams[3])
                .addQueryParameter("uuid", uuid)
                .addQueryParameter("token", MiriRenPS.sdkConfig.token)
                .build()
        } else {
            request.url.newBuilder()
                .addQueryParameter("appKey", signatureParams[0])
                .addQueryParameter("nonce", signatureParams[1])
                .addQueryParameter("timestamp", signatureParams[2])
                .addQueryParameter("signature", signatureParams[3])
                .addQueryParameter("uuid", uuid)
                .build()
        }
        // newBuilder copies the method, headers and body, so only the URL differs from the
        // incoming request.
        val newRequest = request.newBuilder().url(url).build()
        return chain.proceed(newRequest)
    }


    /**
     * Returns a new form-type body with the beautician_id field placed ahead of all parts of the
     * given body, which are copied in their original order.
     */
    private fun addParamsToMultipartBody(body: MultipartBody): MultipartBody {
        val builder: MultipartBody.Builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        //新增的参数
        builder.addFormDataPart("beautician_id", "id")
        //原来的参数
        for (i in 0 until body.size) {
            builder.addPart(body.part(i))
        }
        return builder.build()
    }
}
