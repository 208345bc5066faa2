package ch.veltavan.ivy.jaas;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * A login module that passes every call on to a delegate login module. It lets a JAAS
 * configuration name a fixed class while the module that does the work is chosen at runtime.
 */
public class ProxyLoginModule implements LoginModule {

	private final LoginModule delegate;

	public ProxyLoginModule(LoginModule delegate) {
		this.delegate = delegate;
	}

	@Override
	public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options) {
		delegate.initialize(subject, callbackHandler, sharedState, options);
	}

	@Override
	public boolean login() throws LoginException {
		return delegate.login();
	}

	@Override
	public boolean commit() throws LoginException {
		return delegate.commit();
	}

	@Override
	public boolean abort() throws LoginException {
		return delegate.abort();
	}

	@Override
	public boolean logout() throws LoginException {
		return delegate.logout();
	}
}
