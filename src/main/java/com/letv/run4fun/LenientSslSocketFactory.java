/*
 * Builds Apache HttpClient instances whose https scheme uses this socket factory. The factory
 * creates its sockets from its own TLS SSLContext rather than from the key store passed to the
 * superclass. createClient wires plain http on port 80 and https on 443 into a thread-safe
 * connection manager, and falls back to a default client on any setup error.
 */
package com.letv.run4fun;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class LenientSslSocketFactory extends SSLSocketFactory {
	
	SSLContext sslContext;

	/**
	 * Only createClient constructs this class. The null arguments to init select the installed
	 * providers' default key managers, trust managers and random source.
	 */
	private LenientSslSocketFactory(KeyStore trustStore)
			throws KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException {
		super(trustStore);
		sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, null, null);
	}

	public static HttpClient createDefaultClient() {
		HttpParams defaultParams = new BasicHttpParams();
		return createClient(defaultParams);
	}

	public static HttpClient createClient(final HttpParams params) {
		HttpClient client;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// Loading with null creates an empty key store that only satisfies the superclass
			// constructor. The overridden createSocket methods do not read it.
			trustStore.load(null, null);
			SSLSocketFactory sf = new LenientSslSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			// The version and charset are written into the caller's params object, which the new
			// client then shares.
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(
					params, registry);
			client = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			// Any failure, such as an unavailable key store type, yields a client with the
			// library's default scheme registry and the given params.
			client = new DefaultHttpClient(params);
		}
		return client;
	}

	@Override
	public final Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public final Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket,
				host, port, autoClose);
		// The verifier set in createClient checks the host name against the certificate. A
		// mismatch throws instead of returning the socket.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}
}
