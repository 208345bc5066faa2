/*
 * Keeps a per-thread stack of SSL configurations so that code run through callInContext sees the
 * given configuration via current(). The configuration is pushed before the callable runs and
 * popped afterwards. When the stack is empty, current() falls back to a default configuration.
 */
package ch.veltavan.ivy.ssl.restricted;

import ch.veltavan.util.callable.AbstractExecutionContext;
import ch.veltavan.util.callable.ThreadContextClassLoaderContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.util.concurrent.Callable;

public final class SslConfigContext extends AbstractExecutionContext {

	private static final IIvyThreadLocalStack<ISslConfig> currentSslConfig = IvyThreadContext.createNewIvyThreadLocalStack(ISslConfig.class.getSimpleName(), false);

	private final ISslConfig sslConfig;

	public SslConfigContext(ISslConfig sslConfig) {
		this.sslConfig = sslConfig;
	}

	@Override
	public <T> T callInContext(Callable<T> executable) throws Exception {
		pushContext();
		try {
			return super.callInContext(() -> new ThreadContextClassLoaderContext(IvySslContext.class).callInContext(executable::call));
		} finally {
			popContext();
		}
	}

	protected void pushContext() {
		SslConfigContext.push(sslConfig);
	}

	protected void popContext() {
		SslConfigContext.pop();
	}

	public static void push(ISslConfig sslConfig) {
		currentSslConfig.push(sslConfig);
	}

	public static void pop() {
		currentSslConfig.pop();
	}

	public static ISslConfig current() {
		ISslConfig current = currentSslConfig.peek();
		if (current == null) {
			// A new default is built on each call with an empty stack: no key, an empty alias and
			// the shared DefaultSslSettings.
			return new SslConfig(false, "", DefaultSslSettings.INSTANCE);
		} else {
			return current;
		}
	}
}
