package ch.veltavan.util.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every certificate chain. Used only by the insecure SSL modes that {@link SSLUtil} and the
 * SSL client settings (EnableInsecureSSL) switch on explicitly, e.g. for tests against servers with self-signed certificates.
 */
public class InsecureTrustManager implements X509TrustManager
{
  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType)
  {
    // every client is trusted in insecure mode
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType)
  {
    // every server is trusted in insecure mode
  }

  @Override
  public X509Certificate[] getAcceptedIssuers()
  {
    return new X509Certificate[0];
  }
}
