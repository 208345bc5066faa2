/*
 * Builds one SSLContext from an ISslConfig and hands out that context and its socket factory. The
 * constructor first picks the protocol, then gathers key managers, then trust managers, and calls
 * init once. Any failure along the way surfaces as IvyRuntimeException. Key managers can come from
 * the JVM keystore named by the javax.net.ssl system properties and from the configured keystore,
 * and each can be wrapped to use one key alias. Trust managers come from one of three places: the
 * insecure-SSL setting, a single configured class, or the JVM default store plus the configured
 * trust store. When more than one results, they are merged into one manager.
 */
package ch.veltavan.ivy.ssl.restricted;

import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.net.InsecureTrustManager;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides a customized SSLContext and SSLSocketFactory.
 */
public class IvySslContext
{
  /**
   * Built once in the constructor and shared by both getters, so every socket factory handed out
   * uses the same key and trust material.
   */
  private final SSLContext sslContext;
  /**
   * Must be assigned before the try block, because getProtocol and every manager builder read it
   * during construction.
   */
  private final ISslConfig config;

  /**
   * Standard JSSE property names, read only when the JVM keystore's key managers are collected.
   */
  private static final String JAVAX_NET_SSL_KEY_STORE_PASSWORD = "javax.net.ssl.keyStorePassword";
  private static final String JAVAX_NET_SSL_KEY_STORE_PROVIDER = "javax.net.ssl.keyStoreProvider";
  private static final String JAVAX_NET_SSL_KEY_STORE_TYPE = "javax.net.ssl.keyStoreType";
  private static final String JAVAX_NET_SSL_KEY_STORE = "javax.net.ssl.keyStore";
  /**
   * Supplies fallback key and trust algorithms. It also gives the keystore type whose aliases are
   * lower-cased.
   */
  private static final SslSettings DEFAULT_SETTINGS = DefaultSslSettings.INSTANCE;

  /**
   * Initializes the SSLContext depending on the given ISslConfig data
   *
   * @param config
   */
  public IvySslContext(ISslConfig config)
  {
    this.config = config;
    try
    {
      // A null or empty configured protocol falls back to "TLS" through getProtocol.
      sslContext = SSLContext.getInstance(getProtocol());
      // Arguments are evaluated left to right, so key managers are loaded before trust managers.
      // Passing null for the SecureRandom lets JSSE use its default source.
      sslContext.init(getKeyManagers(), getTrustManagers(), null);
    }
    catch (Exception ex)
    {
      // Checked JDK and reflection exceptions are all wrapped into one unchecked type.
      throw new IvyRuntimeException(ex);
    }
  }

  /**
   * @return The {@link SSLContext}, never null
   */
  public SSLContext getSSLContext()
  {
    return this.sslContext;
  }

  /**
   * @return The {@link SSLSocketFactory}, never null
   */
  public SSLSocketFactory getSocketFactory()
  {
    return sslContext.getSocketFactory();
  }

  /**
   * Get trust managers from configuration. If no trust manager is configured, system and configured trust store(s) are
   * used. An array with zero elements is returned if no trust manager could be loaded.
   *
   * @return an array of trust managers, if custom trust manager class is configured only that trust manager is returned
   * @throws ReflectiveOperationException
   */
  private TrustManager[] getTrustManagers() throws NoSuchAlgorithmException, ReflectiveOperationException, KeyStoreException
  {
    // When this setting is on, that single manager is returned and no store or configured class is
    // consulted.
    if (config.getSettings().isInsecureSSLEnabled())
    {
      return new TrustManager[] { new InsecureTrustManager() };
    }

    var trustManagers = new ArrayList<TrustManager>();
    Class<? extends TrustManager> configuredTrustManager = config.getSettings().getTrustManagerClass();
    // A configured class replaces both the system and the Ivy trust managers rather than adding to
    // them.
    if (configuredTrustManager == null)
    {
      trustManagers.addAll(getSystemTrustManagers());
      trustManagers.addAll(getIvyTrustManagers());
    }
    else
    {
      trustManagers.addAll(createTrustManagerInstance(configuredTrustManager));
    }

    return mergeTrustManagers(trustManagers);
  }

  private static TrustManager[] mergeTrustManagers(List<TrustManager> trustManagers)
  {
    // Zero or one manager is returned as-is. For example, the system store alone gives a
    // one-element array, while the system store plus an Ivy trust store gives one IvyTrustManager
    // wrapping both.
    if (trustManagers.size() <= 1)
    {
      return trustManagers.toArray(TrustManager[]::new);
    }
    return new TrustManager[] { new IvyTrustManager(trustManagers) };
  }

  private static List<? extends TrustManager> createTrustManagerInstance(
          Class<? extends TrustManager> trustManagerClass) throws ReflectiveOperationException
  {
    // Generics are erased at runtime, so this check still guards a raw class. The class also needs
    // a no-argument constructor, or a ReflectiveOperationException follows.
    if (!TrustManager.class.isAssignableFrom(trustManagerClass))
    {
      throw new IllegalArgumentException("Trust manager class " + trustManagerClass.getName() + " must be a class that implements "
              + TrustManager.class.getName());
    }
    return List.of(trustManagerClass.getDeclaredConstructor().newInstance());
  }

  private static List<TrustManager> getSystemTrustManagers() throws NoSuchAlgorithmException, KeyStoreException
  {
    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // A null KeyStore makes the factory load the JVM default trust store.
    trustManagerFactory.init((KeyStore) null);
    return List.of(trustManagerFactory.getTrustManagers());
  }

  private List<TrustManager> getIvyTrustManagers() throws NoSuchAlgorithmException, KeyStoreException
  {
    KeyStore trustStore = getTrustStore();
    if (trustStore != null)
    {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(getTrustStoreAlgorithm());
      tmf.init(trustStore);
      return List.of(tmf.getTrustManagers());
    }
    return List.of();
  }

  private KeyStore getTrustStore() throws KeyStoreException
  {
    SslSettings settings = config.getSettings();
    String file = settings.getTrustStoreFile();
    // A missing trust store file yields no Ivy trust managers instead of an error.
    if (!IvyKeystore.exists(file))
    {
      return null;
    }
    return getKeystore(settings.getTrustStoreFile(),
            settings.getTrustStoreType(),
            settings.getTrustStoreProvider(),
            settings.getTrustStorePassword());
  }

  /**
   * Collects the key managers of the system and/or the custom key store if a key is to be used.
   *
   * @throws UnrecoverableKeyException
   * @throws KeyStoreException
   * @throws NoSuchAlgorithmException
   */
  private KeyManager[] getKeyManagers() throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException
  {
    var keyManagers = new ArrayList<KeyManager>();
    // Without useKey the array stays empty, so the context presents no client certificate.
    if (config.useKey())
    {
      if(config.getSettings().useSystemKeyStore())
      {
        keyManagers.addAll(getSystemKeyManagers());
      }
      if(config.getSettings().useCustomKeyStore())
      {
        keyManagers.addAll(getIvyKeyManagers());
      }
    }
    return keyManagers.toArray(KeyManager[]::new);
  }

  private List<KeyManager> getSystemKeyManagers() throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException
  {
    
    // If the javax.net.ssl.keyStore property is unset or empty, the JVM keystore contributes
    // nothing.
    if (StringUtils.isEmpty(System.getProperty(JAVAX_NET_SSL_KEY_STORE)))
    {
      return List.of();
    }

    // The type defaults to KeyStore.getDefaultType(). The store password is also used as the key
    // password in the init call below.
    KeyStore store = getKeystore(System.getProperty(JAVAX_NET_SSL_KEY_STORE, ""),
            System.getProperty(JAVAX_NET_SSL_KEY_STORE_TYPE, KeyStore.getDefaultType()),
            System.getProperty(JAVAX_NET_SSL_KEY_STORE_PROVIDER, ""),
            System.getProperty(JAVAX_NET_SSL_KEY_STORE_PASSWORD, "").toCharArray());
    
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(store, System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray());
    KeyManager[] kms = kmf.getKeyManagers();
    configureKeyManagerWithKeyAlias(kms);
    return List.of(kms);
  }

  private List<KeyManager> getIvyKeyManagers() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
  {
    SslSettings settings = config.getSettings();
    KeyStore ks = getKeystore(settings.getKeyStoreFile(),
            settings.getKeyStoreType(),
            settings.getKeyStoreProvider(),
            settings.getKeyStorePassword());

    // An empty algorithm in the settings falls back to DEFAULT_SETTINGS.
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(getKeyStoreAlgorithm());
    kmf.init(ks, getKeyPassword());
    KeyManager[] kms = kmf.getKeyManagers();
    configureKeyManagerWithKeyAlias(kms);
    return List.of(kms);
  }

  private KeyStore getKeystore(String keyStoreFile, String keyStoreType, String provider, char[] password) throws KeyStoreException
  {
    return IvyKeystore
            .load(keyStoreFile,
                    keyStoreType,
                    provider,
                    password)
            .getKeyStore();
  }

  private void configureKeyManagerWithKeyAlias(KeyManager[] kms)
  {
    String alias = config.getKeyAlias();
    if (StringUtils.isEmpty(alias))
    {
      return;
    }
    // Example: alias "Server" becomes "server" when the configured keystore type equals the
    // default type. With any other type it stays "Server".
    if (DEFAULT_SETTINGS.getKeyStoreType().equals(config.getSettings().getKeyStoreType()))
    {
      // the default keystore type is looked up with lower-case aliases
      alias = alias.toLowerCase(Locale.ENGLISH);
    }

    // Entries are replaced in place, so the caller's array then holds the wrappers. Each entry is
    // cast to X509KeyManager, so any other kind of manager raises ClassCastException.
    for (int i = 0; i < kms.length; i++)
    {
      kms[i] = new IvyKeyManager((X509KeyManager) kms[i], alias);
    }
  }

  private String getProtocol()
  {
    String protocol = config.getProtocol();
    if (StringUtils.isEmpty(protocol))
    {
      protocol = "TLS";
    }
    return protocol;
  }

  private String getKeyStoreAlgorithm()
  {
    String keyStoreAlgorithm = config.getSettings().getKeyStoreAlgorithm();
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

  private char[] getKeyPassword()
  {
    char[] keyPass = config.getSettings().getKeyPassword();
    // Example: an empty key password with keystore password "abc" gives "abc". If both are empty
    // the method returns null, which is passed straight to KeyManagerFactory.init.
    if (keyPass.length == 0)
    {
      keyPass = config.getSettings().getKeyStorePassword();
    }
    if (keyPass.length == 0)
    {
      return null;
    }
    return keyPass;
  }

}
