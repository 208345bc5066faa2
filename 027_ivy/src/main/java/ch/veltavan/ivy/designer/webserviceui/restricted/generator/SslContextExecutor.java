/*
 * Runs a callable with the JVM-wide default SSLContext and the SSLUtil insecure flag taken from an
 * ISslConfig, then restores both previous values. Because these are process-wide defaults, other
 * threads see the changed context while the callable runs.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted.generator;

import ch.veltavan.ivy.ssl.restricted.ISslConfig;
import ch.veltavan.ivy.ssl.restricted.IvySslContext;
import ch.veltavan.util.net.SSLUtil;

import java.util.concurrent.Callable;

import javax.net.ssl.SSLContext;

public class SslContextExecutor {

	private final ISslConfig sslConfig;

	public SslContextExecutor(ISslConfig sslConfig) {
		this.sslConfig = sslConfig;
	}

	public <T> T insecureSSL(Callable<T> callee) throws Exception {
		// Captured before anything changes, so the finally block can restore them even when
		// building the Ivy context or the callable fails.
		SSLContext originalContext = SSLContext.getDefault();
		boolean wasInsecure = SSLUtil.isInsecureSSLenabled();
		try {
			enforceIvySslContext();
			return callee.call();
		} finally {
			SSLContext.setDefault(originalContext);
			SSLUtil.enableInsecureSSL(wasInsecure);
		}
	}

	private void enforceIvySslContext() throws Exception {
		IvySslContext ivyContext = new IvySslContext(sslConfig);
		SSLContext.setDefault(ivyContext.getSSLContext());

		boolean insecureMode = sslConfig.getSettings().isInsecureSSLEnabled();
		SSLUtil.enableInsecureSSL(insecureMode);
	}
}
