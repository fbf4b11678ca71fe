/*
 * Server certificate checks defer to the platform's default X509 trust manager, taken from a
 * TrustManagerFactory built anew on every call. The first X509TrustManager found decides, and its
 * CertificateException reaches the caller unchanged.
 */
package com.letv.run4fun;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class PlatformTrustManager implements X509TrustManager {    
  final LenientSslSocketFactory trustHolder;

  PlatformTrustManager(LenientSslSocketFactory holder) {
    trustHolder = holder;    
  }

  public final X509Certificate[] getAcceptedIssuers() {
    return null;
  }

  public final void checkClientTrusted(X509Certificate[] chain, String authType) { 
  }         

  // validates the server chain against the platform's trusted certificates
  public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    try {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null keystore selects the platform's default trust store.
      factory.init((KeyStore) null);
      for (TrustManager manager : factory.getTrustManagers()) {
        if (manager instanceof X509TrustManager) {
          ((X509TrustManager) manager).checkServerTrusted(chain, authType);
          return;
        }
      }
    }
    catch (NoSuchAlgorithmException | KeyStoreException e) {
      // Factory setup failures are rethrown as CertificateException, the only checked exception
      // this method declares.
      throw new CertificateException(e);
    }
    // Reached only when the platform offers no X509 trust manager.
    throw new CertificateException("No default trust manager");
  }
}
