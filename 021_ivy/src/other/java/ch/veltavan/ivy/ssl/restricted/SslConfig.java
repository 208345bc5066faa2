/*
 * Immutable holder of the three values an SSL setup reads from it: whether to use a client key,
 * which key alias, and which SSL settings.
 */
package ch.veltavan.ivy.ssl.restricted;

public class SslConfig implements ISslConfig {
	private final String keyAlias;
	private final boolean useKey;
	private final SslSettings sslSettings;

	public SslConfig(boolean useKey, String keyAlias, SslSettings sslSettings) {
		super();
		this.useKey = useKey;
		this.keyAlias = keyAlias;
		this.sslSettings = sslSettings;
	}

	@Override
	public String getKeyAlias() {
		return keyAlias;
	}

	@Override
	public SslSettings getSettings() {
		return sslSettings;
	}

	@Override
	public boolean useKey() {
		return useKey;
	}
}
