/*
 * Switches the JVM-wide default SSLContext, HTTPS hostname verifier and HTTPS socket factory
 * between the defaults captured before the first switch and a context built on
 * InsecureTrustManager. State is held in static fields: the captured defaults are stored once, and
 * the trust-all context is built once and reused on every later switch to it. After each switch an
 * SSLSocketFactoryChangeEvent is published on the EventBus.
 */
package ch.veltavan.util.net;

import ch.veltavan.bus.EventBus;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SSLUtil
{
  public static final HostnameVerifier INSECURE_HOSTNAME_VERIFIER = (hostname, session) -> true;
  public static final String DEFAULT_PROTOCOL = "TLS";
  
  private static AtomicBoolean insecureSSLenabled = new AtomicBoolean(false);

  private static HostnameVerifier defaultHostnameVerifier;
  private static SSLContext defaultSslContext;
  private static SSLContext insecureSslContext;
  
  public static boolean isInsecureSSLenabled()
  {
    return insecureSSLenabled.get();
  }

  public static void enableInsecureSSL(boolean enableInsecure) throws Exception
  {
    // Repeated calls with the current state do nothing, and because the flag starts false,
    // disabling only ever runs after an enable has stored the defaults.
    if (isInsecureSSLenabled() == enableInsecure)
    {
      return;
    }
    
    // Must run before the defaults are replaced, otherwise SSLContext.getDefault would return the
    // trust-all context.
    storeDefaults(enableInsecure);
    
    if (enableInsecure)
    {
      setInsecureSslContext();
    }
    else
    {
      setDefaultSslContext();
    }

    setNewSslSocketFactory();
    // The flag is set only after every step above has succeeded, so an exception leaves it at its
    // old value.
    insecureSSLenabled.set(enableInsecure);

    // Published after the flag is set, so listeners calling isInsecureSSLenabled see the new
    // state.
    EventBus.instance().publish(new SSLSocketFactoryChangeEvent());
  }

  private static void storeDefaults(boolean enableInsecure) throws NoSuchAlgorithmException
  {
    // Defaults are captured only on the first enable; later enables after a disable reuse them.
    if (enableInsecure && defaultSslContext == null)
    {
      defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
      defaultSslContext = SSLContext.getDefault();
    }
  }

  private static void setInsecureSslContext() throws NoSuchAlgorithmException, KeyManagementException
  {
    if (insecureSslContext == null)
    {
      insecureSslContext = SSLContext.getInstance(DEFAULT_PROTOCOL);
      // No key managers are given, one InsecureTrustManager checks peers, and an EfficientRandom
      // supplies randomness.
      insecureSslContext.init(null, new TrustManager[] { new InsecureTrustManager() }, new EfficientRandom());
    }
    
    SSLContext.setDefault(insecureSslContext);
    
    HttpsURLConnection.setDefaultHostnameVerifier(INSECURE_HOSTNAME_VERIFIER);
  }

  private static void setDefaultSslContext()
  {
    HttpsURLConnection.setDefaultHostnameVerifier(defaultHostnameVerifier);
    SSLContext.setDefault(defaultSslContext);
  }

  private static void setNewSslSocketFactory()
  {
    SSLSocketFactory sslSocketFactory = getCurrentSSLSocketFactory();
    if (sslSocketFactory != null)
    {
      HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
    }
  }
  
  private static SSLSocketFactory getCurrentSSLSocketFactory()
  {
    SocketFactory socketFactory = SSLSocketFactory.getDefault();
    // Returns null when the default factory is not an SSLSocketFactory, and setNewSslSocketFactory
    // then leaves HttpsURLConnection's factory unchanged.
    if (socketFactory instanceof SSLSocketFactory)
    {
      return (SSLSocketFactory) socketFactory;
    }
    return null;
  }
  
  public static class SSLSocketFactoryChangeEvent {}
}
