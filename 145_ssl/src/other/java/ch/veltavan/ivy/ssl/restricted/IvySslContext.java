/*
 * Builds a JSSE SSLContext from an ISslConfig, choosing the protocol, the trust managers and the
 * key managers in that order. Trust comes from one of three sources: an insecure manager, a
 * configured trust manager class, or the platform defaults together with a custom trust store
 * file. Key managers come from the store named by the javax.net.ssl system properties and/or a
 * configured key store, and each can be bound to a key alias. All work happens in the
 * constructors, so a built instance is fully initialised, and any failure while building surfaces
 * as IvyRuntimeException.
 */
package ch.veltavan.ivy.ssl.restricted;

import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.net.InsecureTrustManager;

import java.nio.file.Files;
import java.nio.file.Path;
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

public class IvySslContext
{
    /**
     * These are the standard JSSE system property names for the default key store, and
     * getSystemKeyManagers reads them to load the same store the JVM would use.
     */
    private static final String JAVAX_NET_SSL_KEY_STORE_PASSWORD = "javax.net.ssl.keyStorePassword";
    private static final String JAVAX_NET_SSL_KEY_STORE_PROVIDER = "javax.net.ssl.keyStoreProvider";
    private static final String JAVAX_NET_SSL_KEY_STORE_TYPE = "javax.net.ssl.keyStoreType";
    private static final String JAVAX_NET_SSL_KEY_STORE = "javax.net.ssl.keyStore";

    private final SSLContext sslContext;
    private final ISslConfig config;

    /**
     * Kept so getTrustManager can hand it out after init. getTrustManagers always returns a
     * one-element array.
     */
    private TrustManager[] trustManagers;

    /**
     * Creates a new object based on the given configuration.
     * 
     * @param config
     */
    public IvySslContext(ISslConfig config)
    {
      this.config = config;

      try
      {
        // The trust managers are computed before the key managers. Checked exceptions and the
        // IllegalArgumentException for a bad trust manager class are all wrapped by the catch
        // below.
        sslContext = SSLContext.getInstance(getProtocol());
        trustManagers = getTrustManagers();
        // A null SecureRandom makes JSSE use its default source of randomness.
        sslContext.init(getKeyManagers(), trustManagers, null);
      }
      catch (Exception ex)
      {
        throw new IvyRuntimeException(ex);
      }
    }

    /**
     * Creates a new object based on the given configuration and the protocol.
     * 
     * @param config
     * @param protocol - the SSL protocol (i.e. SSL, TLS, etc).
     */
    public IvySslContext(ISslConfig config, String protocol)
    {
      this.config = config;

      try
      {
        // Only null falls back to getProtocol, which yields the configured protocol or "TLS". Any
        // other string is passed to SSLContext unchanged.
        if (protocol == null)
        {
          sslContext = SSLContext.getInstance(getProtocol());
        }
        else
        {
          sslContext = SSLContext.getInstance(protocol);
        }
        trustManagers = getTrustManagers();
        sslContext.init(getKeyManagers(), trustManagers, null);
      }
      catch (Exception ex)
      {
        throw new IvyRuntimeException(ex);
      }
    }

    /**
     * Get the first trust manager.
     * 
     * @return the first trust manager.
     */
    public TrustManager getTrustManager()
    {
      // Index 0 always exists, because both branches of getTrustManagers build a one-element
      // array.
      return trustManagers[0];
    }

    /**
     * Get the SSL context.
     * 
     * @return the SSLContext instance.
     */
    public SSLContext getSSLContext()
    {
      return sslContext;
    }

    /**
     * Get the socket factory of this SSLContext.
     * 
     * @return the socket factory.
     */
    public SSLSocketFactory getSocketFactory()
    {
        return sslContext.getSocketFactory();
    }

    /**
     * Read the trusted certificates.
     * 
     */
    private TrustManager[] getTrustManagers() throws NoSuchAlgorithmException, ReflectiveOperationException, KeyStoreException
    {
      // Insecure mode skips every store and the merge, so the InsecureTrustManager is the only
      // manager, not wrapped in IvyTrustManager.
      if (config.getSettings().isInsecureSSLEnabled())
      {
        return new TrustManager[] { new InsecureTrustManager() };
      }

      var trustManagersList = new ArrayList<TrustManager>();
      var configuredTrustManager = config.getSettings().getTrustStore().getTrustManagerClass();
      // Without a configured class, the platform defaults come first, then any managers from the
      // custom trust store file. With a class, only an instance of that class is used.
      if (configuredTrustManager == null)
      {
        
        trustManagersList.addAll(getSystemTrustManagers());
        trustManagersList.addAll(getIvyTrustManagers());
      }
      else
      {
        trustManagersList.addAll(createTrustManagerInstance(configuredTrustManager));
      }
      return mergeTrustManagers(trustManagersList);
    }

    private static TrustManager[] mergeTrustManagers(List<TrustManager> trustManagers)
    {
      // However many managers were collected, they are combined behind a single IvyTrustManager.
      // Zero is possible only when a configured class path is not taken and both sources are
      // empty.
      return new TrustManager[] {new IvyTrustManager(trustManagers)};
    }

    private static List<? extends TrustManager> createTrustManagerInstance(Class<? extends TrustManager> trustManagerClass) throws ReflectiveOperationException
    {
      // The class comes from settings, so it is checked at runtime and rejected with
      // IllegalArgumentException when it does not implement TrustManager.
      if (!TrustManager.class.isAssignableFrom(trustManagerClass))
      {
        throw new IllegalArgumentException("Trust manager class "+trustManagerClass.getName() +" must be a class that implements "+TrustManager.class.getName());
      }
      // This requires a no-argument constructor. Reflection failures propagate as
      // ReflectiveOperationException and the constructor wraps them.
      return List.of(trustManagerClass.getDeclaredConstructor().newInstance());
    }

    private static List<TrustManager> getSystemTrustManagers() throws NoSuchAlgorithmException, KeyStoreException
    {
      var trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // Initialising with a null KeyStore makes the factory use the JVM's default trust store.
      trustManagerFactory.init((KeyStore) null);
      return List.of(trustManagerFactory.getTrustManagers());
    }

    private List<TrustManager> getIvyTrustManagers() throws NoSuchAlgorithmException, KeyStoreException
    {
      TrustManager[] myTrustManagers = null;
      KeyStore trustStore = getTrustStore();
      if (trustStore != null)
      {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(getTrustStoreAlgorithm());
        tmf.init(trustStore);
        myTrustManagers = tmf.getTrustManagers();
      }
      // A missing trust store file gives an empty list, so only the system managers remain.
      return myTrustManagers == null ? List.of() : List.of(myTrustManagers);
    }

    private KeyStore getTrustStore() throws KeyStoreException
    {
      SslClientSettings settings = config.getSettings();
      
      Path file = settings.getTrustStore().getPath();
      // A missing file is not an error. It only turns off the custom trust store.
      if (!Files.exists(file))
      {
        return null;
      }
      
      SslClientSettings.TrustStoreConfig trustStore = settings.getTrustStore();
      return getKeystore(trustStore.getPath(), trustStore.getType(), trustStore.getProvider(), 
              trustStore.getPassword());
    }

    /**
     * Read the private certificates.
     * 
     */
    private KeyManager[] getKeyManagers() throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException
    {
        ArrayList<KeyManager> keyManagers = new ArrayList<>();
      // When useKey is false, the result is an empty array. When both flags are set, the system
      // store's managers come before the custom store's.
      if (config.useKey())
      {
        if (config.getSettings().getKeyStore().useSystemKeyStore())
        {
          keyManagers.addAll(getSystemKeyManagers());
        }
        if (config.getSettings().getKeyStore().useCustomKeyStore())
        {
          keyManagers.addAll(getIvyKeyManagers());
        }
      }

        return keyManagers.toArray(KeyManager[]::new);
    }

    private List<KeyManager> getSystemKeyManagers() throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException
    {
      // Nothing is contributed unless javax.net.ssl.keyStore is set. When it is set, the type
      // defaults to KeyStore.getDefaultType(), and the provider and password default to empty.
      if (StringUtils.isEmpty(System.getProperty(JAVAX_NET_SSL_KEY_STORE)))
      {
        return List.of();
      }

      KeyStore store = getKeystore(
              Path.of(System.getProperty(JAVAX_NET_SSL_KEY_STORE, "")),
              System.getProperty(JAVAX_NET_SSL_KEY_STORE_TYPE, KeyStore.getDefaultType()), 
              System.getProperty(JAVAX_NET_SSL_KEY_STORE_PROVIDER, ""), 
              System.getProperty(JAVAX_NET_SSL_KEY_STORE_PASSWORD, "").toCharArray());
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      // The store password is also used as the key password here. getIvyKeyManagers instead uses
      // getKeyPassword.
      kmf.init(store, System.getProperty(JAVAX_NET_SSL_KEY_STORE_PASSWORD, "").toCharArray());

      KeyManager[] kms = kmf.getKeyManagers();
      configureKeyManagerWithKeyAlias(kms);
      return List.of(kms);
    }

    private List<KeyManager> getIvyKeyManagers() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
    {
      SslClientSettings settings = config.getSettings();

      SslClientSettings.KeyStoreConfig keyStore = settings.getKeyStore();
      KeyStore ks = getKeystore(keyStore.getPath(), keyStore.getType(), keyStore.getProvider(), keyStore.getPassword());
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(getKeyStoreAlgorithm());
      // getKeyPassword tries the store password first, then the key password, and gives null when
      // both are empty.
      kmf.init(ks, getKeyPassword());

      KeyManager[] kms = kmf.getKeyManagers();
      configureKeyManagerWithKeyAlias(kms);
      return List.of(kms);    
    }

    private KeyStore getKeystore(Path file, String keyStoreType, String provider, char[] password) throws KeyStoreException
    {
      return IvyKeystore.load(file, keyStoreType, provider, password).getKeyStore();
    }

    private void configureKeyManagerWithKeyAlias(KeyManager[] kms)
    {
      String alias = config.getKeyAlias();
      if (StringUtils.isEmpty(alias))
      {
        return;
      }

      // stores of the default type are looked up with a lower case key alias
      SslClientSettings sslSettings = config.getSettings();
      // The default type is the one from the settings' "KeyStore.Type" default. Locale.ENGLISH
      // keeps the lowercasing independent of the server locale. For example, "MyKey" always
      // becomes "mykey".
      if (sslSettings.getDefaultValue("KeyStore.Type").equalsIgnoreCase(sslSettings.getKeyStore().getType()))
      {
        alias = alias.toLowerCase(Locale.ENGLISH);
      }

      for (int i = 0; i < kms.length; i++)
      {
        // The array is changed in place, so the list built from it afterwards holds the wrappers.
        // A manager that is not an X509KeyManager causes a ClassCastException, which the
        // constructor wraps.
        kms[i] = new IvyKeyManager((X509KeyManager) kms[i], alias);
      }
    }

    /**
     * Get SSL Protocol to be used. Falls back to 'TLS' if none is configured.
     * 
     * @return the protocol property
     */
    private String getProtocol()
    {
      String protocol = config.getProtocol();
      // Both null and "" fall back to "TLS".
      if (StringUtils.isEmpty(protocol))
      {
      	protocol = "TLS";	
      }
      return protocol;
    }

    /**
     * Get algorithm for key store.
     * 
     * @return the algorithm property.
     */
    private String getKeyStoreAlgorithm()
    {
      return config.getSettings().getKeyStore().getAlgorithm();
    }

    /**
     * Get algorithm for trust store.
     * 
     * @return the algorithm property.
     */
    private String getTrustStoreAlgorithm()
    {
      return config.getSettings().getTrustStore().getAlgorithm();
    }

    /**
     * Get key password.
     * Returns the key store password; if that is empty, the key password is returned.
     * 
     * @return the password, or null if both are empty.
     */
    private char[] getKeyPassword()
    {
      char[] keyPass = config.getSettings().getKeyStore().getPassword();
      // Both getters must return arrays rather than null, because length is read directly.
      if (keyPass.length == 0)
      {
        keyPass = config.getSettings().getKeyStore().getKeyPassword();
      }
      if (keyPass.length == 0)
      {
        return null;
      }
      return keyPass;
    }
}
