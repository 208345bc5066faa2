/*
 * Builds one SSLContext from an ISslConfig at construction, deriving the protocol, key managers
 * and trust managers from the config and its SslSettings. Any failure becomes an
 * IvyRuntimeException. Trust managers come from the JDK default store, from a configured trust
 * store file, or from a configured TrustManager class. When more than one results, they are
 * wrapped in a single IvyTrustManager, and insecure mode replaces them all. Key managers come from
 * the JSSE keyStore system properties and/or a configured key store, each wrapped to pick the
 * configured key alias. getStore is the shared public loader for the store files.
 */
package ch.veltavan.ivy.ssl.restricted;

import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.net.InsecureTrustManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * SSL context to configure SSL and TLS security.
 * <p>
 * Initializes TrustManagers according to the configuration with the properties: 
 * <ul>
 *   <li>EnableInsecureSSL
 *   <li>UseSystemTrustStore
 *   <li>UseCustomTrustStore
 *   <li>TrustManagerClass (if no trust store is configured)
 * </ul>
 * Initializes KeyManagers according to the configuration with the properties:
 * <ul>
 *   <li>UseKey
 *   <li>UseSystemKeyStore
 *   <li>UseCustomKeyStore
 * </ul>
 * 
 * TrustManagers and KeyManagers support JSSE's system properties for key and trust store configuration:
 * <ul>
 *   <li>javax.net.ssl.keyStore</li>
 *   <li>javax.net.ssl.keyStorePassword</li>
 *   <li>javax.net.ssl.keyStoreType</li>
 *   <li>javax.net.ssl.trustStoreType</li>
 *   <li>javax.net.ssl.trustStore</li>
 *   <li>javax.net.ssl.trustStorePassword</li>
 * </ul>
 */
public class IvySslContext
{
  /**
   * Key password property name <code>"javax.net.ssl.keyStorePassword"</code>
   */
  private static final String JAVAX_NET_SSL_KEY_STORE_PASSWORD = "javax.net.ssl.keyStorePassword";
  /**
   * Read by getSystemKeyManagers; an unset property yields "", so no provider is named when the
   * key store is created.
   */
  private static final String JAVAX_NET_SSL_KEY_STORE_PROVIDER = "javax.net.ssl.keyStoreProvider";
  /**
   * Keystore type property name <code>"javax.net.ssl.keyStoreType"</code>
   */
  private static final String JAVAX_NET_SSL_KEY_STORE_TYPE = "javax.net.ssl.keyStoreType";
  /**
   * Path of the JSSE key store; when it is unset or empty, no system key managers are created.
   */
  private static final String JAVAX_NET_SSL_KEY_STORE = "javax.net.ssl.keyStore";
  /**
   * Key store type that is loaded without a file stream, see keyStoreNeedsStream.
   */
  private static final String PKCS11 = "PKCS11";
  /**
   * Source of fallback algorithms and of the key store type compared in
   * configureKeyManagerWithKeyAlias.
   */
  private final static SslSettings DEFAULT_SETTINGS = DefaultSslSettings.INSTANCE;
  private final SSLContext sslContext;
  private final ISslConfig config;

  /**
   * config must be assigned first, because getProtocol, getKeyManagers and getTrustManagers all
   * read it. The null SecureRandom lets SSLContext.init choose its default. Checked exceptions are
   * wrapped in IvyRuntimeException, and so are runtime ones such as the IllegalArgumentException
   * from getConfiguredTrustManagers.
   */
  public IvySslContext(ISslConfig config)
  {
    this.config = config;
    try
    {
      sslContext = SSLContext.getInstance(getProtocol());
      sslContext.init(getKeyManagers(), getTrustManagers(), null);
    } catch (Exception ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  /**
   * @return SSLContext instance
   */
  public SSLContext getSSLContext()
  {
    return sslContext;
  }

  public SSLSocketFactory getSocketFactory()
  {
    return sslContext.getSocketFactory();
  }

  /**
   * Insecure mode short-circuits everything else. Otherwise system and custom managers are both
   * added when both flags are on, and the TrustManagerClass is used only when neither flag is on.
   * Example: system on and custom off gives the JDK default managers; both off and no class gives
   * an empty array.
   */
  private TrustManager[] getTrustManagers() throws NoSuchAlgorithmException, InstantiationException, IllegalAccessException, IOException, KeyStoreException
  {
    if (config.getSettings().isInsecureSSLEnabled())
    {
      return new TrustManager[] { new InsecureTrustManager() };
    }
    List<TrustManager> trustManagers = new ArrayList<>();
    if (config.getSettings().useSystemTrustStore())
    {
      trustManagers.addAll(getSystemTrustManagers());
    }
    if (config.getSettings().useCustomTrustStore())
    {
      trustManagers.addAll(getIvyTrustManagers());
    }
    if (noTrustStoreConfigured())
    {
      trustManagers.addAll(getConfiguredTrustManagers());
    }
    return mergeTrustManagers(trustManagers);
  }

  private TrustManager[] mergeTrustManagers(List<TrustManager> trustManagers)
  {
    // None or one manager is returned as is; two or more are wrapped in one IvyTrustManager,
    // because SSLContext.init uses only the first manager of each type.
    if (trustManagers.size() <= 1)
    {
      return trustManagers.toArray(new TrustManager[trustManagers.size()]);
    }

    return new TrustManager[] { new IvyTrustManager(trustManagers) };
  }

  private List<? extends TrustManager> getConfiguredTrustManagers() throws InstantiationException, IllegalAccessException
  {
    Class<? extends TrustManager> trustManagerClass = config.getSettings().getTrustManagerClass();
    if (trustManagerClass != null)
    {
      // Type is checked at run time; a failure surfaces from the constructor as an
      // IvyRuntimeException.
      if (!TrustManager.class.isAssignableFrom(trustManagerClass))
      {
        throw new IllegalArgumentException(
            new StringBuilder("Trust manager class ").append(trustManagerClass.getName()).append(" must be a class that implements ")
                .append(TrustManager.class.getName()).toString());
      }
      // The class needs an accessible no-argument constructor; newInstance exceptions propagate to
      // the constructor.
      return Arrays.asList(new TrustManager[] { trustManagerClass.newInstance() });
    }
    return Collections.emptyList();
  }

  private List<TrustManager> getSystemTrustManagers() throws NoSuchAlgorithmException, KeyStoreException
  {
    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // A null KeyStore makes the factory use the JDK default trust store, which honours the
    // javax.net.ssl.trustStore system properties.
    trustManagerFactory.init((KeyStore) null);
    return Arrays.asList(trustManagerFactory.getTrustManagers());
  }

  private List<TrustManager> getIvyTrustManagers() throws NoSuchAlgorithmException, IOException, KeyStoreException
  {
    KeyStore trustStore = getTrustStore();
    if (trustStore != null)
    {
      // Uses the configured algorithm, or the JDK default when it is empty.
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(getTrustStoreAlgorithm());
      tmf.init(trustStore);
      return Arrays.asList(tmf.getTrustManagers());
    }
    return Collections.emptyList();
  }

  private KeyStore getTrustStore() throws IOException
  {
    return getStore(config.getSettings().getTrustStoreType(), config.getSettings().getTrustStoreProvider(),
        config.getSettings().getTrustStorePassword(), config.getSettings().getTrustStoreFile());
  }

  private KeyManager[] getKeyManagers() throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException,
      IOException
  {
    List<KeyManager> keyManagers = new ArrayList<>();
    // With useKey false, the result is an empty array.
    if (config.useKey())
    {
      if (config.getSettings().useSystemKeyStore())
      {
        keyManagers.addAll(getSystemKeyManagers());
      }
      if (config.getSettings().useCustomKeyStore())
      {
        keyManagers.addAll(getIvyKeyManagers());
      }
    }
    return keyManagers.toArray(new KeyManager[keyManagers.size()]);
  }

  private List<KeyManager> getSystemKeyManagers() throws NoSuchAlgorithmException, UnrecoverableKeyException,
      KeyStoreException, IOException
  {
    // Without the javax.net.ssl.keyStore property there is nothing to load.
    if (StringUtils.isEmpty(System.getProperty(JAVAX_NET_SSL_KEY_STORE)))
    {
      return Collections.emptyList();
    }
    // Type falls back to the JDK default; a missing provider or password becomes "", which
    // createKeyStore and getCharArrayPassword treat as unset.
    KeyStore store = getStore(System.getProperty(JAVAX_NET_SSL_KEY_STORE_TYPE, KeyStore.getDefaultType()),
        System.getProperty(JAVAX_NET_SSL_KEY_STORE_PROVIDER, ""),
        System.getProperty(JAVAX_NET_SSL_KEY_STORE_PASSWORD, ""),
        System.getProperty(JAVAX_NET_SSL_KEY_STORE, ""));
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    // The store password also unlocks the keys; an empty one becomes null.
    char[] keyPass = getCharArrayPassword(System.getProperty(JAVAX_NET_SSL_KEY_STORE_PASSWORD, ""));
    kmf.init(store, keyPass);
    KeyManager[] kms = kmf.getKeyManagers();
    // Replaces each manager in place with an alias-selecting wrapper when an alias is set.
    configureKeyManagerWithKeyAlias(kms);
    return Arrays.asList(kms);
  }

  private List<KeyManager> getIvyKeyManagers() throws IOException, KeyStoreException, NoSuchAlgorithmException,
      UnrecoverableKeyException
  {
    KeyStore ks = getKeystore();
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(getKeyStoreAlgorithm());
    // Key password falls back to the store password, see getKeyPassword.
    kmf.init(ks, getKeyPassword());
    KeyManager[] kms = kmf.getKeyManagers();
    configureKeyManagerWithKeyAlias(kms);
    return Arrays.asList(kms);
  }

  private KeyStore getKeystore() throws IOException
  {
    return getStore(config.getSettings().getKeyStoreType(), config.getSettings().getKeyStoreProvider(),
        config.getSettings().getKeyStorePassword(), config.getSettings().getKeyStoreFile());
  }

  /**
   * Creates the store for type and provider, reads it from path unless the type is PKCS11 or the
   * path is empty, and unlocks it with password (null when empty). Any failure, such as a missing
   * file, a bad password or a null path, is rethrown as an IOException that names the path. The
   * stream is closed in every case. It never returns null.
   */
  public static KeyStore getStore(String type, String provider, String password, String path) throws IOException
  {
    InputStream inputStream = null;
    try
    {
      KeyStore keyStore = createKeyStore(type, provider);
      // Stays null when no file is needed; KeyStore.load then receives a null stream.
      inputStream = openKeyStoreStream(type, path, inputStream);
      keyStore.load(inputStream, getCharArrayPassword(password));
      return keyStore;
    } catch (Exception ex)
    {
      throw new IOException(new StringBuilder("Failed to load store ").append(path).append(". ").append(ex.getMessage()).toString(), ex);
    } finally
    {
      IOUtils.closeQuietly(inputStream);
    }
  }

  /**
   * Returns the passed stream unchanged (null from getStore) when no file is needed.
   */
  private static InputStream openKeyStoreStream(String type, String path, InputStream istream) throws FileNotFoundException
  {
    if (keyStoreNeedsStream(type, path))
    {
      File keyStoreFile = new File(path);
      istream = new FileInputStream(keyStoreFile);
    }
    return istream;
  }

  private static boolean keyStoreNeedsStream(String type, String path)
  {
    // Example: "pkcs11" with "a.jks" gives false, "JKS" with "" gives false, and "JKS" with
    // "a.jks" gives true; a null path throws NullPointerException.
    return !PKCS11.equalsIgnoreCase(type) && !path.isEmpty();
  }

  private static KeyStore createKeyStore(String type, String provider) throws KeyStoreException, NoSuchProviderException
  {
    // A null or empty type means the JDK default type; a null or empty provider means no provider
    // is named.
    if (StringUtils.isEmpty(type))
    {
      type = KeyStore.getDefaultType();
    }
    if (StringUtils.isEmpty(provider))
    {
      return KeyStore.getInstance(type);
    }
    return KeyStore.getInstance(type, provider);
  }

  /**
   * Does nothing without an alias. Otherwise each manager is replaced by an IvyKeyManager for that
   * alias; the cast requires every manager to be an X509KeyManager.
   */
  private void configureKeyManagerWithKeyAlias(KeyManager[] kms)
  {
    if (StringUtils.isEmpty(config.getKeyAlias()))
    {
      return;
    }
    String alias = config.getKeyAlias();
    // When the configured key store type equals the JDK default type, the alias is lowercased,
    // e.g. "MyKey" becomes "mykey".
    if (DEFAULT_SETTINGS.getKeyStoreType().equals(config.getSettings().getKeyStoreType()))
    {
      alias = alias.toLowerCase(Locale.ENGLISH);
    }
    for (int i = 0; i < kms.length; i++)
    {
      kms[i] = new IvyKeyManager((X509KeyManager) kms[i], alias);
    }
  }

  private String getProtocol()
  {
    String protocol = config.getProtocol();
    // A null or empty protocol defaults to "TLS".
    if (StringUtils.isEmpty(protocol))
    {
      protocol = "TLS";
    }
    return protocol;
  }

  private String getKeyStoreAlgorithm()
  {
    String keyStoreAlgorithm = config.getSettings().getKeyStoreAlgorithm();
    // A null or empty algorithm falls back to KeyManagerFactory's default through
    // DefaultSslSettings.
    if (StringUtils.isEmpty(keyStoreAlgorithm))
    {
      keyStoreAlgorithm = DEFAULT_SETTINGS.getKeyStoreAlgorithm();
    }
    return keyStoreAlgorithm;
  }

  private String getTrustStoreAlgorithm()
  {
    String trustStoreAlgorithm = config.getSettings().getTrustStoreAlgorithm();
    if (StringUtils.isEmpty(trustStoreAlgorithm))
    {
      trustStoreAlgorithm = DEFAULT_SETTINGS.getTrustStoreAlgorithm();
    }
    return trustStoreAlgorithm;
  }

  private static char[] getCharArrayPassword(String password)
  {
    // Null or empty gives null, so KeyStore.load and KeyManagerFactory.init get no password rather
    // than an empty array.
    if (StringUtils.isEmpty(password))
    {
      return null;
    }
    return password.toCharArray();
  }

  private char[] getKeyPassword()
  {
    String keyPass = config.getSettings().getKeyPassword();
    // An empty key password defaults to the key store password.
    if (StringUtils.isEmpty(keyPass))
    {
      keyPass = config.getSettings().getKeyStorePassword();
    }
    return getCharArrayPassword(keyPass);
  }

  private boolean noTrustStoreConfigured()
  {
    // True only when both store flags are off; only then is TrustManagerClass consulted.
    return !config.getSettings().useCustomTrustStore() && !config.getSettings().useSystemTrustStore();
  }
}
