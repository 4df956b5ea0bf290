package org.briterel;

/**
 * Interface for verifying the remote SSL certificate.
 */
public interface SSLCertificateVerifier {
  /**
   * Called with the DER-encoded certificate provided by the peer.
   *
   * @return true if the certificate is accepted; else false to abort the SSL connection.
   */
  @CalledByNative boolean verify(byte[] certificate);
}
