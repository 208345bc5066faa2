/*
 * Runs a callable while the JVM-wide default java.net.Authenticator is swapped for Eclipse's
 * NetAuthenticator, then puts the previous one back. The previous authenticator is read by
 * reflection from Authenticator's private static field. If the swap fails, the failure is only
 * logged and the callable still runs.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted.generator;

import ch.veltavan.log.Logger;

import java.lang.reflect.Field;
import java.net.Authenticator;
import java.util.concurrent.Callable;

import org.eclipse.ui.internal.net.auth.NetAuthenticator;

public class HttpAuthenticatorExecutor {
	private static final Logger LOGGER = Logger.getPackageLogger(HttpAuthenticatorExecutor.class);

	public static <T> T eclipseCoreAuthenticator(Callable<T> callee) throws Exception {
		Authenticator defaultAuth = null;
		try {
			try {
				defaultAuth = replaceDefaultAuthenticator();
			} catch (Exception exc) {
				LOGGER.error("Error setting Eclipse Core Authenticator", exc);
			}
			return callee.call();
		} finally {
			// Runs even when the callee throws. When the previous authenticator is null, because
			// none was set or reflection failed, the restore is skipped.
			resetDefaultAuthenticator(defaultAuth);
		}
	}
	
	private static Authenticator replaceDefaultAuthenticator() throws Exception {
		Field authField = Authenticator.class.getDeclaredField("theAuthenticator");
		authField.setAccessible(true);
		Authenticator defaultContext = (Authenticator) authField.get(null);
		Authenticator.setDefault(new NetAuthenticator());
		return defaultContext;
	}

	private static void resetDefaultAuthenticator(Authenticator defaultAuth) {
		if(defaultAuth != null) {
			Authenticator.setDefault(defaultAuth);
		}
	}	
}
