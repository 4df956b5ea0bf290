/*
 * Builds a TLS socket factory and matching trust manager from a list of certificate streams.
 * getSslSocketFactory parses each stream as an X.509 certificate into an in-memory key store. It
 * has the platform's default trust manager factory derive trust managers from that store, then
 * wraps the X.509 ones in one trust manager installed into a TLS SSLContext. Both objects are
 * returned together in a new SSLParams, and the instance it is called on is left unchanged.
 */
package com.cysavan.hiarlog.http

import java.io.IOException
import java.io.InputStream
import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.ArrayList
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class SSLParams {

    var sSLSocketFactory: SSLSocketFactory? = null
    var trustManager: X509TrustManager? = null


    /**
     * Returns null for an empty list or when any step throws, such as a stream that is not a
     * certificate; the exception is printed, not rethrown. Each stream is closed after it is
     * parsed, so it cannot be read again.
     */
    fun getSslSocketFactory(certificates: List<InputStream>): SSLParams? {
        if (certificates.isEmpty()) {
            return null
        }
        try {
            val sslParams = SSLParams()
            val certificateFactory: CertificateFactory
            certificateFactory = CertificateFactory.getInstance("X.509")
            val keyStore: KeyStore?
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            // Loading with null starts an empty store instead of reading one from a stream.
            keyStore!!.load(null)
            for ((index, certificate) in certificates.withIndex()) {
                // Aliases are list positions, e.g. "0", "1", "2" for three streams, so each
                // certificate gets its own entry.
                val certificateAlias = index.toString()
                val cer: Certificate?
                cer = certificateFactory.generateCertificate(certificate)
                keyStore.setCertificateEntry(certificateAlias, cer)
                try {
                    certificate?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            val trustManagerFactory: TrustManagerFactory?
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory!!.init(keyStore)
            val trustManagers = trustManagerFactory.trustManagers
            val sslContext = SSLContext.getInstance("TLS")
            val x509trustManagers = ArrayList<X509TrustManager>()
            for (tm in trustManagers) {
                if (tm is X509TrustManager) {
                    x509trustManagers.add(tm)
                }
            }

            // Server certificates must pass every trust manager built from the given certificates
            val x509TrustManager: X509TrustManager?
            x509TrustManager = object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<out X509Certificate>?, name: String?) {
                }

                override fun checkServerTrusted(chain: Array<out X509Certificate>?, name: String?) {
                    for (tm in x509trustManagers) {
                        tm.checkServerTrusted(chain, name)
                    }
                }

                override fun getAcceptedIssuers(): Array<X509Certificate> {
                    return arrayOf()
                }
            }
            // Only the wrapper is installed, so the context uses the combined server check.
            sslContext.init(null, arrayOf<TrustManager>(x509TrustManager), null)
            sslParams.sSLSocketFactory = sslContext.getSocketFactory()
            sslParams.trustManager = x509TrustManager
            return sslParams
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
