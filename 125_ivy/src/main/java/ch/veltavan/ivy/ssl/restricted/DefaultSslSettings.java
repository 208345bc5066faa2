/*
 * Fixed fallback SSL settings: JDK default store types and algorithms, relative store files under
 * configuration, one shared password, system stores on, custom stores and insecure mode off, and
 * no trust manager class. The single INSTANCE is what IvySslContext reads for default algorithms
 * and the default key store type. getPropertyValue exposes the same values by property name, as
 * strings.
 */
package ch.veltavan.ivy.ssl.restricted;

import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

class DefaultSslSettings extends SslSettings
{
  private final static String DEFAULT_KEY_PASSWORD = "changeit";
  private static final String DEFAULT_KEYSTORE_FILE = "configuration/keystore.jks";
  private static final String DEFAULT_TRUST_STORE_FILE = "configuration/truststore.jks";

  /**
   * Shared single instance; the private constructor keeps it the only one.
   */
  public static final DefaultSslSettings INSTANCE = new DefaultSslSettings();

  private DefaultSslSettings()
  {
  }

  @Override
  public String getKeyStoreType()
  {
    return KeyStore.getDefaultType();
  }

  @Override
  public String getKeyStoreAlgorithm()
  {
    return KeyManagerFactory.getDefaultAlgorithm();
  }

  @Override
  public String getKeyStoreProvider()
  {
    // An empty provider makes IvySslContext.createKeyStore call KeyStore.getInstance(type) without
    // naming a provider.
    return "";
  }

  @Override
  public String getKeyStorePassword()
  {
    return DEFAULT_KEY_PASSWORD;
  }

  @Override
  public String getKeyPassword()
  {
    return DEFAULT_KEY_PASSWORD;
  }

  @Override
  public String getKeyStoreFile()
  {
    // Relative path; IvySslContext opens it with new File, so it resolves against the working
    // directory.
    return DEFAULT_KEYSTORE_FILE;
  }

  @Override
  public String getTrustStoreType()
  {
    return KeyStore.getDefaultType();
  }

  @Override
  public String getTrustStoreAlgorithm()
  {
    return TrustManagerFactory.getDefaultAlgorithm();
  }

  @Override
  public String getTrustStoreFile()
  {
    return DEFAULT_TRUST_STORE_FILE;
  }

  @Override
  public String getTrustStorePassword()
  {
    return DEFAULT_KEY_PASSWORD;
  }

  @Override
  public String getTrustStoreProvider()
  {
    return "";
  }

  @Override
  public Class<? extends TrustManager> getTrustManagerClass()
  {
    // No trust manager class; getPropertyValue renders this null as an empty string.
    return null;
  }

  @Override
  public boolean useSystemTrustStore()
  {
    return true;
  }

  @Override
  public boolean useSystemKeyStore()
  {
    return true;
  }

  @Override
  public boolean useCustomKeyStore()
  {
    return false;
  }

  @Override
  public boolean useCustomTrustStore()
  {
    return false;
  }

  @Override
  public boolean isInsecureSSLEnabled()
  {
    return false;
  }

  /**
   * Maps a property name to its getter, rendering booleans as "true" or "false" and the trust
   * manager class as its fully qualified name. Names match exactly and are case-sensitive. An
   * unknown name, a null name or a null class all give "", e.g. "KeyAlias" is not handled here and
   * yields "".
   */
  @Override
  public String getPropertyValue(String property)
  {
    String value = null;
    if ("KeyPassword".equals(property))
    {
      value = getKeyPassword();
    }
    else if ("KeyStoreType".equals(property))
    {
      value = getKeyStoreType();
    }
    else if ("KeyStoreAlgorithm".equals(property))
    {
      value = getKeyStoreAlgorithm();
    }
    else if ("KeyStoreProvider".equals(property))
    {
      value = getKeyStoreProvider();
    }
    else if ("KeyStorePassword".equals(property))
    {
      value = getKeyStorePassword();
    }
    else if ("KeyStoreFile".equals(property))
    {
      value = getKeyStoreFile();
    }
    else if ("TrustStoreType".equals(property))
    {
      value = getTrustStoreType();
    }
    else if ("TrustStoreAlgorithm".equals(property))
    {
      value = getTrustStoreAlgorithm();
    }
    else if ("TrustStoreProvider".equals(property))
    {
      value = getTrustStoreProvider();
    }
    else if ("TrustStorePassword".equals(property))
    {
      value = getTrustStorePassword();
    }
    else if ("TrustStoreFile".equals(property))
    {
      value = getTrustStoreFile();
    }
    else if ("UseSystemTrustStore".equals(property))
    {
      value = Boolean.toString(useSystemTrustStore());
    }
    else if ("UseCustomTrustStore".equals(property))
    {
      value = Boolean.toString(useCustomTrustStore());
    }
    else if ("UseCustomKeyStore".equals(property))
    {
      value = Boolean.toString(useCustomKeyStore());
    }
    else if ("UseSystemKeyStore".equals(property))
    {
      value = Boolean.toString(useSystemKeyStore());
    }
    else if ("EnableInsecureSSL".equals(property))
    {
      value = Boolean.toString(isInsecureSSLEnabled());
    }
    else if ("TrustManagerClass".equals(property))
    {
      Class<? extends TrustManager> clazz = getTrustManagerClass();
      if (clazz != null)
      {
        value = clazz.getName();
      }
    }
    // Never returns null, so callers can test the result with isEmpty.
    if (value != null)
    {
      return value;
    }
    return "";
  }
}
