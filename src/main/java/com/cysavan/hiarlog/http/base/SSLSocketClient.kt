/*
 * Supplies what an HTTP client needs for TLS: one platform-default trust manager, shared by every
 * socket factory built here, and the platform's default hostname verifier.
 */
package com.cysavan.hiarlog.http.base

import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/** The log server's TLS: its certificate is checked against the platform's trusted authorities. */
object SSLSocketClient {

    /**
     * init with a null KeyStore loads the system's trusted certificates; first throws if no
     * X509TrustManager comes back.
     */
    private val trustManager: X509TrustManager =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as KeyStore?) }
            .trustManagers.filterIsInstance<X509TrustManager>().first()

    @JvmStatic
    fun getSSLSocketFactory(): SSLSocketFactory =
        SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), SecureRandom()) }.socketFactory

    @JvmStatic
    fun getX509TrustManager(): X509TrustManager? = trustManager

    @JvmStatic
    fun getHostnameVerifier(): HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
}
