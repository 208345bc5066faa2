/*
 * Turns raw key-value SSL properties into typed getters for key store, trust store and
 * trust-manager settings. Subclasses supply only getPropertyValue, and every getter here reads
 * through it using one of the key constants. getDefaultPropertyValue instead always consults the
 * shared DefaultSslSettings instance. toContentDump combines all settings into one string, with
 * secrets replaced by digests.
 */
package ch.veltavan.ivy.ssl.restricted;

import java.util.Base64;

import javax.net.ssl.TrustManager;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class SslSettings {

	public static final String KEY_PASSWORD = "KeyStore.KeyPassword";
	public static final String USE_CUSTOM_KEY_STORE = "KeyStore.UseCustom";
	public static final String USE_SYSTEM_KEY_STORE = "KeyStore.UseSystem";
	public static final String KEY_STORE_FILE = "KeyStore.File";
	public static final String KEY_STORE_PASSWORD = "KeyStore.Password";
	public static final String KEY_STORE_TYPE = "KeyStore.Type";
	public static final String KEY_STORE_ALGORITHM = "KeyStore.Algorithm";
	public static final String KEY_STORE_PROVIDER = "KeyStore.Provider";
	public static final String TRUST_STORE_FILE = "TrustStore.File";
	public static final String TRUST_STORE_PASSWORD = "TrustStore.Password";
	public static final String TRUST_STORE_TYPE = "TrustStore.Type";
	public static final String TRUST_STORE_ALGORITHM = "TrustStore.Algorithm";
	public static final String TRUST_STORE_PROVIDER = "TrustStore.Provider";
	public static final String TRUST_MANAGER_CLASS = "TrustStore.ManagerClass";
	public static final String ENABLE_INSECURE_SSL = "EnableInsecureSSL";
	public static final String SSL_CLIENT_PROPS_PREFIX = "SSL.Client.";

	/**
	 * Shared by every subclass, so default lookups ignore the subclass's own values.
	 */
	private static DefaultSslSettings DEFAULT = DefaultSslSettings.INSTANCE;

	public abstract String getPropertyValue(String key);

	public String getDefaultPropertyValue(String key) {
		return DEFAULT.getPropertyValue(key);
	}

	public String getKeyStoreType() {
		return getPropertyValue(SslSettings.KEY_STORE_TYPE);
	}

	public String getKeyStoreAlgorithm() {
		return getPropertyValue(KEY_STORE_ALGORITHM);
	}

	public String getKeyStoreProvider() {
		return getPropertyValue(KEY_STORE_PROVIDER);
	}

	/**
	 * The property must not be null, since toCharArray is called on the value directly; the same
	 * holds for the other char[] getters.
	 */
	public char[] getKeyStorePassword() {
		return getPropertyValue(KEY_STORE_PASSWORD).toCharArray();
	}

	public char[] getKeyPassword() {
		return getPropertyValue(KEY_PASSWORD).toCharArray();
	}

	public String getKeyStoreFile() {
		return getPropertyValue(KEY_STORE_FILE);
	}

	public String getTrustStoreType() {
		return getPropertyValue(SslSettings.TRUST_STORE_TYPE);
	}

	public String getTrustStoreAlgorithm() {
		return getPropertyValue(SslSettings.TRUST_STORE_ALGORITHM);
	}

	public String getTrustStoreFile() {
		return getPropertyValue(SslSettings.TRUST_STORE_FILE);
	}

	public char[] getTrustStorePassword() {
		return getPropertyValue(SslSettings.TRUST_STORE_PASSWORD).toCharArray();
	}

	public String getTrustStoreProvider() {
		return getPropertyValue(SslSettings.TRUST_STORE_PROVIDER);
	}

	/**
	 * Returns a {@link TrustManager} class by name
	 *
	 * @return if value of {@value #TRUST_MANAGER_CLASS} property is empty or the class is not found then null is returned, otherwise the class belonging to the full-qualified name of the value is returned
	 */
	public Class<? extends TrustManager> getTrustManagerClass() {
		// Class.forName resolves the name through the class loader of SslSettings and initializes
		// the class if it is found.
		String className = getPropertyValue(SslSettings.TRUST_MANAGER_CLASS);
		if (StringUtils.isEmpty(className)) {
			return null;
		}

		try {
			return (Class<? extends TrustManager>) Class.forName(className);
		} catch (ClassNotFoundException ex) {
			return null;
		}
	}

	/**
	 * Boolean.valueOf is true only for "true" in any letter case; a null or any other value gives
	 * false.
	 */
	public boolean useCustomKeyStore() {
		return Boolean.valueOf(getPropertyValue(USE_CUSTOM_KEY_STORE));
	}

	public boolean useSystemKeyStore() {
		return Boolean.valueOf(getPropertyValue(USE_SYSTEM_KEY_STORE));
	}

	public boolean isInsecureSSLEnabled() {
		return Boolean.valueOf(getPropertyValue(ENABLE_INSECURE_SSL));
	}

	public String toContentDump() {
		// Fields are appended with no separators. The value 15 is only the initial capacity, and
		// the builder grows as needed. The trust manager class appears as its toString, such as
		// "class a.b.C", or as "null".
		StringBuilder dumper = new StringBuilder(15);
		dumper.append(isInsecureSSLEnabled());
		dumper.append(useCustomKeyStore());
		dumper.append(useSystemKeyStore());
		dumper.append(getTrustStoreType());
		dumper.append(getTrustStoreProvider());
		dumper.append(getTrustStoreAlgorithm());
		dumper.append(getTrustStoreFile());
		dumper.append(mask(getTrustStorePassword()));
		dumper.append(getTrustManagerClass());
		dumper.append(getKeyStoreType());
		dumper.append(getKeyStoreProvider());
		dumper.append(getKeyStoreAlgorithm());
		dumper.append(getKeyStoreFile());
		dumper.append(mask(getKeyStorePassword()));
		dumper.append(mask(getKeyPassword()));
		return dumper.toString();
	}

	/**
	 * Hashes the secret with SHA-256 over its UTF-8 bytes and Base64-encodes the 32-byte digest
	 * into a 44-character string, so equal passwords give equal dumps without showing the text.
	 */
	private static String mask(char[] secret) {
		return Base64.getEncoder().encodeToString(DigestUtils.sha256(new String(secret)));
	}
}
