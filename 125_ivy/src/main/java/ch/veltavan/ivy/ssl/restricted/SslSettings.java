package ch.veltavan.ivy.ssl.restricted;

import java.util.Base64;

import javax.net.ssl.TrustManager;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Ssl settings from context where this class is called.
 *
 */
public abstract class SslSettings {

  /**
   * Password of the key in the key store.
   */
  public static final String KEY_PASSWORD = "KeyPassword";
  /**
   * Indicates whether you are using a custom key store.
   */
  public static final String USE_CUSTOM_KEY_STORE = "UseCustomKeyStore";
  /**
   * Indicates whether you are using the system key store.
   */
  public static final String USE_SYSTEM_KEY_STORE = "UseSystemKeyStore";
  /**
   * The absolute or system relative path to the file with the key store.
   */
  public static final String KEY_STORE_FILE = "KeyStoreFile";
  /**
   * Password of the key store.
   */
  public static final String KEY_STORE_PASSWORD = "KeyStorePassword";
  /**
   * Type of the key store, e.g., "JKS".
   */
  public static final String KEY_STORE_TYPE = "KeyStoreType";
  /**
   * The key management algorithm, e.g., "SunX509".
   */
  public static final String KEY_STORE_ALGORITHM = "KeyStoreAlgorithm";
  /**
   * The name of the key store provider, e.g., "SunJSSE".
   */
  public static final String KEY_STORE_PROVIDER = "KeyStoreProvider";
  /**
   * Indicates whether a custom trust store is configured or not.
   */
  public static final String USE_CUSTOM_TRUST_STORE = "UseCustomTrustStore";
  /**
   * The absolute or system relative path to the file with the trust store.
   */
  public static final String TRUST_STORE_FILE = "TrustStoreFile";
  /**
   * Password of the trust store.
   */
  public static final String TRUST_STORE_PASSWORD = "TrustStorePassword";
  /**
   * Type of the trust store, e.g., "JKS".
   */
  public static final String TRUST_STORE_TYPE = "TrustStoreType";
  /**
   * The trust management algorithm, e.g., "SunX509".
   */
  public static final String TRUST_STORE_ALGORITHM = "TrustStoreAlgorithm";
  /**
   * The name of the trust store provider, e.g., "SunJSSE".
   */
  public static final String TRUST_STORE_PROVIDER = "TrustStoreProvider";
  /**
   * Indicates whether you are using the system trust store.
   */
  public static final String USE_SYSTEM_TRUST_STORE = "UseSystemTrustStore";
  /**
   * Trust manager class.
   */
  public static final String TRUST_MANAGER_CLASS = "TrustManagerClass";
  /**
   * Disables any security checks for trusting SSL certificates.
   * This should only be used in development environments.
   */
  public static final String ENABLE_INSECURE_SSL = "EnableInsecureSSL";

  private static DefaultSslSettings DEFAULT = DefaultSslSettings.INSTANCE;

  /**
   * Every getter below reads through this method with one of the key constants, so a subclass
   * decides where values come from and what an unset key yields.
   */
  public abstract String getPropertyValue(String key);

  /**
   * Gets the default value of the property with the specified key.
   * @param key Name of the property.
   * @return The default value of the property.
   */
  public String getDefaultPropertyValue(String key) {
    // This reads the shared default instance, not this object's own values.
    return DEFAULT.getPropertyValue(key);
  }

  public String getKeyStoreType() {
    return getPropertyValue(KEY_STORE_TYPE);
  }

  public String getKeyStoreAlgorithm() {
    return getPropertyValue(KEY_STORE_ALGORITHM);
  }

  public String getKeyStoreProvider() {
    return getPropertyValue(KEY_STORE_PROVIDER);
  }

  public String getKeyStorePassword() {
    return getPropertyValue(KEY_STORE_PASSWORD);
  }

  public String getKeyPassword() {
    return getPropertyValue(KEY_PASSWORD);
  }

  public String getKeyStoreFile() {
    return getPropertyValue(KEY_STORE_FILE);
  }

  public String getTrustStoreType() {
    return getPropertyValue(TRUST_STORE_TYPE);
  }

  public String getTrustStoreAlgorithm() {
    return getPropertyValue(TRUST_STORE_ALGORITHM);
  }

  public String getTrustStoreFile() {
    return getPropertyValue(TRUST_STORE_FILE);
  }

  public String getTrustStorePassword() {
    return getPropertyValue(TRUST_STORE_PASSWORD);
  }

  public String getTrustStoreProvider() {
    return getPropertyValue(TRUST_STORE_PROVIDER);
  }

  /**
   * The cast is unchecked because of erasure, so a named class that does not implement
   * TrustManager is still returned, and the mismatch surfaces only where it is used. Class.forName
   * resolves the name through the class loader of SslSettings.
   */
  @SuppressWarnings("unchecked")
  public Class<? extends TrustManager> getTrustManagerClass() {
    try {
      return (Class<? extends TrustManager>)
              Class.forName(getPropertyValue(TRUST_MANAGER_CLASS));
    }
    catch (ClassNotFoundException ex) {
      // Only an unknown class name maps to null. A missing property reaches Class.forName as null,
      // which throws NullPointerException past this catch.
      return null;
    }
  }

  /**
   * An unset or misspelled value counts as false here, as in the other flags below.
   */
  public boolean useCustomKeyStore() {
    return Boolean.valueOf(getPropertyValue(USE_CUSTOM_KEY_STORE));
  }

  public boolean useSystemKeyStore() {
    return Boolean.valueOf(getPropertyValue(USE_SYSTEM_KEY_STORE));
  }

  public boolean useCustomTrustStore() {
    return Boolean.valueOf(getPropertyValue(USE_CUSTOM_TRUST_STORE));
  }

  public boolean useSystemTrustStore() {
    return Boolean.valueOf(getPropertyValue(USE_SYSTEM_TRUST_STORE));
  }

  /**
   * Boolean.valueOf gives true only for "true" in any case. Null, empty or any other text reads as
   * false, so an unset flag keeps insecure SSL off.
   */
  public boolean isInsecureSSLEnabled() {
    return Boolean.valueOf(getPropertyValue(ENABLE_INSECURE_SSL));
  }

  /**
   * All settings in one string, e.g. to tell whether a cached client still fits them. Passwords
   * appear only as their SHA-256 hashes.
   */
  public String toContentDump() {
    StringBuilder dumper = new StringBuilder(15);
    dumper.append(isInsecureSSLEnabled());
    dumper.append(useCustomKeyStore());
    dumper.append(useSystemKeyStore());
    dumper.append(useCustomTrustStore());
    dumper.append(useSystemTrustStore());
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

  private static String mask(String secret) {
    if (secret == null) {
      return "";
    }
    return Base64.getEncoder().encodeToString(DigestUtils.sha256(secret));
  }
}
