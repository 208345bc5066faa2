/*
 * Supplies fixed SSL settings: JVM default store types and algorithms, no provider, fixed keystore
 * and truststore paths under the configuration folder, and one default password shared by both
 * stores and the key. There is one shared instance, reachable only through INSTANCE, because the
 * constructor is private. getPropertyValue exposes the same values by property name as strings, so
 * a caller that looks a setting up by key sees what the typed getter returns.
 */
package ch.veltavan.ivy.ssl.restricted;

import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Default implementation of the SSL {@link SslSettings}. Store types and algorithms are the
 * JVM defaults.
 */
class DefaultSslSettings extends SslSettings
{
  /**
   * The keystore, key and truststore password getters all return this same array.
   */
  private static final char[] DEFAULT_KEY_PASSWORD = "changeit".toCharArray();
  /**
   * A relative path, returned as is by getKeyStoreFile.
   */
  private static final String DEFAULT_KEYSTORE_FILE = "configuration/keystore.p12";
  private static final String DEFAULT_TRUST_STORE_FILE = "configuration/truststore.p12";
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
    // An empty string means no explicit provider is requested.
    return ""; // no provider by default
  }

  @Override
  public char[] getKeyStorePassword()
  {
    return DEFAULT_KEY_PASSWORD;
  }

  @Override
  public char[] getKeyPassword()
  {
    return DEFAULT_KEY_PASSWORD;
  }

  @Override
  public String getKeyStoreFile()
  {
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
  public char[] getTrustStorePassword()
  {
    return DEFAULT_KEY_PASSWORD;
  }

  @Override
  public String getTrustStoreProvider()
  {
    return ""; // no provider by default
  }
  
  @Override
  public Class<? extends TrustManager> getTrustManagerClass()
  {
    // There is no custom trust manager, so the "TrustStore.ManagerClass" property resolves to "".
    return null;
  }

  @Override
  public boolean useSystemKeyStore()
  {
    // The system keystore is on and the custom keystore is off, which getPropertyValue reports as
    // "true" and "false".
    return true;
  }

  @Override
  public boolean useCustomKeyStore()
  {
    return false;
  }

  @Override
  public boolean isInsecureSSLEnabled()
  {
    return false;
  }

  @Override
  public String getPropertyValue(String property)
  {
    // Stays null for any key that matches no branch, and the final check turns that into "".
    String value = null;
    if ("KeyStore.KeyPassword".equals(property))
    {
      // The password array is copied into a new String, so the returned value is the plain
      // password text.
      value = new String(getKeyPassword());
    }
    else if ("KeyStore.Type".equals(property))
    {
      value = getKeyStoreType();
    }
    else if ("KeyStore.Algorithm".equals(property))
    {
      value = getKeyStoreAlgorithm();
    }
    else if ("KeyStore.Provider".equals(property))
    {
      value = getKeyStoreProvider();
    }
    else if ("KeyStore.Password".equals(property))
    {
      value = new String(getKeyStorePassword());
    }
    else if ("KeyStore.File".equals(property))
    {
      value = getKeyStoreFile();
    }
    else if ("TrustStore.Type".equals(property))
    {
      value = getTrustStoreType();
    }
    else if ("TrustStore.Algorithm".equals(property))
    {
      value = getTrustStoreAlgorithm();
    }
    else if ("TrustStore.Provider".equals(property))
    {
      value = getTrustStoreProvider();
    }
    else if ("TrustStore.Password".equals(property))
    {
      value = new String(getTrustStorePassword());
    }
    else if ("TrustStore.File".equals(property))
    {
      value = getTrustStoreFile();
    }
    else if ("KeyStore.UseCustom".equals(property))
    {
      // Flags are rendered with Boolean.toString, so "KeyStore.UseCustom" gives "false".
      value = Boolean.toString(useCustomKeyStore());
    }
    else if ("KeyStore.UseSystem".equals(property))
    {
      value = Boolean.toString(useSystemKeyStore());
    }
    else if ("EnableInsecureSSL".equals(property))
    {
      value = Boolean.toString(isInsecureSSLEnabled());
    }
    else if ("TrustStore.ManagerClass".equals(property))
    {
      Class<? extends TrustManager> clazz = getTrustManagerClass();
      if (clazz != null)
      {
        value = clazz.getName();
      }
    }
    // Callers never receive null: an unknown key and a null trust manager class both yield "".
    if (value != null)
    {
      return value;
    }
    return "";
  }

}
